/*
 * Confirmation popup for binding an account: the bind button runs the caller's listener, and
 * cancel closes the popup.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;

/**
 * 绑定兑兑换账户确认弹窗：绑定交给调用者的监听
 */
public class BindDDHPopUpWindow extends PopupWindow {

	public BindDDHPopUpWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.bind_account_dialog, null);
		Button btn_bind = (Button) mMenuView.findViewById(R.id.btn_bind);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// Only the caller's listener sees this tap, so the popup stays open unless the caller
		// dismisses it.
		btn_bind.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// A translucent black background behind the full-width, wrap-height content.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}

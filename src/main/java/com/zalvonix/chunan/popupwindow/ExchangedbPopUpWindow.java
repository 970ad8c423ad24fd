/*
 * Confirmation popup for trading 爽点 for 兑币. The message shows both counts, confirm runs the
 * caller's listener, and cancel closes the popup.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvonix.chunan.R;

/**
 * 爽点兑换兑币确认弹窗：确认交给调用者的监听
 */
public class ExchangedbPopUpWindow extends PopupWindow {

	public ExchangedbPopUpWindow(Activity context, OnClickListener itemsOnClick, int shakeCount, int duibiCount) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.exchange_db_dialog, null);
		TextView content = (TextView) mMenuView.findViewById(R.id.content);
		Button btn_bind = (Button) mMenuView.findViewById(R.id.btn_bind);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// The counts are shown as given, so 100 and 10 give "使用100个爽点兑换10个兑币"; nothing checks
		// them.
		content.setText("使用" + shakeCount + "个爽点兑换" + duibiCount + "个兑币");
		// Confirm does not close the popup by itself; the caller's listener must do it.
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
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}

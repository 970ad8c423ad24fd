/*
 * Red-packet popup whose receive and close buttons both go to the caller's listener. The listener
 * tells them apart by view id and must dismiss the popup itself.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;

/**
 * 收到红包弹窗：领取、关闭交给调用者的监听
 */
public class HongbaoPopUpWindow extends PopupWindow {

	public HongbaoPopUpWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.hongbao_popupwindow, null);
		mMenuView.findViewById(R.id.receive_hongbao).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.alter_colse).setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// A fully transparent background, unlike the translucent black of the other popups.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}

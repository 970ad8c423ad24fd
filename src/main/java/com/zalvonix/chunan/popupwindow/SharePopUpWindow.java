/*
 * Shows a popup with two share buttons, both wired to the caller's listener, and a hongbaoText
 * section whose visibility depends on type. The popup fills the width, wraps its height, takes
 * focus, uses a transparent background and dismisses itself when a finger lifts on its content
 * view.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;

public class SharePopUpWindow extends PopupWindow {
	private LinearLayout hongbaoText;
	private Button share_hy;
	private Button share_pyq;
	private View mMenuView;

	public SharePopUpWindow(Activity context, OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popupwindow, null);
		hongbaoText = (LinearLayout) mMenuView.findViewById(R.id.hongbaoText);
		share_hy = (Button) mMenuView.findViewById(R.id.share_hy);
		share_pyq = (Button) mMenuView.findViewById(R.id.share_pyq);
		// 添加按钮监听
		share_hy.setOnClickListener(itemsOnClick);
		share_pyq.setOnClickListener(itemsOnClick);
		// Only the value 1 hides the section. Values such as 0, 2 or a negative number all show
		// it.
		if(type == 1 ){
			hongbaoText.setVisibility(View.GONE);
		}else {
			hongbaoText.setVisibility(View.VISIBLE);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 触摸抬起时关闭弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true marks each touch that reaches this listener as handled. Only the
				// lift action closes the popup.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}
}

/*
 * Photo-source popup. Take-photo and pick-photo both go to the caller's listener, which tells them
 * apart by view id, while cancel closes the popup here.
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
 * 选择图片弹窗：拍照、相册选择交给调用者的监听，取消关闭弹窗
 */
public class SelectPicPopUpWindow extends PopupWindow {

	public SelectPicPopUpWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.photo_alter_dialog, null);
		Button btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_take_photo.setOnClickListener(itemsOnClick);
		// Neither photo button dismisses the popup; the caller's listener has to do it.
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 可获得焦点，点击窗外关闭
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// A translucent black background behind the buttons.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}

/*
 * Shows a popup with a shop's name, location and contact text plus a favourite icon, filled from a
 * map passed to the constructor. Taps on the contact button, the icon and the outer layout all go
 * to the single listener the caller supplies. shoucang is public, so code outside can reach the
 * icon view. The popup fills the width, takes focus, has a transparent background and closes when
 * a finger lifts on its content view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.HashMap;

public class ShangInfoPopUpWindow extends PopupWindow {

	private LinearLayout shangInfo_pop_layout;
	private TextView shopName, shopLocation;
	private Button shopContact;
	public ImageView shoucang;
	private View mMenuView;

	public ShangInfoPopUpWindow(Activity context,
			OnClickListener itemsOnClick, HashMap<String, Object> paramList) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.shang_info_popupwindow, null);
		shangInfo_pop_layout = (LinearLayout) mMenuView
				.findViewById(R.id.shangInfo_pop_layout);
		shopName = (TextView) mMenuView.findViewById(R.id.shopName);
		shopLocation = (TextView) mMenuView.findViewById(R.id.shopLocation);
		shopContact = (Button) mMenuView.findViewById(R.id.shopContact);
		shoucang = (ImageView) mMenuView.findViewById(R.id.shoucang);
		// The views must be looked up before this call, since getParams writes into them.
		getParams(paramList);
		// 添加按钮监听
		shopContact.setOnClickListener(itemsOnClick);
		shoucang.setOnClickListener(itemsOnClick);
		shangInfo_pop_layout.setOnClickListener(itemsOnClick);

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
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}

		});
	}

	/**
	 * Needs all four keys in the map. A missing key makes get return null, and toString then
	 * throws. The method can be called again to refill the same views from another map.
	 */
	public void getParams(HashMap<String, Object> paramList) {
		shopName.setText(paramList.get("shopName").toString());
		shopLocation.setText(paramList.get("shopLocation").toString());
		shopContact.setText(paramList.get("shopContact").toString());
		// isCollections is read through its string form, so only text equal to "true" (in any
		// case) shows the shoucang_2 icon. Anything else shows the plain one.
		if(Boolean.parseBoolean(paramList.get("isCollections").toString())){
			shoucang.setImageResource(R.drawable.shoucang_2);
		}else {
			shoucang.setImageResource(R.drawable.shoucang);
		}
	}
}

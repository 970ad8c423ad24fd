/*
 * Number-entry popup that shows either the ratio row (mode 1) or the days row (any other mode).
 * All three buttons, quit included, go to the caller's listener. The listener reads the entries
 * with getBiLi and getTime and must dismiss the popup itself.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;

/**
 * 参与比例（mode 1）/参与时间（mode 2）输入弹窗：确定、取消交给调用者的监听
 */
public class SelectProBiLiPopUpWindow extends PopupWindow {

	private EditText et_num;
	private EditText et_time_num;

	public SelectProBiLiPopUpWindow(Activity context, OnClickListener itemsOnClick, int mode) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.pro_bili_popup_window_layout, null);
		et_num = (EditText) mMenuView.findViewById(R.id.et_num);
		et_time_num = (EditText) mMenuView.findViewById(R.id.et_time_num);
		Button okBL = (Button) mMenuView.findViewById(R.id.okBL);
		Button okTime = (Button) mMenuView.findViewById(R.id.okTime);
		Button quit = (Button) mMenuView.findViewById(R.id.quit);
		// Only the row's visibility changes. Both fields exist in every mode, so the hidden one
		// still reads back whatever it holds.
		if (mode == 1) {
			mMenuView.findViewById(R.id.ll_time_num).setVisibility(View.GONE);
		} else {
			mMenuView.findViewById(R.id.ll_num).setVisibility(View.GONE);
		}
		okBL.setOnClickListener(itemsOnClick);
		okTime.setOnClickListener(itemsOnClick);
		quit.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * 参与比例（小数，如0.05）
	 */
	public String getBiLi() {
		// Returns the trimmed text without parsing it; the caller converts and checks a value such
		// as "0.05".
		return et_num.getText().toString().trim();
	}

	/**
	 * 参与时间（天）
	 */
	public String getTime() {
		// Returns the trimmed day count as text; an empty field gives "".
		return et_time_num.getText().toString().trim();
	}
}

/*
 * Comment-entry popup with one submit button and no cancel button. It closes only when the user
 * touches outside it or when the caller dismisses it.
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
 * 商品评论弹窗：提交交给调用者的监听，调用者用getContent取评论内容
 */
public class EvaluationPopUpWindow extends PopupWindow {

	private EditText evaluationContext;

	public EvaluationPopUpWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.evaluation_pro_popupwindow, null);
		evaluationContext = (EditText) mMenuView.findViewById(R.id.evaluationContext);
		Button evaluation_btn = (Button) mMenuView.findViewById(R.id.evaluation_btn);
		// The caller's listener receives the submit tap and reads the text through getContent.
		evaluation_btn.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public String getContent() {
		// Returns the text as typed, neither trimmed nor checked, so it may be empty.
		return evaluationContext.getText().toString();
	}
}

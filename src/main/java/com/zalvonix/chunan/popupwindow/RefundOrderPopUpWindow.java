/*
 * Refund-request popup. Submit runs the caller's listener, which reads the reason through
 * getContent, and cancel closes the popup without calling that listener.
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
 * 申请退货弹窗：提交交给调用者的监听，调用者用getContent取退货原因
 */
public class RefundOrderPopUpWindow extends PopupWindow {

	private EditText orderRefundReason;

	public RefundOrderPopUpWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = context.getLayoutInflater().inflate(R.layout.refund_order_popupwindow, null);
		orderRefundReason = (EditText) mMenuView.findViewById(R.id.orderRefundReason);
		Button submit = (Button) mMenuView.findViewById(R.id.request_refund_order_btn);
		Button cancel = (Button) mMenuView.findViewById(R.id.request_refund_btn_cancel);
		// Submitting leaves the popup open until the caller dismisses it.
		submit.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(new OnClickListener() {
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

	public String getContent() {
		// Returns the reason exactly as typed; an empty field gives the empty string, not null.
		return orderRefundReason.getText().toString();
	}
}

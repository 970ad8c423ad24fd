/*
 * Builds and shows dialogs on the Context given at construction: a two-button confirmation and a
 * centred progress box, which comes in two overloads. Each method inflates a layout, sets its
 * text, shows the dialog and returns it. The caller keeps the returned dialog to dismiss it later.
 */
package com.zalvonix.chunan.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;

/**
 * 系统消息显示对话框
 */
public class SysMessage {
	private Context context;
	
	public SysMessage( Context context){
		super();
		this.context = context;
	}
	/**
	 * 显示对话框
	 */
	public Dialog showCancelDialog(String title, View.OnClickListener listener) {
		final Dialog dialog = new Dialog(this.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = View.inflate(this.context, R.layout.alert_dialog_cancel, null);
		TextView txt_dlg_cancel_content = (TextView) content.findViewById(R.id.txt_dlg_cancel_content);
		txt_dlg_cancel_content.setText(title);
		LinearLayout ll_dlg_cancel_cancel = (LinearLayout) content.findViewById(R.id.ll_dlg_cancel_cancel);
		LinearLayout ll_dlg_cancel_confirm = (LinearLayout) content.findViewById(R.id.ll_dlg_cancel_confirm);
		// Both buttons share one listener, so the listener must check the clicked view's id and
		// dismiss the returned dialog itself.
		ll_dlg_cancel_cancel.setOnClickListener(listener);
		ll_dlg_cancel_confirm.setOnClickListener(listener);
		dialog.setContentView(content);
		dialog.show();
		
		dialog.setCancelable(false);// 不可以用“返回键”取消
		dialog.setCanceledOnTouchOutside(true);// 点击对话框外部可以取消
		return dialog;
	}
	
	/**
	 * @Description 显示进度提示框
	 * @param text 提示文字的资源ID
	 * @return 显示的对话框
	 */
	public Dialog showLoading( final int text) {
		final Dialog dialog = new Dialog(this.context, R.style.selectorDialog);
		View content = View.inflate(this.context, R.layout.center_progress, null);
		TextView tv_progress = (TextView) content.findViewById(R.id.tv_progress);
		// The int overload of setText looks the value up as a string resource, so text must be an
		// R.string id; any other number throws Resources.NotFoundException.
		tv_progress.setText(text);
		dialog.setContentView(content);
		dialog.show();
		dialog.setCancelable(false);// 不可以用“返回键”取消
		return dialog;
	}
	/**
	 * @Description 显示进度提示框
	 * @param text 提示文字
	 * @return 显示的对话框
	 */
	public Dialog showLoading( final String text) {
		// Uses the same style and layout as the resource-id overload. The only difference is that
		// the back key can dismiss this one.
		final Dialog dialog = new Dialog(this.context, R.style.selectorDialog);
		View content = View.inflate(this.context, R.layout.center_progress, null);
		TextView tv_progress = (TextView) content.findViewById(R.id.tv_progress);
		tv_progress.setText(text);
		dialog.setContentView(content);
		dialog.show();
		dialog.setCancelable(true);// 可以用“返回键”取消
		return dialog;
	}
}

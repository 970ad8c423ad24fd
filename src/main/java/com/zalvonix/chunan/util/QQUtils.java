/*
 * Posts toasts to the UI thread and closes a shared waiting dialog.
 */
package com.zalvonix.chunan.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * QQ登录的提示
 */
public class QQUtils {
	private static Dialog dialog;

	/** 在界面线程显示提示 */
	public static void toastMessage(final Activity activity, final String message) {
		if (activity == null) {
			return;
		}
		// Posting through runOnUiThread lets worker threads call this method; a null activity is
		// ignored.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 关闭正在显示的等待框 */
	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so it is not kept.
		dialog = null;
	}
}

/*
 * Shows a long, screen-centred toast whose view is the inflated sign_toast_layout, with msg placed
 * in its toastMsg text view.
 */
package com.zalvonix.chunan.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;

public class ToastUtil {

	public static void signToastShow(Context context, String msg) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null root drops the root element's layout_ attributes, since there is
		// no parent to build layout parameters from.
		View layout = inflater.inflate(R.layout.sign_toast_layout, null);

		TextView title = (TextView) layout.findViewById(R.id.toastMsg);
		title.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
}

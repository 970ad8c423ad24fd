/*
 * Shows a dialog with a date picker and a 24-hour time picker, starting from the given initial
 * time or from now. On confirm it writes the chosen minute into a TextView. The same yyyy年MM月dd日
 * HH:mm pattern reads the initial value and writes the result, so a value written here can seed
 * the next dialog.
 */
package com.zalvonix.chunan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.StringToTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：选中的"yyyy年MM月dd日 HH:mm"写入目标文本框
 */
public class DateTimePickDialogUtil {
	/**
	 * Used both to parse initDateTime and to format the chosen time.
	 */
	private static final String PATTERN = "yyyy年MM月dd日 HH:mm";
	private Activity activity;
	private String initDateTime;
	/**
	 * Earliest selectable date in milliseconds; zero or less means no lower limit.
	 */
	private long initStamp;

	/**
	 * @param initDateTime 初始时间("yyyy年MM月dd日 HH:mm")
	 * @param initStamp 可选的最早时间(毫秒)
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, long initStamp) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.initStamp = initStamp;
	}

	/**
	 * 弹出选择框，确定后把时间写入target
	 * @param deliveryMethod 1 自提，2 配送(只影响标题)
	 */
	public void dateTimePicKDialog(final TextView target, int deliveryMethod) {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		// Only a positive timestamp replaces the current time, so an empty or unparsable initial
		// value starts the pickers at now.
		long stamp = StringToTime.parseStrToStamp(initDateTime, PATTERN);
		if (stamp > 0) {
			calendar.setTimeInMillis(stamp);
		}
		if (initStamp > 0) {
			// Only the date picker is bounded; the time picker accepts any hour and minute, even
			// on the earliest day.
			datePicker.setMinDate(initStamp);
		}
		// Calendar months are zero-based, as DatePicker expects, so the month passes through
		// unchanged. No date-change listener is set.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity)
				.setTitle(deliveryMethod == 1 ? "选择自提时间" : "选择配送时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds are set to zero. The pattern has no seconds or milliseconds, so
						// the leftover milliseconds never show.
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// Locale.CHINA keeps the output format the same whatever the device locale
						// is.
						target.setText(new SimpleDateFormat(PATTERN, Locale.CHINA).format(chosen.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}

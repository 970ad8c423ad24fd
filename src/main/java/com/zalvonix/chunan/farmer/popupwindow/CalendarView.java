/*
 * Draws a month grid of 7 columns and 7 rows: weekday names on the first row, then day numbers
 * placed from the weekday of the 1st. month always holds the 1st of the shown month, so offset()
 * and getActualMaximum describe the visible month. clickLeftMonth and clickRightMonth move month
 * and redraw. A touch release is mapped back to a cell, and if that cell holds a day, the day is
 * reported as a Date.
 */
package com.zalvonix.chunan.farmer.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：第一行为星期，下面6行为本月的日期；点某一天时通知监听者
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/** 显示的月份(该月1日) */
	private Calendar month = Calendar.getInstance();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** 当前月份的标题，如"2026年12月" */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	/** 上一个月 */
	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	/** 下一个月 */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	/** 1日前面空出的格数 */
	private int offset() {
		// The grid starts on Sunday: a month whose 1st is a Wednesday gets 3 blank cells.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width when the parent allows it, so width/7 and height/7 give square
		// cells.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
		paint.setTextSize(cellH * 0.4f);
		// Centres text vertically in a cell. ascent is negative, so subtracting half of descent +
		// ascent moves the baseline below the cell's middle.
		float baseline = cellH / 2 - (paint.descent() + paint.ascent()) / 2;
		paint.setColor(0xFF999999);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), baseline, paint);
		}
		paint.setColor(0xFF333333);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// With offset 3, day 1 falls in cell 3 (column 3, grid row 1), and day 5 falls in cell
			// 7 (column 0, grid row 2).
			int cell = offset() + day - 1;
			// A 31-day month with offset 6 reaches cell 36, which is grid row 6, the last of the 7
			// rows.
			canvas.drawText(String.valueOf(day), cellW * (cell % 7 + 0.5f), cellH * (cell / 7 + 1) + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int col = (int) (event.getX() * 7 / getWidth());
			// Subtracting one skips the weekday row, so a tap there gives row -1 and is rejected.
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			// This reverses the draw mapping. With offset 3, a tap at row 1, column 0 gives 7 + 0
			// - 3 + 1 = 5, matching day 5 in cell 7.
			int day = row * 7 + col - offset() + 1;
			// col < 7 rejects a release exactly at the right edge, where x * 7 / width equals 7.
			// Taps on blank cells before the 1st or after the last day fail the day range.
			if (row >= 0 && col < 7 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)
					&& onItemClickListener != null) {
				// A clone is used so the displayed month is not changed.
				Calendar selected = (Calendar) month.clone();
				selected.set(Calendar.DAY_OF_MONTH, day);
				onItemClickListener.OnItemClick(selected.getTime());
			}
		}
		// Returning true keeps the gesture coming to this view so ACTION_UP arrives.
		return true;
	}
}

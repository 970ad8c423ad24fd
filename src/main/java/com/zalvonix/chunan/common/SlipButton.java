/*
 * Draws an on/off switch as a rounded track whose colour and knob side follow checked. Every touch
 * release goes through performClick, which flips the state, redraws and reports the new state
 * together with the name given to SetOnChangedListener.
 */
package com.zalvonix.chunan.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点一下切换开/关并通知监听者；setChecked只改状态不通知
 */
public class SlipButton extends View {
	private boolean checked;
	/**
	 * Handed back to the listener, so one listener can tell several switches apart.
	 */
	private String name;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		void OnChanged(String strName, boolean CheckState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable so that performClick and the accessibility click path apply to this view.
		setClickable(true);
	}

	public void SetOnChangedListener(String name, OnChangedListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// For example, false becomes true, and the listener then receives (name, true).
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(name, checked);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles. Returning true for every action keeps the gesture coming to this
		// view, so the UP event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52×28 dp, so at density 2 it is 104×56 px, unless the parent's spec
		// sets the size.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are full semicircles and the knob fits between
		// top and bottom.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob centre sits r from the right edge when on and r from the left when off. Its
		// radius of r - 2 leaves a 2 px rim of track showing.
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}
}

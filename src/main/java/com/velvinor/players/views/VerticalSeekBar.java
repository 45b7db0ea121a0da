/*
 * Stands a SeekBar upright. It swaps width and height when sizing and measuring, and rotates the
 * canvas before the superclass draws. Touches are turned into progress by its own handler rather
 * than the superclass's, and that handler calls the kept listener directly.
 */
package com.velvinor.players.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar shown and dragged vertically, its maximum at the top: the toolbar's volume slider.
 * It lays out and draws as a horizontal SeekBar turned a quarter to the left.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing h and w swapped makes the superclass lay its track along the tall side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with the specs swapped, so its result is swapped back to fit the
		// upright slot.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After a quarter turn to the left the x axis points up; shifting by the height in that
		// frame brings the track back into view, with its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the thumb is placed along the turned length
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_UP) {
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		// Measures the touch's distance above the bottom padding against the track length.
		// Example: height 220 and paddings 10 give a length of 200; with max 100, a touch at y 60
		// is 150 up and gives 75, and touches beyond either end are clamped to 0 or max.
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		int progress = length > 0 ? Math.round(getMax() * fromBottom / length) : 0;
		setProgress(Math.max(0, Math.min(getMax(), progress)));
		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), true);
			if (action == MotionEvent.ACTION_UP) {
				mListener.onStopTrackingTouch(this);
			}
		}
		return true;
	}
}

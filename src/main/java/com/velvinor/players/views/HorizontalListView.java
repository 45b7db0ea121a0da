/*
 * Shows every adapter item side by side in one row that a finger drag scrolls. fillViews rebuilds
 * all children whenever the adapter is set or reports a change. onLayout places the children left
 * to right, shifted by mScrollOffset, and records mContentWidth. onScroll clamps the offset
 * against that width and asks for a new layout, and a single tap is hit-tested against the
 * children.
 */
package com.velvinor.players.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.velvinor.ctslib.R;

/**
 * Horizontal list of VideoListActivityEpub1: lays its adapter's views out in one row, with
 * dividerWidth (and the android:divider drawable) between them, scrolls them sideways by touch
 * and reports a tap on a view as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private Drawable mDivider;
	private int mDividerWidth;
	/** Pixels the row is scrolled to the left. */
	private int mScrollOffset;
	/**
	 * Full unscrolled row width, side paddings included, written by onLayout; it is 0 before the
	 * first layout, which keeps onScroll's limit at 0.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes onTouchEvent claim ACTION_DOWN; without it the rest of the
				// gesture would not arrive, and neither onScroll nor onSingleTapUp would fire.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// slides the row left. Example: a 225 px row in a 150 px view gives max 75, so
				// offset 70 plus a 20 px drag is held at 75.
				int max = Math.max(0, mContentWidth - getWidth());
				mScrollOffset = Math.max(0, Math.min(max, mScrollOffset + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// The child index equals the adapter position because fillViews adds one
						// child per position, in order.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollOffset = 0;
		fillViews();
	}

	private void fillViews() {
		// Each call drops every child and asks the adapter for a fresh view with no convertView,
		// so no view is reused between calls.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			// addViewInLayout skips the per-child layout request, and the single requestLayout
			// below covers the whole batch; items without params get WRAP_CONTENT.
			addViewInLayout(child, -1, params != null ? params : new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED width lets each item take its natural width, which is what lets the
			// row grow wider than the view and scroll.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft() - mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		// Adding back the offset and dropping the divider after the last child gives the
		// unscrolled width. Example: padding 10 on each side, two 100 px children and a divider of
		// 5: x ends at 220, so the width is 220 - 5 + 10 = 225.
		mContentWidth = x + mScrollOffset - mDividerWidth + getPaddingRight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mDivider != null) {
			// The loop stops one short of the last child so no divider trails the row; painting
			// before super.dispatchDraw puts the dividers beneath the children.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth,
						child.getBottom());
				mDivider.draw(canvas);
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}

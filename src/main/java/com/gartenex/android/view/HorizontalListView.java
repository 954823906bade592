/*
 * Places every adapter row left to right in one line and scrolls that line sideways. Each layout
 * rebuilds all rows from the adapter and sums their widths into mContentWidth, which scrollTo uses
 * to clamp every scroll. Adapter changes reach that path through a DataSetObserver. Touches go to
 * the children first and then to a GestureDetector, whose listener drags the line and turns taps
 * into item clicks.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lists the adapter's rows side by side in one line; a drag scrolls the line and a tap reports
 * the row to the OnItemClickListener, with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Width of all rows together */
	private int mContentWidth;
	private GestureDetector mGesture;

	/**
	 * Both callbacks only ask for a new layout, in which the rows are fetched from the adapter
	 * again.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
			invalidate();
		}
	};

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event makes dispatchTouchEvent return true, so the rest of the
			// gesture comes to this view.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Stops a parent such as a ScrollView from taking over the drag once it has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollTo(getScrollX() + (int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Child bounds ignore the scroll, so the tap is shifted into content coordinates; e.g.
			// x 50 with scrollX 200 gives 250, which hits the row spanning 240 to 360.
			int x = (int) e.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					// Child index i equals the adapter position because onLayout adds every row,
					// in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Keeps the scroll inside the rows. */
	@Override
	public void scrollTo(int x, int y) {
		// E.g. rows 500 wide in a 300-wide view give maxX 200, so 250 becomes 200 and -20 becomes
		// 0.
		int maxX = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height the line is as high as its first row.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, null, this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// E.g. a 40px row with 8px padding above and below gives 56, cut to 50 under an
			// AT_MOST of 50.
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// No views are reused: the adapter gets null as convertView for each row.
		removeAllViewsInLayout();
		int childLeft = getPaddingLeft();
		if (mAdapter != null) {
			int height = bottom - top - getPaddingTop() - getPaddingBottom();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
				child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
				childLeft += child.getMeasuredWidth();
			}
		}
		// E.g. 10px padding on each side and rows 100 and 120 wide give 240; the next line
		// re-clamps the current scroll to this width.
		mContentWidth = childLeft + getPaddingRight();
		scrollTo(getScrollX(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}

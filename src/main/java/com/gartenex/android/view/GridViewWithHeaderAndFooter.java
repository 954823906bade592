package com.gartenex.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above and footer rows below the items. The adapter is wrapped so that
 * each header or footer takes a whole row; item clicks report the position in the caller's
 * adapter (header cells report nothing, footer cells report positions past its end).
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private List<View> mHeaderViews = new ArrayList<View>();
	private List<View> mFooterViews = new ArrayList<View>();
	private ListAdapter mOriginAdapter;
	/** View of the last item, whose row the empty cells fill */
	private View mLastItemView;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Call before setAdapter. */
	public void addHeaderView(View v) {
		// The wrapper makes the header span the whole row.
		mHeaderViews.add(new FullWidthLayout(getContext(), v));
	}

	/** Call before setAdapter. */
	public void addFooterView(View v) {
		mFooterViews.add(new FullWidthLayout(getContext(), v));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOriginAdapter = adapter;
		super.setAdapter(new HeaderFooterAdapter());
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 2 headers and 3 columns, position 6 maps to item 0. Negative values are
				// header cells and are dropped.
				int pos = position - mHeaderViews.size() * getColumns();
				if (pos >= 0) {
					listener.onItemClick(parent, view, pos, id);
				}
			}
		});
	}

	private int getColumns() {
		// Never below 1, so the divisions and remainders by the column count stay defined.
		return Math.max(1, getNumColumns());
	}

	/** Holds a header or footer and measures it to the grid's full width. */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context, View child) {
			super(context);
			addView(child);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's width inside its padding, so a single cell's content spans every
			// column.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this
					.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Fills the rest of a row, as high as the given view of that row. */
	private class PlaceholderView extends View {
		private View mRowView;

		PlaceholderView(Context context, View rowView) {
			super(context);
			mRowView = rowView;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the row view's height so the whole row has one height; that view must already
			// have been measured.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowView.getMeasuredHeight());
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {

		/** The adapter wrapped when this was made; a later setAdapter must not change whose observers go. */
		private final ListAdapter mWrapped = mOriginAdapter;

		private int getHeaderCells() {
			return mHeaderViews.size() * getColumns();
		}

		/** Items plus empty cells up to the end of the last item row */
		private int getItemCells() {
			int count = mOriginAdapter == null ? 0 : mOriginAdapter.getCount();
			// Padding is added only when footers exist, so that a footer starts in column 0: 7
			// items in 3 columns give 9 cells.
			if (mFooterViews.size() > 0 && count % getColumns() != 0) {
				count += getColumns() - count % getColumns();
			}
			return count;
		}

		private int getOriginCount() {
			return mOriginAdapter == null ? 0 : mOriginAdapter.getCount();
		}

		@Override
		public int getCount() {
			return getHeaderCells() + getItemCells() + mFooterViews.size() * getColumns();
		}

		@Override
		public Object getItem(int position) {
			int pos = position - getHeaderCells();
			return pos >= 0 && pos < getOriginCount() ? mOriginAdapter.getItem(pos) : null;
		}

		@Override
		public long getItemId(int position) {
			int pos = position - getHeaderCells();
			return pos >= 0 && pos < getOriginCount() ? mOriginAdapter.getItemId(pos) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return mOriginAdapter == null ? 1 : mOriginAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int pos = position - getHeaderCells();
			// Headers, footers and placeholders are never recycled into item views, or the other
			// way round.
			return pos >= 0 && pos < getOriginCount() ? mOriginAdapter.getItemViewType(pos)
					: AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int pos = position - getHeaderCells();
			if (pos < 0) {
				View header = mHeaderViews.get(position / getColumns());
				// The first cell of a header row holds the header; the other cells are
				// placeholders of the same height.
				return position % getColumns() == 0 ? header : new PlaceholderView(getContext(), header);
			}
			if (pos < getOriginCount()) {
				View item = mOriginAdapter.getView(pos, convertView, parent);
				if (pos == getOriginCount() - 1) {
					// Remembered so that the empty cells after it take its height.
					mLastItemView = item;
				}
				return item;
			}
			if (pos < getItemCells()) {
				// Cells that fill out the last item row.
				return new PlaceholderView(getContext(), mLastItemView);
			}
			pos -= getItemCells();
			View footer = mFooterViews.get(pos / getColumns());
			return pos % getColumns() == 0 ? footer : new PlaceholderView(getContext(), footer);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Also registers on the caller's adapter, so its notifyDataSetChanged refreshes this
			// grid.
			super.registerDataSetObserver(observer);
			if (mWrapped != null) {
				mWrapped.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (mWrapped != null) {
				mWrapped.unregisterDataSetObserver(observer);
			}
		}
	}
}

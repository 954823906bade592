/*
 * Shows one image per page, from either URLs or resource ids, and steps to the next page on a
 * timer, wrapping after the last. start stores the images, interval, dot row and dot drawables,
 * sets the adapter, registers this view as click and selection listener and builds one dot per
 * page. Selection events recolor the dots, and clicks are passed on as positions to
 * MyOnItemClickListener. startTimer uses the interval that start stores and begins a
 * self-reposting switch task, which is removed when the view is detached.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartenex.android.net.FinalBitmapFactory;

/**
 * Banner that shows one image per page, moves on by itself every few seconds and marks the
 * current page in a row of dots.
 */
public class MyBannerGallery extends MyGalleryWithinOnePage implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private Context mContext;
	/** Image URLs; when empty, the resource ids are shown instead */
	private String[] mUris;
	private int[] mImageIds;
	private int mSwitchTime;
	private LinearLayout mOvalLayout;
	private int mFocusedId;
	private int mNormalId;
	private MyOnItemClickListener mMyOnItemClickListener;
	private Handler handler = new Handler();
	/**
	 * Reposts itself after every run, so one startTimer keeps pages turning until its callbacks
	 * are removed; e.g. with 3 pages, position 2 moves to (2+1)%3 = 0.
	 */
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 1) {
				setSelection((getSelectedItemPosition() + 1) % getCount());
			}
			handler.postDelayed(this, mSwitchTime);
		}
	};

	public MyBannerGallery(Context context) {
		super(context);
	}

	public MyBannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MyOnItemClickListener {
		/** index is the position in the URL array given to start */
		void onItemClick(int index);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	public void start(Context context, String[] uris, int[] imageIds, int switchTime, LinearLayout ovalLayout,
			int focusedId, int normalId) {
		mContext = context;
		mUris = uris;
		mImageIds = imageIds;
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		setAdapter(new AdAdapter());
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		initOvalLayout();
	}

	/** Starts switching pages; a later call restarts the interval. */
	public void startTimer() {
		// Removing first keeps a second call from leaving two switch tasks running at once.
		handler.removeCallbacks(switchTask);
		handler.postDelayed(switchTask, mSwitchTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the handler would keep posting the task after the view has left the
		// window.
		handler.removeCallbacks(switchTask);
		super.onDetachedFromWindow();
	}

	private void initOvalLayout() {
		if (mOvalLayout == null) {
			return;
		}
		mOvalLayout.removeAllViews();
		// Dots are 8dp square with half that as side margins; at density 2 that is 16px with 8px
		// on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getCount(); i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(params);
			// The first dot is focused to match the starting selection, position 0.
			dot.setBackgroundResource(i == 0 ? mFocusedId : mNormalId);
			mOvalLayout.addView(dot);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mOvalLayout == null) {
			return;
		}
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			// Relies on there being one dot per page, as initOvalLayout built them.
			mOvalLayout.getChildAt(i).setBackgroundResource(i == position ? mFocusedId : mNormalId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMyOnItemClickListener != null) {
			mMyOnItemClickListener.onItemClick(position);
		}
	}

	class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// URLs win whenever any are given; getView applies the same test, so the count and the
			// images agree.
			if (mUris != null && mUris.length > 0) {
				return mUris.length;
			}
			return mImageIds == null ? 0 : mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on each call; convertView is not reused.
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			if (mUris != null && mUris.length > 0) {
				FinalBitmapFactory.getIntance(mContext).display(imageView, mUris[position]);
			} else {
				imageView.setImageResource(mImageIds[position]);
			}
			return imageView;
		}
	}
}

/*
 * ScrollView that reports its vertical scroll offset to a listener while it is touched, then keeps
 * reporting after the finger lifts until the offset stops changing. Touch events report directly,
 * and ACTION_UP starts a handler loop that polls getScrollY.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 加强版scrollview，可以监听滑动时的位置
 */
public class ScrollViewWithMonitorScroll extends ScrollView {

	private OnScrollListener onScrollListener;// 滚动监听
	private int lastScrollY;// 最后一次滑动滑动距离
	/**
	 * Each message compares the offset with lastScrollY. While they differ, it reposts itself
	 * after 5 ms. Every pass reports the offset, so the listener also gets one last call once
	 * scrolling stops.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int scrollY = getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				// 滚动尚未停止，稍后继续检测
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}
		};
	};

	public ScrollViewWithMonitorScroll(Context context) {
		super(context, null);
	}

	public ScrollViewWithMonitorScroll(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ScrollViewWithMonitorScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取ScrollView的滑动距离
	 */
	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			// This offset becomes the baseline that the polling after release compares against; it
			// is only updated when a listener is set.
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll runs 20 ms after release; if the offset is unchanged by then, polling
			// stops after a single report.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(ev);
	}

}

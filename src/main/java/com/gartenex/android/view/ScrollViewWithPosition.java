/*
 * Forwards each scroll change of this ScrollView, with its new and old offsets, to the listener
 * set by setScrollViewListener, if there is one.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a ScrollViewWithPositionImpl.
 */
public class ScrollViewWithPosition extends ScrollView {

	private ScrollViewWithPositionImpl scrollViewListener;

	public ScrollViewWithPosition(Context context) {
		super(context);
	}

	public ScrollViewWithPosition(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewWithPositionImpl scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// E.g. y 120 with oldy 100 means a scroll 20px further down.
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}

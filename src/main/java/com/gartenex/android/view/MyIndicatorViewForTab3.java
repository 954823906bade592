package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MyIndicatorView for a pager of three tabs.
 */
public class MyIndicatorViewForTab3 extends MyIndicatorView {

	public MyIndicatorViewForTab3(Context context, AttributeSet attrs) {
		// The bar is a third of the view's width.
		super(context, attrs, 3);
	}
}

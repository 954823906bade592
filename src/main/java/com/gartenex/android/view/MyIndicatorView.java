/*
 * Draws a bar one tab wide that slides under a ViewPager's tab titles. setViewPager installs the
 * pager's page listener, which stores the page and scroll offset, redraws, and forwards each event
 * to an optional PageChangeListener. onDraw places the bar from those two fields. The tab count is
 * 2 from the public constructor and is chosen by subclasses through the protected one.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.gartenex.android.R;

/**
 * Underline under the tab titles of a ViewPager; it follows the pager while it scrolls and passes
 * the pager's page events on to its own listener.
 */
public class MyIndicatorView extends View {

	private int tabCount;
	private int currentPosition;
	private float positionOffset;
	private Paint paint;
	private PageChangeListener pageChangeListener;

	public MyIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 2);
	}

	protected MyIndicatorView(Context context, AttributeSet attrs, int tabCount) {
		super(context, attrs);
		this.tabCount = tabCount;
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.bg_blue));
	}

	public interface PageChangeListener {
		public void onPageSelected(int position);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageScrollStateChanged(int state);
	}

	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setViewPager(ViewPager viewPager, int initialPos) {
		// This replaces whatever listener was set through the pager's setOnPageChangeListener, so
		// other code should listen through this view's setOnPageChangeListener instead.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				positionOffset = 0;
				invalidate();
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				// position is the page on the left of the view, and offset runs from 0 to under 1
				// toward the next page.
				positionOffset = offset;
				invalidate();
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		currentPosition = initialPos;
		viewPager.setCurrentItem(initialPos);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float tabWidth = getWidth() / (float) tabCount;
		// E.g. 720px wide with 3 tabs gives 240 per tab; page 1 half scrolled (offset 0.5) puts
		// the bar from 360 to 600.
		float left = (currentPosition + positionOffset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
	}
}

package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one item per fling, however fast the fling is.
 */
public class MyGalleryWithinOnePage extends Gallery {

	public MyGalleryWithinOnePage(Context context) {
		super(context);
	}

	public MyGalleryWithinOnePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous item, a fling to the left the next one.
		if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// Gallery's own fling is never run, so the speed of the fling has no effect.
		return true;
	}
}

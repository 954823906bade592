package com.gartenex.android.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a tap coming within MIN_CLICK_DELAY_TIME ms of the last accepted
 * one, so a double tap does not send a request twice.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	// 0 means no tap has been accepted yet, so the first tap always passes.
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		// elapsedRealtime is unaffected by wall-clock changes. A tap exactly 1000 ms after the
		// last accepted one is still dropped.
		if (lastClickTime == 0 || currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}

package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.CustomServiceModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the CustomService requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class CustomServiceModelImpl implements CustomServiceModel {

	@Override
	public void getCustomService(String url, Callback cb) {
		// A plain GET; cb runs on an OkHttp worker thread, not the main thread.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

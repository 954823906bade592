package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.RegisterStatusModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the RegisterStatus requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class RegisterStatusModelImpl implements RegisterStatusModel {

	@Override
	public void searchStatus(String url, Callback cb) {
		// Status is fetched with a plain GET. What to look up is carried only by url.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.VerifyCodeModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the VerifyCode requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class VerifyCodeModelImpl implements VerifyCodeModel {

	@Override
	public void load(String url, Callback cb) {
		// Requesting a code is a body-less GET, so everything the server needs must already be in
		// url.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.ExitModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Exit requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class ExitModelImpl implements ExitModel {

	@Override
	public void exit(String url, Callback cb) {
		// Exit is a DELETE with no body, so whatever the server needs to end the session must
		// already be in url.
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

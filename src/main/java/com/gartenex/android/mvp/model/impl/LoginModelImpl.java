package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.LoginModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * Sends the Login requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class LoginModelImpl implements LoginModel {

	/**
	 * The empty body has no media type and zero bytes, so the request goes out with Content-Length
	 * 0.
	 */
	@Override
	public void login(String url, Callback cb) {
		// Phone and password travel in the URL, so the POST body is empty.
		Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

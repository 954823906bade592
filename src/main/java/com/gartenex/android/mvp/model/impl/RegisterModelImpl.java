package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.RegisterRequestBean;
import com.gartenex.android.mvp.model.RegisterModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Register requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class RegisterModelImpl implements RegisterModel {

	@Override
	public void register(String url, RegisterRequestBean bean, Callback cb) {
		// Unlike login, registration sends its fields as a JSON body rather than in url.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

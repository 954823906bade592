package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.FeedbackRequestBean;
import com.gartenex.android.mvp.model.FeedbackModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Feedback requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class FeedbackModelImpl implements FeedbackModel {

	@Override
	public void feedback(String url, FeedbackRequestBean bean, Callback cb) {
		// The bean goes as a UTF-8 JSON body. enqueue returns at once, and cb receives the reply
		// later.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

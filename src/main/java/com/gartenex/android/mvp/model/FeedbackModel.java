/*
 * Sends the text in a FeedbackRequestBean; the reply reaches the OkHttp callback asynchronously.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.FeedbackRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Feedback request.
 */
public interface FeedbackModel {

	void feedback(String url, FeedbackRequestBean bean, Callback cb);
}

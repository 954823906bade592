/*
 * Callback for submitting feedback, receiving reply text, a parsed feedback bean, result code and
 * message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.FeedbackResponseBean;

public interface FeedbackView {

	/**
	 * 意见反馈
	 */
	void feedback(String json, FeedbackResponseBean bean, int code, String msg);
}

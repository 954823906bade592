/*
 * Request body holding the feedback text, passed to FeedbackModel.feedback.
 */
package com.gartenex.android.mvp.bean.request;

public class FeedbackRequestBean {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Has no fields, so a feedback reply carries only its envelope status and message.
 */
package com.gartenex.android.mvp.bean.response;

public class FeedbackResponseBean {
}

package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Captcha request; the reply carries the code.
 */
public interface VerifyCodeModel {

	/**
	 * The captcha is delivered in the reply body, which cb receives.
	 */
	void load(String url, Callback cb);
}

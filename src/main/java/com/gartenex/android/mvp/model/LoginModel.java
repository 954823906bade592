package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Login request: phone and password are in the URL.
 */
public interface LoginModel {

	/**
	 * Phone and password travel in the URL, and there is no body.
	 */
	void login(String url, Callback cb);
}

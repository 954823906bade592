package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Request asking whether a phone is already registered.
 */
public interface RegisterStatusModel {

	/**
	 * The phone to check is in the URL, and there is no body.
	 */
	void searchStatus(String url, Callback cb);
}

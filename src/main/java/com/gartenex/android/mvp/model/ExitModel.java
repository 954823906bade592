package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Logout request: deletes the login validation.
 */
public interface ExitModel {

	/**
	 * The URL names the login validation to delete, and there is no body.
	 */
	void exit(String url, Callback cb);
}

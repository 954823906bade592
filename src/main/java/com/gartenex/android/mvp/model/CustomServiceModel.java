package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Customer service list request.
 */
public interface CustomServiceModel {

	/**
	 * A GET with no body; the list comes back through cb.
	 */
	void getCustomService(String url, Callback cb);
}

package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

import java.util.List;

/**
 * Herbal-api hint, association and data requests; the chosen terms are appended to the URL.
 */
public interface JDTPrescriptionModel {

	void getHint(String url, Callback cb);

	/**
	 * The chosen terms are appended to url, so pass url without them.
	 */
	void getRelative(String url, List<String> chosen, Callback cb);

	void getData(String url, List<String> chosen, Callback cb);
}

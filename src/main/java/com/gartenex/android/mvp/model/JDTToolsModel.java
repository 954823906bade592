package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Herbal-api book lists and book details.
 */
public interface JDTToolsModel {

	void searchOldBooks(String url, Callback cb);

	void searchMedicalBooks(String url, Callback cb);

	/**
	 * The book to fetch is named in the URL, and there is no body.
	 */
	void searchBookDetail(String url, Callback cb);
}

/*
 * Issues three book lookups as plain asynchronous GET requests on the shared client; none of the
 * methods adds anything to the URL, so every query parameter must already be in it.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.JDTToolsModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the JDTTools requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class JDTToolsModelImpl implements JDTToolsModel {

	@Override
	public void searchOldBooks(String url, Callback cb) {
		// No body and no extra headers are sent, and the reply goes straight to cb.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchMedicalBooks(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchBookDetail(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

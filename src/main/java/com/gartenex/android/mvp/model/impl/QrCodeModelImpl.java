package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.QrCodeModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the QrCode requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class QrCodeModelImpl implements QrCodeModel {

	@Override
	public void getQrCode(String url, Callback cb) {
		// A plain GET. Nothing here reads the reply; cb receives the raw response.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

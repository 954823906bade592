package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * QR code ticket request.
 */
public interface QrCodeModel {

	/**
	 * A GET with no body; the ticket comes back through cb.
	 */
	void getQrCode(String url, Callback cb);
}

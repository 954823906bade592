/*
 * Callback receiving the personal QR code reply text, parsed bean, result code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.QRcodeResponseBean;

public interface QrCodeView {
	
	/**
	 * 获取个人QR code
	 */
	void searchQrCode(String json, QRcodeResponseBean bean, int code, String msg);
}

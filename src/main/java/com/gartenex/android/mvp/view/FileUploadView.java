/*
 * Callback for a file upload, receiving reply text, the parsed upload result bean, code and
 * message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;

public interface FileUploadView {

	/**
	 * 上传文件
	 */
	void uploadFile(String json, FileUploadResponseBean bean, int code, String msg);
}

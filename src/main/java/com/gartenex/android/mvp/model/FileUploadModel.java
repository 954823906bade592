package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * File upload request; the file name is already in the URL.
 */
public interface FileUploadModel {

	/**
	 * filePath is the local file to send; its name is already part of the URL.
	 */
	void uploadFile(String url, String filePath, Callback cb);
}

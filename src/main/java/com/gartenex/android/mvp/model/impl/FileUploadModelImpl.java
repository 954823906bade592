/*
 * Posts one local file to the given URL as a multipart form and hands the asynchronous reply to
 * the caller's OkHttp callback, using the client shared through OkHttpInstance.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.FileUploadModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.net.URLConnection;

/**
 * Sends the FileUpload requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class FileUploadModelImpl implements FileUploadModel {

	@Override
	public void uploadFile(String url, String filePath, Callback cb) {
		File file = new File(filePath);
		// The content type is guessed only from the file name's extension, and an unknown
		// extension gives null.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		// The single form part is named "file" and carries the file's own name as its filename.
		RequestBody body = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file))
				.build();
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

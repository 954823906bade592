/*
 * Turns doctor calls into HTTP requests on the shared client: GET for the profile, and PUT with a
 * body from OkHttpInstance.json for the profile change and the password reset.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.request.ModifyPasswordRequestBean;
import com.gartenex.android.mvp.model.DoctorModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Doctor requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class DoctorModelImpl implements DoctorModel {

	@Override
	public void loadDetail(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		// enqueue returns at once; a network failure goes to cb.onFailure, while any HTTP reply,
		// even an error status, goes to cb.onResponse.
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyDetail(String url, DoctorDetailModifyRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyPassword(String url, ModifyPasswordRequestBean bean, Callback cb) {
		// Same PUT shape as modifyDetail; only the URL and the bean type set the two apart.
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

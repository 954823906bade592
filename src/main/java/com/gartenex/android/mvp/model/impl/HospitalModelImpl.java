/*
 * Sends hospital create and modify requests asynchronously through the shared client, each with
 * the bean serialised to JSON as the body; the two calls differ only in HTTP method.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.gartenex.android.mvp.model.HospitalModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Hospital requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class HospitalModelImpl implements HospitalModel {

	@Override
	public void createHospital(String url, HospitalRequestBean bean, Callback cb) {
		// POST creates a hospital; OkHttpInstance.json turns the bean into the body.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyHospital(String url, HospitalRequestBean bean, Callback cb) {
		// Modification uses PUT with the same JSON body shape as createHospital.
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

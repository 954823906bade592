/*
 * Sends patient-relation and patient-group calls asynchronously through the shared client and
 * picks the HTTP method per operation: GET for lookups, POST to create a group, PUT to remove
 * patients from one, and DELETE for groups and single relations. Both calls that carry a body send
 * a CreatePatientGroupRequest as JSON, and the rest send only the URL.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.CreatePatientGroupRequest;
import com.gartenex.android.mvp.model.PatientRelationModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the PatientRelation requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class PatientRelationModelImpl implements PatientRelationModel {

	@Override
	public void getAllRelation(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void createPatientGroup(String url, CreatePatientGroupRequest bean, Callback cb) {
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void removePatientFromGroup(String url, CreatePatientGroupRequest bean, Callback cb) {
		// Removal from a group is a PUT rather than a DELETE because it carries the same request
		// bean as group creation, serialised as JSON.
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deleteGroup(String url, Callback cb) {
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getOneRelationByPid(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deleteOneRelation(String url, Callback cb) {
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

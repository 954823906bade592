/*
 * Sends project queries and updates asynchronously through the shared client. Searches are GET
 * requests that take everything from the URL. Both modifications are PUT requests with a bean
 * serialised to JSON, a ProjectRequestBean for the project itself or a ProjectTypeRequestBean for
 * its type.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.ProjectRequestBean;
import com.gartenex.android.mvp.bean.request.ProjectTypeRequestBean;
import com.gartenex.android.mvp.model.ProjectModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Project requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class ProjectModelImpl implements ProjectModel {

	@Override
	public void searchProjectById(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAllProject(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyProjectById(String url, ProjectRequestBean bean, Callback cb) {
		// The bean becomes the JSON body, so any project id must be in the URL, since nothing else
		// in the request identifies the project.
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyProjectType(String url, ProjectTypeRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAllOwnedProjectType(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}

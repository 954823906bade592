/*
 * modifyProjectById sends a ProjectRequestBean of status, type and message, and modifyProjectType
 * sends a ProjectTypeRequestBean. The three searches take only a URL, and replies arrive in the
 * callback.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.ProjectRequestBean;
import com.gartenex.android.mvp.bean.request.ProjectTypeRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Health project and project type requests.
 */
public interface ProjectModel {

	void searchProjectById(String url, Callback cb);

	void searchAllProject(String url, Callback cb);

	void modifyProjectById(String url, ProjectRequestBean bean, Callback cb);

	void modifyProjectType(String url, ProjectTypeRequestBean bean, Callback cb);

	void searchAllOwnedProjectType(String url, Callback cb);
}

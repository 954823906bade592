/*
 * Loads, modifies and retypes projects for a ProjectView. Each request method builds an OkHttp
 * callback and hands it to ProjectModelImpl. On a 2xx reply, the callback stores the body in rp,
 * parses it with Gson into one of the response-bean fields, and posts a runnable to the main
 * looper. That runnable forwards rp and the bean's data, status and msg to the view. rp and the
 * bean fields are instance state written on the background thread and read later on the main
 * thread. Network failures are only printed and non-2xx replies throw before posting, so the view
 * gets no callback for either.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.ProjectRequestBean;
import com.gartenex.android.mvp.bean.request.ProjectTypeRequestBean;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.ProjectModel;
import com.gartenex.android.mvp.model.impl.ProjectModelImpl;
import com.gartenex.android.mvp.view.ProjectView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class ProjectPresenter {

    private String TAG = getClass().getSimpleName();
    /**
     * Last project-list reply, written by searchAllProject.
     */
    private ResponseListBaseBean<ProjectResponseBean> mProjectListRsp = new ResponseListBaseBean<>();
    /**
     * Last single-project reply; each searchProjectById parse replaces it.
     */
    private ResponseBaseBean<ProjectResponseBean> mProjectRsp = new ResponseBaseBean<>();
    /**
     * Result of modifyProject.
     */
    private ResponseBaseBean<ProjectResponseBean> mModifyRsp = new ResponseBaseBean<>();
    /**
     * Written by both updateProjectType and searchAllOwnedProjectType. Both forwarders read
     * whichever of the two parsed last.
     */
    private ResponseBaseBean<ProjectTypeResponseBean> mProjectTypeRsp = new ResponseBaseBean<>();
    Gson gson = new Gson();
    /**
     * Raw body of the most recently read response from any of the five requests. It starts as an
     * empty string.
     */
    private String rp = "";
    private ProjectView mProjectView;
    private ProjectModel mProjectModel;
    private final Handler handler;


    public ProjectPresenter(ProjectView view) {
        mProjectView = view;
        mProjectModel = new ProjectModelImpl();
        // The handler is tied to the main looper so that the view's methods run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void searchProjectById(String url){
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Throwing here leaves onResponse before anything is posted, so the view hears
                    // nothing about this reply.
                    throw new IOException("Unexpected code " + response);
                }
                // Written from the OkHttp background thread and read later by the posted runnable
                // on the main thread.
                rp = response.body().string();
                // The anonymous TypeToken subclass keeps the generic type past erasure, so data is
                // built as a ProjectResponseBean.
                Type type = new TypeToken<ResponseBaseBean<ProjectResponseBean>>() {
                }.getType();
                mProjectRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchProjectById();
                    }
                });

            }
        };

        mProjectModel.searchProjectById(url, cb);
    }

    public void searchAllProject(String url){
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                Type type = new TypeToken<ResponseListBaseBean<ProjectResponseBean>>() {
                }.getType();
                mProjectListRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllProject();
                    }
                });

            }
        };

        mProjectModel.searchAllProject(url, cb);
    }

    public void modifyProject(String url, ProjectRequestBean projectRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<ProjectResponseBean>>() {
                }.getType();
                // Kept separate from mProjectRsp, so a search by id and a modify do not overwrite
                // each other's bean. Both still share rp.
                mModifyRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modifyProjectById();
                    }
                });

            }
        };

        // The model's method is modifyProjectById, and it takes the request bean before the
        // callback.
        mProjectModel.modifyProjectById(url, projectRst, cb);

    }

    public void updateProjectType(String url, ProjectTypeRequestBean projectRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<ProjectTypeResponseBean>>() {
                }.getType();
                mProjectTypeRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProjectType();
                    }
                });

            }
        };

        mProjectModel.modifyProjectType(url, projectRst, cb);

    }


    public void searchAllOwnedProjectType(String url){
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<ProjectTypeResponseBean>>() {
                }.getType();
                // Parsed with the single-object wrapper, the same one updateProjectType uses, and
                // written to the same field.
                mProjectTypeRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllOwnedProjectType();
                    }
                });

            }
        };

        mProjectModel.searchAllOwnedProjectType(url, cb);
    }

    /**
     * The forwarders read the shared fields when they run, not values captured when the reply
     * arrived.
     */
    private void searchProjectById() {
        mProjectView.searchProjectById(rp, mProjectRsp.getData(),
                mProjectRsp.getStatus(), mProjectRsp.getMsg());
    }

    private void searchAllProject() {
        mProjectView.searchAllProject(rp, mProjectListRsp.getData(),
                mProjectListRsp.getStatus(), mProjectListRsp.getMsg());
    }

    private void modifyProjectById() {
        mProjectView.modifyProjectById(rp, mModifyRsp.getData(), mModifyRsp.getStatus(), mModifyRsp.getMsg());
    }

    private void updateProjectType() {
        mProjectView.updateProjectType(rp, mProjectTypeRsp.getData(), mProjectTypeRsp.getStatus(), mProjectTypeRsp.getMsg());
    }

    /**
     * Calls the view's searchAllProjectType with mProjectTypeRsp, which updateProjectType also
     * writes.
     */
    private void searchAllOwnedProjectType() {
        mProjectView.searchAllProjectType(rp, mProjectTypeRsp.getData(),
                mProjectTypeRsp.getStatus(), mProjectTypeRsp.getMsg());
    }

}

/*
 * Uploads the file at a local path through the model and reports the outcome to the view on the
 * main thread. A network failure or a non-success HTTP code reaches the view as empty text, null
 * data, status 0 and the exception message. On success, Gson parses the body into a
 * ResponseBaseBean of FileUploadResponseBean, and show() passes the text with the bean's data,
 * status and message. Every view call goes through a Handler on the main looper.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.FileUploadModel;
import com.gartenex.android.mvp.model.impl.FileUploadModelImpl;
import com.gartenex.android.mvp.view.FileUploadView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class FileUploadPresenter {

    private String TAG = getClass().getSimpleName();

    private FileUploadView mFileView;
    private FileUploadModel mFileModel;

    /**
     * Main-looper Handler; OkHttp invokes the callback off the UI thread, so every view call is
     * posted here.
     */
    private final Handler handler;

    public FileUploadPresenter(FileUploadView view) {
        mFileView = view;
        mFileModel = new FileUploadModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    private int status;
    private String msg;

    Gson gson = new Gson();
    public void uploadFile(String url, String filePath) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFileView.uploadFile("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-success reply is routed through onFailure with a message naming the
                // response, so the view sees the same empty/null/0 shape as for a network error,
                // and return keeps the body from being parsed.
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
                // Each reply keeps its own text and bean, so overlapping uploads don't mix.
                final String jsonStr = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<FileUploadResponseBean>>() {
                }.getType();
                final ResponseBaseBean<FileUploadResponseBean> mFileRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(jsonStr, mFileRsp);
                    }
                });

            }
        };
        mFileModel.uploadFile(url, filePath, cb);
    }


    /**
     * Runs on the main thread and only unpacks the wrapper into the view's four arguments.
     */
    private void show(String jsonStr, ResponseBaseBean<FileUploadResponseBean> mFileRsp){
        mFileView.uploadFile(jsonStr, mFileRsp.getData(), mFileRsp.getStatus(), mFileRsp.getMsg());
    }
}

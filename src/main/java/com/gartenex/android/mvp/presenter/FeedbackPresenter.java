/*
 * Sends a feedback request through the model and reports a successful HTTP reply to the view on
 * the main thread. OkHttp calls the callback off the UI thread, and that callback parses the reply
 * with Gson into a generic response wrapper. The reply text and the parsed wrapper are stored in
 * the fields rp and mFeedbackRsp. A Runnable posted to the main-looper Handler then calls the
 * private feedback(), which reads those two fields.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.FeedbackRequestBean;
import com.gartenex.android.mvp.bean.response.FeedbackResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.FeedbackModel;
import com.gartenex.android.mvp.model.impl.FeedbackModelImpl;
import com.gartenex.android.mvp.view.FeedbackView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class FeedbackPresenter {
    private String TAG = getClass().getSimpleName();

    private FeedbackView mFeedbackView;
    private FeedbackModel mFeedbackModel;

    /**
     * Starts as an empty wrapper and is replaced by each parsed reply; the private feedback()
     * reads its data, status and message from here.
     */
    private ResponseBaseBean<FeedbackResponseBean> mFeedbackRsp = new ResponseBaseBean<>();

    /**
     * Bound to the main looper so that posted Runnables run on the UI thread, where the view may
     * be touched.
     */
    private final Handler handler;

    private String rp = "";

    public FeedbackPresenter(FeedbackView view) {
        mFeedbackView = view;
        mFeedbackModel = new FeedbackModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    public void feedback(String url, FeedbackRequestBean mFeedbackRst) {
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
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
                // ResponseBaseBean whose data is a FeedbackResponseBean rather than a raw map.
                Type type = new TypeToken<ResponseBaseBean<FeedbackResponseBean>>() {
                }.getType();
                mFeedbackRsp = gson.fromJson(rp, type);
                // Parsing stays on the callback thread; only the view call is posted to the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        feedback();
                    }
                });

            }
        };
        mFeedbackModel.feedback(url, mFeedbackRst, cb);
    }

    /**
     * Runs on the main thread from the posted Runnable and passes the stored reply text plus the
     * wrapper's data, status and message to the view.
     */
    private void feedback() {
        mFeedbackView.feedback(rp, mFeedbackRsp.getData(), mFeedbackRsp.getStatus(), mFeedbackRsp.getMsg());

    }

}

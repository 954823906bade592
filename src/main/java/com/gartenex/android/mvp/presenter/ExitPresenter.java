/*
 * Sends the exit request through ExitModel. On a 2xx reply it parses the body as
 * ResponseBaseBean<LoginVerifyResponseBean>, keeps both the bean and the raw text in fields, and
 * posts show to the main thread. show reads those fields when it runs and calls the view's exit.
 * Failed calls are only printed, and non-2xx replies are thrown from onResponse before the post,
 * so the view hears nothing for either.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.ExitModel;
import com.gartenex.android.mvp.model.impl.ExitModelImpl;
import com.gartenex.android.mvp.view.ExitView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Presenter for the exit request; forwards only the raw reply and its status to the view.
 */
public class ExitPresenter {
    private ExitView mExitView;
    private ExitModel mExitModel;
    private String TAG=getClass().getSimpleName();
    private ResponseBaseBean<LoginVerifyResponseBean> mLoginRsp;
    private int status ;
    private String msg;
    private String jsonStr;
    private final Handler handler;

    public ExitPresenter(ExitView mExitView){
        this.mLoginRsp = new ResponseBaseBean<LoginVerifyResponseBean>();
        this.mExitView = mExitView;
        this.mExitModel = new ExitModelImpl();
        // Main-looper handler, so show and with it the view call run on the UI thread.
        this.handler=new Handler(Looper.getMainLooper());
    }

    Gson    gson = new Gson();

    public void exit(String requestUrl){
        Callback Exit = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only printed; the view is not told about a failed call.
                e.printStackTrace();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                jsonStr = response.body().string();
                Type jsonType = new TypeToken<ResponseBaseBean<LoginVerifyResponseBean>>() {}.getType();
                // A malformed body throws here, before the post, so show does not run for it.
                mLoginRsp = gson.fromJson(jsonStr, jsonType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });

            }
        };
        mExitModel.exit(requestUrl, Exit);

    }

    /**
     * Reads jsonStr and mLoginRsp as they stand when the posted Runnable runs.
     */
    private void show(){
       mExitView.exit(jsonStr,mLoginRsp.getStatus());
    }
}

/*
 * Loads a verification code from a URL and passes the parsed result to a VerifyCodeView.
 * getVerifyCode gives the model a callback that, on a successful response, stores the body in rp,
 * logs it and the current thread name, parses it with Gson into mVerifyCodeBean and posts show()
 * to the main thread. show() hands the raw body, data, status and msg to the view; failed or
 * unsuccessful requests are printed or thrown and do not reach it.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.VerifyCodeResponseBean;
import com.gartenex.android.mvp.model.VerifyCodeModel;
import com.gartenex.android.mvp.model.impl.VerifyCodeModelImpl;
import com.gartenex.android.mvp.view.VerifyCodeView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class VerifyCodePresenter {

    private String TAG = getClass().getSimpleName();

    /**
     * Replaced by each parsed response and read only by show().
     */
    private ResponseBaseBean<VerifyCodeResponseBean> mVerifyCodeBean = new ResponseBaseBean<VerifyCodeResponseBean>();
    private VerifyCodeModel mVerifyCodeModel;
    private VerifyCodeView mVerifyCodeView;

    private String rp = "";

    Gson gson = new Gson();

    private final Handler handler;

    public VerifyCodePresenter(VerifyCodeView view) {
        mVerifyCodeView = view;
        mVerifyCodeModel = new VerifyCodeModelImpl();
        //他的作用主要是为了能在子线程中更新ui
        handler = new Handler(Looper.getMainLooper());
    }


    public void getVerifyCode(String url) {
        Callback cb = new Callback() {
            //第一步：声明一个callback回调
            @Override //此方法是在子线程中调用的
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An unsuccessful status throws before the body is read, so no log line or view
                // update follows.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                rp = response.body().string(); //字符串类型
                Log.d(TAG, "response\uff1a " + rp);
                // Logging the thread name lets one compare the callback's thread with the main
                // thread that show() is posted to.
                Log.d(TAG, "thread info callback: " + Thread.currentThread().getName());

                // The TypeToken keeps the generic argument, so data is built as a
                // VerifyCodeResponseBean rather than a map.
                Type type = new TypeToken<ResponseBaseBean<VerifyCodeResponseBean>>() {}.getType();

                mVerifyCodeBean = gson.fromJson(rp, type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        };
        mVerifyCodeModel.load(url, cb);
    }

    private void show() {
        mVerifyCodeView.setVerifyCodeContent(rp, mVerifyCodeBean.getData(), mVerifyCodeBean.getStatus(), mVerifyCodeBean.getMsg());
    }


}

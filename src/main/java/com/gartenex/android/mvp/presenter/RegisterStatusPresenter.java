/*
 * Fetches a registration status from a URL and hands the parsed result to a RegisterStatusView.
 * registerStatsu gives the model a callback; on a successful response the callback stores the raw
 * body in rp and the Gson-parsed envelope in mRegisterBean, then posts show() to the main thread,
 * which reads both fields and calls the view. Network failures are only printed and unsuccessful
 * statuses throw before anything is parsed or posted, so neither reaches the view.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.RegisterStatusResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.RegisterStatusModel;
import com.gartenex.android.mvp.model.impl.RegisterStatusModelImpl;
import com.gartenex.android.mvp.view.RegisterStatusView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class RegisterStatusPresenter {

    /**
     * Starts as an empty envelope and is replaced by each parsed response; show() reads its data,
     * status and msg.
     */
    private ResponseBaseBean<RegisterStatusResponseBean> mRegisterBean = new ResponseBaseBean<RegisterStatusResponseBean>();
    private RegisterStatusModel mRegisterStatusModel;
    private RegisterStatusView mRegisterStatusView;
    Gson gson = new Gson();
    /**
     * Raw JSON of the latest response, passed to the view alongside the parsed fields; empty until
     * the first response arrives.
     */
    private String rp = "";

    private final Handler handler;

    public RegisterStatusPresenter(RegisterStatusView mRegisterStatusView) {
        this.mRegisterStatusView = mRegisterStatusView;
        mRegisterStatusModel = new RegisterStatusModelImpl();
        // Bound to the main Looper so posted runnables run on the UI thread, where the view may be
        // touched.
        handler = new Handler(Looper.getMainLooper());
    }

    public void registerStatsu(String url) {
        Callback cb = new Callback() {

            @Override //此方法是在子线程中调用的
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // data as a RegisterStatusResponseBean instead of a plain map.
                Type type = new TypeToken<ResponseBaseBean<RegisterStatusResponseBean>>() {}.getType();
                mRegisterBean = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        };
        mRegisterStatusModel.searchStatus(url, cb);
    }


    public void show() {
        mRegisterStatusView.searchRegisterStatus(rp, mRegisterBean.getData(),
                mRegisterBean.getStatus(), mRegisterBean.getMsg());
    }

}

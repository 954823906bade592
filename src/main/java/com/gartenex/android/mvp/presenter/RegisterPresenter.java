/*
 * Submits a registration for a RegisterView. register passes the request bean and an OkHttp
 * callback to RegisterModelImpl. A 2xx reply is kept in rp, parsed by Gson into a
 * DoctorDetailResponseBean wrapper, and show() is posted to the main looper to forward rp, data,
 * status and msg. Network failures are printed and non-2xx replies throw before posting, so
 * neither reaches the view.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.RegisterRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.RegisterModel;
import com.gartenex.android.mvp.model.impl.RegisterModelImpl;
import com.gartenex.android.mvp.view.RegisterView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class RegisterPresenter {


    private String TAG = getClass().getSimpleName();
    private ResponseBaseBean<DoctorDetailResponseBean> mDoctRspBean = new ResponseBaseBean<>();
    Gson gson = new Gson();
    /**
     * rp and mDoctRspBean are written on the background thread and read by show() on the main
     * thread. A second register call can replace them before the first posted show() runs.
     */
    private String rp = "";
    private RegisterView mRegisterView;
    private RegisterModel mRegisterModel;
    private final Handler handler;

    public RegisterPresenter(RegisterView view) {
        mRegisterView = view;
        mRegisterModel = new RegisterModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    public void register(String url, RegisterRequestBean regRst) {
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
                // The anonymous TypeToken subclass carries the generic type past erasure, so data
                // is built as a DoctorDetailResponseBean.
                Type type = new TypeToken<ResponseBaseBean<DoctorDetailResponseBean>>() {
                }.getType();
                mDoctRspBean = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });

            }
        };

        mRegisterModel.register(url, regRst, cb);
    }

    /**
     * Private and posted only from the callback, so it always runs on the main thread after a
     * parse.
     */
    private void show() {
        mRegisterView.register(rp, mDoctRspBean.getData(),
                mDoctRspBean.getStatus(), mDoctRspBean.getMsg());
    }

}

/*
 * Creates or modifies a hospital through the model and delivers each reply to the matching view
 * method on the main thread. The two public methods build nearly identical OkHttp callbacks. A
 * network failure or a non-success code reaches the view as empty text, null data, status 0 and
 * the exception message. A successful body is parsed by Gson and then unpacked by create() or
 * modify() into text, data, status and message. Each callback posts through the main-looper
 * Handler, so the view methods always run on the UI thread.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.gartenex.android.mvp.bean.response.HospitalResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.HospitalModel;
import com.gartenex.android.mvp.model.impl.HospitalModelImpl;
import com.gartenex.android.mvp.view.HospitalView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Presenter for creating and modifying a hospital; both calls parse the same response type.
 */
public class HospitalPresenter {

    private String TAG = getClass().getSimpleName();

    private HospitalView mHospitalView;
    private HospitalModel mHospitalModel;

    /**
     * Created on the main looper in the constructor, so it can be used from the OkHttp callback
     * threads to reach the UI thread.
     */
    private final Handler handler;

    public HospitalPresenter(HospitalView view) {
        mHospitalView = view;
        mHospitalModel = new HospitalModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    /**
     * Each call builds its own Callback, so a result is tied to the request that produced it and
     * is routed to createHospital on the view.
     */
    public void createHospital(String url, HospitalRequestBean mHospitalRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHospitalView.createHospital("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-success codes reuse onFailure so the view gets one error shape; return
                // prevents reading the body afterwards.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<HospitalResponseBean>>() {
                }.getType();
                // Each reply is parsed into its own locals, so overlapping create and modify
                // calls each hand the view their own reply.
                final ResponseBaseBean<HospitalResponseBean> mHospitalRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        create(rp, mHospitalRsp);
                    }
                });
            }
        };
        mHospitalModel.createHospital(url, mHospitalRst, cb);
    }

    /**
     * Mirrors createHospital, except that it uses the model's modify call and sends both outcomes
     * to modifyHospital on the view.
     */
    public void modifyHospital(String url, HospitalRequestBean mHospitalRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHospitalView.modifyHospital("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<HospitalResponseBean>>() {
                }.getType();
                final ResponseBaseBean<HospitalResponseBean> mHospitalRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modify(rp, mHospitalRsp);
                    }
                });
            }
        };
        mHospitalModel.modifyHospital(url, mHospitalRst, cb);
    }

    /**
     * Runs on the main thread via the posted Runnable and only unpacks the wrapper into the view's
     * four arguments.
     */
    private void create(String rp, ResponseBaseBean<HospitalResponseBean> mHospitalRsp) {
        mHospitalView.createHospital(rp, mHospitalRsp.getData(), mHospitalRsp.getStatus(), mHospitalRsp.getMsg());
    }

    /**
     * Same unpacking as create(), sent to the view's modifyHospital instead.
     */
    private void modify(String rp, ResponseBaseBean<HospitalResponseBean> mHospitalRsp) {
        mHospitalView.modifyHospital(rp, mHospitalRsp.getData(), mHospitalRsp.getStatus(), mHospitalRsp.getMsg());
    }
}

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
 * Presenter for creating and modifying a hospital; both calls parse the same response type and
 * share the rp and mHospitalRsp fields.
 */
public class HospitalPresenter {

    private String TAG = getClass().getSimpleName();

    private HospitalView mHospitalView;
    private HospitalModel mHospitalModel;

    private ResponseBaseBean<HospitalResponseBean> mHospitalRsp = new ResponseBaseBean<>();

    private final Handler handler;

    private String rp = "";

    public HospitalPresenter(HospitalView view) {
        mHospitalView = view;
        mHospitalModel = new HospitalModelImpl();
        // Main-looper handler so create() and modify() reach the view on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    private int status;
    private String msg;

    public void createHospital(String url, HospitalRequestBean mHospitalRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-2xx replies end here with an exception, so the view gets no callback for
                // them.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<HospitalResponseBean>>() {
                }.getType();
                // Create and modify write the same fields, so if both are in flight the view
                // callback can receive the other request's reply.
                mHospitalRsp = gson.fromJson(rp, type);
                // status and msg are copied here, but the view callbacks read them again from
                // mHospitalRsp.
                status = mHospitalRsp.getStatus();
                msg = mHospitalRsp.getMsg();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        create();
                    }
                });
            }
        };
        mHospitalModel.createHospital(url, mHospitalRst, cb);
    }

    public void modifyHospital(String url, HospitalRequestBean mHospitalRst) {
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
                // The body is kept as raw text for the view as well as parsed below.
                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<HospitalResponseBean>>() {
                }.getType();
                mHospitalRsp = gson.fromJson(rp, type);
                status = mHospitalRsp.getStatus();
                msg = mHospitalRsp.getMsg();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modify();
                    }
                });
            }
        };
        mHospitalModel.modifyHospital(url, mHospitalRst, cb);
    }

    private void create() {
        mHospitalView.createHospital(rp, mHospitalRsp.getData(), mHospitalRsp.getStatus(), mHospitalRsp.getMsg());
    }

    private void modify() {
        mHospitalView.modifyHospital(rp, mHospitalRsp.getData(), mHospitalRsp.getStatus(), mHospitalRsp.getMsg());
    }
}

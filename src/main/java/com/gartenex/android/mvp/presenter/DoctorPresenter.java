/*
 * Loads the doctor's details, submits detail changes and submits password changes through
 * DoctorModel, reporting each to a different DoctorView method on the main thread. All three
 * callbacks parse the reply as ResponseBaseBean<DoctorDetailResponseBean> into the shared doctor
 * field. They copy its status and message into fields, keep the body in jsonStr and post a
 * Runnable to the matching private method. Since those fields are shared and read only when the
 * Runnable runs, overlapping requests can surface one request's values through another's view
 * method. Failed calls and non-2xx replies never reach the view.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.request.ModifyPasswordRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.DoctorModel;
import com.gartenex.android.mvp.model.impl.DoctorModelImpl;
import com.gartenex.android.mvp.view.DoctorView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class DoctorPresenter {
    private String TAG = getClass().getSimpleName();
    private ResponseBaseBean<DoctorDetailResponseBean> doctor;
    private DoctorView mDoctorView;
    private DoctorModel mDoctorModel;

    /**
     * Copied from doctor on the callback thread; the private methods pass these copies rather than
     * re-reading the bean's status and message.
     */
    private int status ;
    private String msg;
    private String jsonStr;
    private final Handler handler;

    public DoctorPresenter(DoctorView mDoctorView){
        this.doctor=new ResponseBaseBean<DoctorDetailResponseBean>();
        this.mDoctorView=mDoctorView;
        this.mDoctorModel=new DoctorModelImpl();
        this.handler=new Handler(Looper.getMainLooper());
    }
    Gson gson = new Gson();

    //医生个人信息
    public void loadDoctor(String url) {
        Callback DoctorDetailP = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only printed; the view gets no callback when the request fails.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Throwing skips the post, so a non-2xx reply is not passed to the view.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);
                jsonStr = response.body().string();
                Type jsonType = new TypeToken<ResponseBaseBean<DoctorDetailResponseBean>>(){}.getType();
                doctor = gson.fromJson(jsonStr, jsonType);
                status = doctor.getStatus();
                msg = doctor.getMsg();

                // DoctorPresenter.this.handler is the same field the other callbacks reach as
                // plain handler.
                DoctorPresenter.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getDetail();
                    }
                });
            }
        };
       mDoctorModel.loadDetail(url , DoctorDetailP);
    }

    //修改医生个人信息
    public void modifyDetail(String url ,DoctorDetailModifyRequestBean DDmodRst) {
        Callback ModifyDetail = new Callback(){
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    jsonStr = response.body().string();
                    Type jsonType = new TypeToken<ResponseBaseBean<DoctorDetailResponseBean>>(){}.getType();
                    // The detail-change reply overwrites doctor, so a later getDetail-style read
                    // sees this reply's data.
                    doctor = gson.fromJson(jsonStr,jsonType);
                    status = doctor.getStatus();
                    msg = doctor.getMsg();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            modifyDetail();
                        }
                    });
                }
            };
       mDoctorModel.modifyDetail(url ,DDmodRst ,ModifyDetail);
    }

    //修改密码
    public void modifyPassword(String url,ModifyPasswordRequestBean modifyPasswordRst){
        Callback ModifyPassword = new Callback(){
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    jsonStr = response.body().string();
                    // The password reply is parsed with the same doctor-detail type, and its data
                    // goes to modifyPasswordDetail as parsed.
                    Type jsonType = new TypeToken<ResponseBaseBean<DoctorDetailResponseBean>>(){}.getType();
                    doctor = gson.fromJson(jsonStr,jsonType);
                    status = doctor.getStatus();
                    msg = doctor.getMsg();

                  handler.post(new Runnable() {
                      @Override
                      public void run() {
                          modifyPassword();

                      }
                  });
                }
        };
        mDoctorModel.modifyPassword(url , modifyPasswordRst , ModifyPassword);
    }


    /**
     * Runs on the main thread and reads the shared fields as they are when the Runnable runs.
     */
    private void getDetail(){
        mDoctorView.setDoctorDetail(jsonStr, doctor.getData(), status, msg);
    }

    private void modifyDetail(){
        mDoctorView.modifyDoctorDetail(jsonStr, doctor.getData(), status, msg);
    }

    private void modifyPassword(){
        mDoctorView.modifyPasswordDetail(jsonStr, doctor.getData(), status, msg);
    }

}

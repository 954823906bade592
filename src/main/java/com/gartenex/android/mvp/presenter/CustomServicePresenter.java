/*
 * Requests a list of DoctorDetailResponseBean entries through CustomServiceModel and delivers it
 * to CustomServiceView on the main thread. The callback stores the body, the parsed bean and its
 * status and message in fields on the OkHttp thread. It then posts a Runnable whose private
 * getCustomService reads those fields. Failed calls are only printed and non-2xx replies are
 * thrown before the post, so the view hears nothing for them.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.CustomServiceModel;
import com.gartenex.android.mvp.model.impl.CustomServiceModelImpl;
import com.gartenex.android.mvp.view.CustomServiceView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class CustomServicePresenter {
    private String TAG = getClass().getSimpleName();
    private CustomServiceView mCustomServiceView;
    private CustomServiceModel mCustomServiceModel;

    private ResponseListBaseBean<DoctorDetailResponseBean> allCustomService;
    /**
     * Copied from allCustomService before the post; the view receives these copies while its data
     * still comes from the bean itself.
     */
    private int status ;
    private String msg;
    private String jsonStr;
    private final Handler handler;

    public CustomServicePresenter(CustomServiceView mCustomServiceView){
        this.allCustomService = new ResponseListBaseBean<DoctorDetailResponseBean>();
        this.mCustomServiceView=mCustomServiceView;
        this.mCustomServiceModel = new CustomServiceModelImpl();
        this.handler=new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();
    public void getCustomService(String url){
        Callback CustomServiceP = new  Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Throwing skips the post, leaving the view without a callback for a non-2xx
                // reply.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                jsonStr = response.body().string();
                Type type = new TypeToken<ResponseListBaseBean<DoctorDetailResponseBean>>() {}.getType();
                allCustomService = gson.fromJson(jsonStr, type);
                status = allCustomService.getStatus();
                msg = allCustomService.getMsg();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resolves to the private no-argument overload, not the public one, since
                        // no URL is given.
                        getCustomService();
                    }
                });
            }
        };
        mCustomServiceModel.getCustomService(url, CustomServiceP);
    }


    private void getCustomService(){
        mCustomServiceView.getCustomService(jsonStr, allCustomService.getData(),status,msg);
    }


}

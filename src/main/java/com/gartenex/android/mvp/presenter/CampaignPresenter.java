/*
 * Fetches one campaign or a campaign list through CampaignModel and passes each parsed reply to
 * CampaignView on the main thread. Each callback keeps its body and parsed bean in final locals
 * captured by the posted Runnable, so overlapping requests do not overwrite each other's results.
 * Failed calls are only printed, and non-2xx replies are thrown from onResponse before the post,
 * so the view hears nothing for either.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.CampaignModel;
import com.gartenex.android.mvp.model.impl.CampaignModelImpl;
import com.gartenex.android.mvp.view.CampaignView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class CampaignPresenter {

    private CampaignView mCampaignView;
    private CampaignModel mCampaignModel;
    private String TAG = getClass().getSimpleName();
    private final Handler handler;

    public CampaignPresenter(CampaignView mCampaignView){
        this.mCampaignView = mCampaignView;
        this.mCampaignModel=new CampaignModelImpl();
        this.handler=new Handler(Looper.getMainLooper());
    }

    Gson  gson=new Gson();

    public void searchCampainById(String url){
        Callback cb=new Callback(){
            @Override
            public void onFailure(Request request, IOException e) {
                // Only the stack trace is printed; the view gets no callback when the request
                // fails.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Throwing here skips the post, so a non-2xx reply is never passed to the
                    // view.
                    throw new IOException("Unexpected code " + response);
                }
                // Final so the Runnable can capture it; each request keeps its own body and bean
                // rather than sharing a field.
                final String rp=response.body().string();
                Type t=new TypeToken<ResponseBaseBean<CampaignResponseBean>>(){}.getType();
                final ResponseBaseBean<CampaignResponseBean> mCampaingRsp=gson.fromJson(rp, t);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchCampaignById(rp, mCampaingRsp);
                    }
                });
            }
        } ;
        mCampaignModel.searchCampaignById(url,cb);
    }
    /**
     * RequestType is not sent to the model; it is handed back to the view unchanged alongside the
     * parsed list.
     */
    public void searchAllCampaign (String url ,final int RequestType){
        Callback cb=new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                final String rp=response.body().string();
                Type t=new TypeToken<ResponseListBaseBean<CampaignResponseBean>>(){}.getType();
                final ResponseListBaseBean<CampaignResponseBean> mCampaignListRsp =gson.fromJson(rp, t);
                handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     searchAllCampaign(rp, mCampaignListRsp, RequestType);
                                 }
                             });
            }
        } ;
        mCampaignModel.searchAllCampaign(url,cb);
    }

    /**
     * Unpacks data, status and message from the bean parsed for this particular request, on the
     * main thread.
     */
    private void searchCampaignById(String rp, ResponseBaseBean<CampaignResponseBean> mCampaingRsp){
        mCampaignView.searchCampaignById(rp,mCampaingRsp.getData(),mCampaingRsp.getStatus(),mCampaingRsp.getMsg());
    }
    private void searchAllCampaign (String rp, ResponseListBaseBean<CampaignResponseBean> mCampaignListRsp, int RequestType){
        mCampaignView.searchAllCampaign( rp, mCampaignListRsp.getData(), mCampaignListRsp.getStatus(), mCampaignListRsp.getMsg(), RequestType);
    }

}

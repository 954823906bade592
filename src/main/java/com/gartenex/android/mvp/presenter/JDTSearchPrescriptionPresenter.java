/*
 * Searches prescriptions by a list of drugs or by a list of symptoms through the model, and passes
 * each result list to the view on the main thread. Both searches send the URL and the chosen list.
 * Each parses a successful body as JDTSearchPrescriptionResponseBean and forwards the raw text
 * with its objects list of JDTPrescriptionBean. A network failure or a non-success code reaches
 * the matching view method as empty text and a null list. Nothing is stored between calls: each
 * callback keeps its text and parsed bean in final locals captured by the posted Runnable.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.JDTPrescriptionBean;
import com.gartenex.android.mvp.bean.response.JDTSearchPrescriptionResponseBean;
import com.gartenex.android.mvp.model.JDTSearchPrescriptionModel;
import com.gartenex.android.mvp.model.impl.JDTSearchPrescriptionModelImpl;
import com.gartenex.android.mvp.view.JDTSearchPrescriptionView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class JDTSearchPrescriptionPresenter {

    private JDTSearchPrescriptionView jDTSearchPrescriptionView;
    private JDTSearchPrescriptionModel jDTSearchPrescriptionModel;

    /**
     * Main-looper Handler through which each view call is posted, since OkHttp calls back off the
     * UI thread.
     */
    private final Handler handler;

    public JDTSearchPrescriptionPresenter(JDTSearchPrescriptionView prescriptionView) {
        this.jDTSearchPrescriptionView = prescriptionView;
        this.jDTSearchPrescriptionModel = new JDTSearchPrescriptionModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    /**
     * The result reaches the view's getPrescriptionByDrugs through the private
     * getPrescriptionByDrug.
     */
    public void getPrescriptionByDrugs(String url, List<String> choosedlist) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jDTSearchPrescriptionView.getPrescriptionByDrugs("", null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-success codes are wrapped in an IOException and sent through onFailure, so
                // the view sees the same ""/null pair as for a network error; return skips the
                // body.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String jsonStr = response.body().string();
                Type type = new TypeToken<JDTSearchPrescriptionResponseBean>() {}.getType();
                final JDTSearchPrescriptionResponseBean prescriptionRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPrescriptionByDrug(jsonStr, prescriptionRsp.getObjects());
                    }
                });
            }
        };

        jDTSearchPrescriptionModel.searchPrescriptionByDrug(url, choosedlist, cb);
    }

    /**
     * Identical flow to getPrescriptionByDrugs except for the model call,
     * searchPrescriptionBySymptom, and the view method, getPrescriptionBySymptom.
     */
    public void getPrescriptionBySymptom(String url, List<String> choosedlist) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jDTSearchPrescriptionView.getPrescriptionBySymptom("", null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String jsonStr = response.body().string();
                Type type = new TypeToken<JDTSearchPrescriptionResponseBean>() {}.getType();
                final JDTSearchPrescriptionResponseBean prescriptionRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPrescriptionBySymptoms(jsonStr, prescriptionRsp.getObjects());
                    }
                });
            }
        };

        jDTSearchPrescriptionModel.searchPrescriptionBySymptom(url, choosedlist, cb);
    }

    /**
     * Both private helpers run on the main thread and only forward their arguments to the view.
     */
    private void getPrescriptionByDrug(String jsonStr, List<JDTPrescriptionBean> list){
        jDTSearchPrescriptionView.getPrescriptionByDrugs(jsonStr, list);
    }

    private void getPrescriptionBySymptoms(String jsonStr, List<JDTPrescriptionBean> list){
        jDTSearchPrescriptionView.getPrescriptionBySymptom(jsonStr, list);
    }
}

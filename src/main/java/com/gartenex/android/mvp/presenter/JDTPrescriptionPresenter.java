/*
 * Runs three lookups through the model: a hint search by URL, plus a relative search and a data
 * search that also send a list of chosen strings. Each result goes to its own view method on the
 * main thread. Hint and relative replies are both parsed as JDTHintResponseBean and yield text, a
 * string list and a count. The data reply is parsed as JDTDataResponseBean and yields text and a
 * list of JDTDataBean. Failures and non-success codes reach the view as empty text with a null
 * list, plus count 0 where the method takes one; the exception message is not passed on.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.bean.response.JDTDataResponseBean;
import com.gartenex.android.mvp.bean.response.JDTHintResponseBean;
import com.gartenex.android.mvp.model.JDTPrescriptionModel;
import com.gartenex.android.mvp.model.impl.JDTPrescriptionModelImpl;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class JDTPrescriptionPresenter {

    private JDTPrescriptionView prescriptionView;
    private JDTPrescriptionModel prescriptionModel;

    /**
     * Main-looper Handler; all three callbacks post their view calls through it.
     */
    private final Handler handler;

    public JDTPrescriptionPresenter(JDTPrescriptionView prescriptionView) {
        this.prescriptionView = prescriptionView;
        this.prescriptionModel = new JDTPrescriptionModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    /**
     * Sends the URL only; on success getSymptom forwards the result list and its number to the
     * view's getHint.
     */
    public void SearchHint(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.getHint("", null, 0);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-success replies take the failure path, so getHint receives "", null and 0,
                // and return leaves the body unread.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String jsonStr = response.body().string();
                // With no generic parameter, this TypeToken yields the same Type as
                // JDTHintResponseBean.class.
                Type type = new TypeToken<JDTHintResponseBean>() {}.getType();
                final JDTHintResponseBean hintRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSymptom(jsonStr, hintRsp.getResult(), hintRsp.getNum());
                    }
                });
            }
        };
        prescriptionModel.getHint(url, cb);
    }

    /**
     * Sends the chosen list along with the URL; the reply has the same shape as the hint response
     * and goes to the view's getRelative.
     */
    public void SearchRelative(String url, List<String> choosedlist) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.getRelative("", null, 0);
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
                Type type = new TypeToken<JDTHintResponseBean>() {}.getType();
                final JDTHintResponseBean hintRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getRelative(jsonStr, hintRsp.getResult(), hintRsp.getNum());
                    }
                });
            }
        };

        prescriptionModel.getRelative(url, choosedlist, cb);
    }

    /**
     * Same request shape as SearchRelative, but the reply is parsed as JDTDataResponseBean, and
     * only its objects list, together with the raw text, reaches getJDTData.
     */
    public void SearchData(String url, List<String> choosedlist) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.getJDTData("", null);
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
                Type type = new TypeToken<JDTDataResponseBean>() {}.getType();
                final JDTDataResponseBean dataRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getJDTDataList(jsonStr, dataRsp.getObjects());
                    }
                });
            }
        };

        prescriptionModel.getData(url, choosedlist, cb);
    }

    /**
     * This and the next two private helpers run on the main thread from the posted Runnables and
     * only forward their arguments to the view.
     */
    private void getSymptom(String jsonstr, List<String> rspList, int number){
        prescriptionView.getHint(jsonstr, rspList, number);
    }

    private void getRelative(String jsonStr, List<String> rspList, int number){
        prescriptionView.getRelative(jsonStr, rspList, number);
    }

    private void getJDTDataList(String jsonStr, List<JDTDataBean> rspList){
        prescriptionView.getJDTData(jsonStr, rspList);
    }
}

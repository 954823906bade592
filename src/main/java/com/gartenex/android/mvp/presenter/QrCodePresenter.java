/*
 * Fetches a QR code for a QrCodeView. getQrCode hands an OkHttp callback to QrCodeModelImpl. On
 * the background thread, the callback stores the body in rp and its Gson parse in mQrCodeBean,
 * then posts show() to the main looper so the view receives the raw JSON with data, status and
 * msg. Failures are printed and non-2xx replies throw before posting, so neither reaches the view.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.QRcodeResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.QrCodeModel;
import com.gartenex.android.mvp.model.impl.QrCodeModelImpl;
import com.gartenex.android.mvp.view.QrCodeView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class QrCodePresenter {

    private ResponseBaseBean<QRcodeResponseBean> mQrCodeBean = new ResponseBaseBean<>();
    Gson gson = new Gson();
    /**
     * Starts empty and then keeps the last body. If show() is called directly before any reply, it
     * passes an empty string and the bean built when the field was initialised.
     */
    private String rp = "";
    private QrCodeView mQrCodeView;
    private QrCodeModel mQrCodeModel;
    private final Handler handler;


    public QrCodePresenter(QrCodeView mQrCodeView) {
        this.mQrCodeView = mQrCodeView;
        mQrCodeModel = new QrCodeModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    public void getQrCode(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Throws before posting, so no view callback follows.
                    throw new IOException("Unexpected code " + response);
                }
                rp = response.body().string();
                // The TypeToken subclass keeps the generic type, so Gson builds a
                // QRcodeResponseBean for data.
                Type type = new TypeToken<ResponseBaseBean<QRcodeResponseBean>>() {
                }.getType();
                mQrCodeBean = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });

            }
        };

        mQrCodeModel.getQrCode(url, cb);
    }

    public void show() {
        mQrCodeView.searchQrCode(rp, mQrCodeBean.getData(),
                mQrCodeBean.getStatus(), mQrCodeBean.getMsg());
    }

}

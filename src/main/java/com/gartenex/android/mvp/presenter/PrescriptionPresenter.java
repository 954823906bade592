/*
 * Connects the prescription and prescription-note screens to the network. Each public request
 * method builds an OkHttp callback and passes it with the URL to a PrescriptionModelImpl; the add
 * and modify methods also pass a note bean. On a reply, the callback parses the JSON body with
 * Gson into a generic response bean. Callbacks arrive off the UI thread, so every result, success
 * or failure, is posted to a main-looper handler before the matching PrescriptionView method runs.
 * No request data is stored in fields; the only state the callbacks share is the Gson, the
 * handler, the view and the model.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.AddPrescriptionNoteRequstBean;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.PrescriptionModel;
import com.gartenex.android.mvp.model.impl.PrescriptionModelImpl;
import com.gartenex.android.mvp.view.PrescriptionView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class PrescriptionPresenter {

    /**
     * A single Gson serves every callback. Gson instances are thread-safe, so background callbacks
     * that run at the same time can use it together.
     */
    Gson gson = new Gson();
    private PrescriptionView prescriptionView;
    private PrescriptionModel prescriptionModel;
    /**
     * Bound to the main looper at construction, so posts land on the UI thread whichever thread
     * built the presenter. Every view call in this class goes through it.
     */
    private final Handler handler;


    public PrescriptionPresenter(PrescriptionView prescriptionView) {
        this.prescriptionView = prescriptionView;
        // The model is created here, not passed in, so each presenter owns its own
        // PrescriptionModelImpl.
        prescriptionModel = new PrescriptionModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Fetches the full prescription list; each reply is kept in final locals, so overlapping calls
     * each deliver their own.
     */
    public void searchAllPrescription(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
                // The runnable captures e. Throwable.getMessage() can be null, and in that case
                // the view receives a null message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure contract used by every request here: an empty raw JSON string,
                        // null data, status 0 and the exception message.
                        prescriptionView.searchAllPrescription("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status is routed through onFailure with a made-up IOException. The
                // view then sees status 0 and a message starting "Unexpected code ", and the error
                // body is never parsed.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                // string() reads the whole body into memory and can be called only once per
                // response. The text is therefore kept in a local, both for parsing and for
                // forwarding to the view.
                final String rp = response.body().string();
                // The anonymous TypeToken subclass keeps the full generic type, which erasure
                // would otherwise lose. With it, Gson builds PrescriptionResponseBean elements
                // instead of generic maps.
                Type type = new TypeToken<ResponseListBaseBean<PrescriptionResponseBean>>() {
                }.getType();
                final ResponseListBaseBean<PrescriptionResponseBean> mPrescription = gson.fromJson(rp, type);
                // Parsing runs on the background thread; only the hand-off to the view is posted
                // to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable passes the whole bean to getAllPrescription, which unpacks
                        // data, status and msg. The other methods unpack these inside their
                        // runnables.
                        getAllPrescription(rp, mPrescription);
                    }
                });

            }
        };

        // The view learns the outcome only through cb, and always on the main thread.
        prescriptionModel.getAllPrescription(url, cb);
    }

    public void searchPrescriptionById(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.searchPrescriptionDetailById("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                // The body and parsed bean are kept in final locals, so each posted runnable
                // delivers its own response even when calls overlap.
                final String rps =  response.body().string();
                Type type = new TypeToken<ResponseBaseBean<PrescriptionResponseBean>>() {
                }.getType();
                // The single-object wrapper is used here, so getData() yields one
                // PrescriptionResponseBean, not a list.
                final ResponseBaseBean<PrescriptionResponseBean> mPrescriptionlist = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchPrescriptionDetailById(rps, mPrescriptionlist.getData(), mPrescriptionlist.getStatus(), mPrescriptionlist.getMsg());
                    }
                });

            }
        };

        prescriptionModel.getPrescriptionById(url, cb);
    }


    /**
     * Sends noteBean to the model along with the callback. The reply is parsed as a single
     * PrescriptionNoteResponseBean and delivered through addAllPrescription.
     */
    public void addPrescriptionNote(String url, AddPrescriptionNoteRequstBean noteBean) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.addPrescriptionNote("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rps = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<PrescriptionNoteResponseBean>>() {
                }.getType();
                final ResponseBaseBean<PrescriptionNoteResponseBean> mPresctiptionNote = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addAllPrescription(rps, mPresctiptionNote.getData(),
                                mPresctiptionNote.getStatus(), mPresctiptionNote.getMsg());
                    }
                });

            }
        };

        prescriptionModel.addPrescriptionNote(url, cb, noteBean);
    }


    /**
     * Same flow and the same request and response bean types as addPrescriptionNote; only the
     * model call and the view method differ.
     */
    public void modifyPrescriptionNote(String url, AddPrescriptionNoteRequstBean noteBean) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.modifyPrescriptionNote("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rps = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<PrescriptionNoteResponseBean>>() {
                }.getType();
                final ResponseBaseBean<PrescriptionNoteResponseBean> mPresctiptionNote = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modifyAllPrescription(rps, mPresctiptionNote.getData(),
                                mPresctiptionNote.getStatus(), mPresctiptionNote.getMsg());
                    }
                });

            }
        };

        prescriptionModel.modifyPrescriptionNote(url, cb, noteBean);
    }

    /**
     * The reply is parsed with the list wrapper, so the view gets a List of
     * PrescriptionNoteResponseBean.
     */
    public void searchAllPrescriptionNotes(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.searchAllPrescriptionNote("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rps = response.body().string();
                Type type = new TypeToken<ResponseListBaseBean<PrescriptionNoteResponseBean>>() {
                }.getType();
                final ResponseListBaseBean<PrescriptionNoteResponseBean> mPrescriptionlist = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllNote(rps, mPrescriptionlist.getData(), mPrescriptionlist.getStatus(), mPrescriptionlist.getMsg());
                    }
                });

            }
        };

        prescriptionModel.getAllPrescriptionNotes(url, cb);
    }


    /**
     * Parses the same list wrapper as searchAllPrescriptionNotes, but uses the model's
     * getAllPrescriptionNotesById and the view's searchPrescriptionNoteById. This lets the two
     * screens be updated separately.
     */
    public void searchAllPrescriptionNotesById(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.searchPrescriptionNoteById("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rps = response.body().string();
                Type type = new TypeToken<ResponseListBaseBean<PrescriptionNoteResponseBean>>() {
                }.getType();
                final ResponseListBaseBean<PrescriptionNoteResponseBean> mPrescriptionlist = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllNoteById(rps, mPrescriptionlist.getData(), mPrescriptionlist.getStatus(), mPrescriptionlist.getMsg());
                    }
                });

            }
        };

        prescriptionModel.getAllPrescriptionNotesById(url, cb);
    }

    /**
     * The reply is parsed into a LoginVerifyResponseBean wrapper, but only status and msg reach
     * the view. The view's deletePrescriptionNote takes no data argument, on failure as well.
     */
    public void deletePrescriptionNote(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prescriptionView.deletePrescriptionNote("", 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String rps = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<LoginVerifyResponseBean>>() {
                }.getType();
                final ResponseBaseBean<LoginVerifyResponseBean> mPrescriptionResponse = gson.fromJson(rps, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteNote(rps, mPrescriptionResponse.getStatus(), mPrescriptionResponse.getMsg());
                    }
                });

            }
        };

        prescriptionModel.deletePrescriptionNote(url, cb);
    }

    /**
     * Public, unlike the forwarders below. mPrescription must be non-null, because getData,
     * getStatus and getMsg are read from it directly.
     */
    public void getAllPrescription(String rp, ResponseListBaseBean<PrescriptionResponseBean> mPrescription) {
        prescriptionView.searchAllPrescription(rp, mPrescription.getData(),
                mPrescription.getStatus(), mPrescription.getMsg());
    }

    /**
     * This forwarder and those below are private and are called only from posted runnables, so
     * they always run on the main thread.
     */
    private void addAllPrescription (String json, PrescriptionNoteResponseBean noteBean, int status, String msg) {
        prescriptionView.addPrescriptionNote(json, noteBean, status, msg);
    }

    private void modifyAllPrescription (String rp1, PrescriptionNoteResponseBean data, int status, String msg) {
        prescriptionView.modifyPrescriptionNote(rp1, data, status, msg);
    }

    private void searchAllNote (String s, List<PrescriptionNoteResponseBean> data, int status, String msg) {
        prescriptionView.searchAllPrescriptionNote(s, data, status, msg);
    }

    private void searchAllNoteById (String s, List<PrescriptionNoteResponseBean> data, int status, String msg) {
        prescriptionView.searchPrescriptionNoteById(s, data, status, msg);
    }

    private void deleteNote (String s, int status, String msg) {
        prescriptionView.deletePrescriptionNote(s, status, msg);
    }

    /**
     * Forwards one prescription detail, which comes from the single-object wrapper parsed in
     * searchPrescriptionById.
     */
    private void searchPrescriptionDetailById(String s, PrescriptionResponseBean prescriptionResponseBean, int status, String msg) {
        prescriptionView.searchPrescriptionDetailById(s, prescriptionResponseBean, status, msg);
    }

}

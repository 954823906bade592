/*
 * Runs seven template requests (create, modify, fetch by id, list all, list manager templates,
 * delete by id, and create an agenda from a template) and reports each parsed result to a
 * TemplateView. Each public method builds an OkHttp callback and hands it with the URL to the
 * model. On a successful response the callback saves the body in the shared rp field and the
 * Gson-parsed envelope in that request's own field, then posts a private method to the main thread
 * that reads both and calls the matching view method. Because rp is shared, the raw body given to
 * the view is whichever response was stored last.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.TemplateCreateAgendaRequestBean;
import com.gartenex.android.mvp.bean.request.TemplateRequestBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.model.TemplateModel;
import com.gartenex.android.mvp.model.impl.TemplateModelImpl;
import com.gartenex.android.mvp.view.TemplateView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class TemplatePresenter {
    private TemplateModel mTemModel;
    private TemplateView mTemView;
    /**
     * Posts to the main Looper so each view callback runs on the UI thread rather than the thread
     * that delivered the response.
     */
    private final Handler handler;
    private String TAG = getClass().getSimpleName();

    /**
     * Each request kind has its own result field, so one kind's response does not overwrite
     * another kind's parsed envelope; each starts empty until its first response.
     */
    private ResponseBaseBean<TemplateResponseBean> mTempRsp = new ResponseBaseBean<TemplateResponseBean>();
    private ResponseBaseBean<TemplateResponseBean> mModifyTemRsp = new ResponseBaseBean<TemplateResponseBean>();
    private ResponseBaseBean<TemplateResponseBean> mSearchTemByIdRsp = new ResponseBaseBean<>();
    /**
     * List endpoints are parsed into ResponseListBaseBean rather than ResponseBaseBean.
     */
    private ResponseListBaseBean<TemplateResponseBean> mSearchAllTem = new ResponseListBaseBean<>();
    private ResponseBaseBean<TemplateResponseBean> mDelTemById = new ResponseBaseBean<TemplateResponseBean>();
    private ResponseListBaseBean<TemplateResponseBean> mSearchAllManagerTem = new ResponseListBaseBean<>();
    private ResponseBaseBean<TemplateCreateAgendaResponseBean> mCreateAgenda = new ResponseBaseBean<>();

    Gson gson = new Gson();

    /**
     * Raw body of the most recently stored response of any kind; empty until one arrives.
     */
    private String rp = "";

    public TemplatePresenter(TemplateView view) {
        mTemView = view;
        mTemModel = new TemplateModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Sends temRst through the model; the view's createTem is called only after a successful
     * response has been parsed.
     */
    public void createTemplate(String url, TemplateRequestBean temRst) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are only printed; of this class's requests only searchTempById tells
                // its view.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An unsuccessful status throws here, before rp or mTempRsp change and before
                // anything is posted, so the view is not called.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                rp = response.body().string();
                // The anonymous TypeToken subclass keeps the generic argument, so data is built as
                // a TemplateResponseBean.
                Type type = new TypeToken<ResponseBaseBean<TemplateResponseBean>>() {}.getType();
                mTempRsp = gson.fromJson(rp, type);
                // createTem() runs later on the main thread and reads rp and mTempRsp as they are
                // at that moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createTem();
                    }
                });
            }
        };
        mTemModel.createTemplate(url, temRst, cb);
    }

    public void modifyTemplate(String url, TemplateRequestBean temRst) {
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
                Type type = new TypeToken<ResponseBaseBean<TemplateResponseBean>>() {}.getType();
                mModifyTemRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modifyTem();
                    }
                });
            }
        };
        mTemModel.modifyTemplate(url, temRst, cb);
    }

    /**
     * Unlike the other requests here, both network failures and unsuccessful statuses reach the
     * view's searchTemp.
     */
    public void searchTempById(String url) {
        Callback cb = new Callback() {
            // e is final so the posted Runnable can read its message later on the main thread.
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                // The detail screen is told of a failed load, so it takes its edit button away.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty raw body, null data and status 0 are passed, with the
                        // exception's message as msg.
                        mTemView.searchTemp("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Instead of throwing like the other callbacks, an unsuccessful status is routed
                // into onFailure; for example a 404 reaches searchTemp with an empty body, null
                // data, status 0 and a message beginning "Unexpected code ".
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }

                rp = response.body().string();
                Type type = new TypeToken<ResponseBaseBean<TemplateResponseBean>>() {}.getType();
                mSearchTemByIdRsp = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchTempById();
                    }
                });

            }
        };
        mTemModel.searchTempById(url, cb);
    }


    public void searchAllTemp(String url) {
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
                // The list reply is read with a ResponseListBaseBean type token to match
                // mSearchAllTem.
                Type type = new TypeToken<ResponseListBaseBean<TemplateResponseBean>>() {}.getType();
                mSearchAllTem = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllTemp();
                    }
                });

            }
        };
        mTemModel.searchAllTemp(url, cb);
    }


    public void deleteTemById(String url) {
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
                Type type = new TypeToken<ResponseBaseBean<TemplateResponseBean>>() {}.getType();
                mDelTemById = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteTempById();
                    }
                });
            }
        };
        mTemModel.deleteTempById(url, cb);
    }


    public void searchAllManagerTemp(String url) {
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
                Type type = new TypeToken<ResponseListBaseBean<TemplateResponseBean>>() {}.getType();
                mSearchAllManagerTem = gson.fromJson(rp, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchManagerAllTemplate();
                    }
                });

            }
        };
        // Manager templates are fetched through the model's getAllTemplate and parsed into their
        // own field, separate from searchAllTemp's.
        mTemModel.getAllTemplate(url, cb);
    }


    public void templateCreateAgenda(String url, TemplateCreateAgendaRequestBean mTCRst) {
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
                // The reply type differs from the other single-item requests: data is built as a
                // TemplateCreateAgendaResponseBean.
                Type type = new TypeToken<ResponseBaseBean<TemplateCreateAgendaResponseBean>>() {}.getType();

                mCreateAgenda = gson.fromJson(rp, type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        templateAddAgenda();
                    }
                });

            }
        };
        // The agenda request goes through the model's createTemplate call with the agenda request
        // bean, while its reply is parsed into mCreateAgenda.
        mTemModel.createTemplate(url, mTCRst, cb);
    }



    /**
     * Each private method below runs on the main thread via the handler and forwards rp plus one
     * request's status, msg and, except for delete, data to the matching view method.
     */
    private void createTem() {
        mTemView.createTem(rp, mTempRsp.getData(), mTempRsp.getStatus(), mTempRsp.getMsg());
    }

    private void modifyTem() {
        mTemView.modifyTem(rp, mModifyTemRsp.getData(), mModifyTemRsp.getStatus(), mModifyTemRsp.getMsg());
    }

    private void searchTempById() {
        mTemView.searchTemp(rp, mSearchTemByIdRsp.getData(), mSearchTemByIdRsp.getStatus(), mSearchTemByIdRsp.getMsg());
    }


    private void searchAllTemp() {
        mTemView.searchAllTemp(rp, mSearchAllTem.getData(), mSearchAllTem.getStatus(), mSearchAllTem.getMsg());
    }


    /**
     * Delete results pass only status and msg to the view; the parsed data is not forwarded.
     */
    private void deleteTempById() {
        mTemView.deleteTempById(rp, mDelTemById.getStatus(), mDelTemById.getMsg());
    }

    private void searchManagerAllTemplate() {
        mTemView.searchManagerAllTemp(rp, mSearchAllManagerTem.getData(), mSearchAllManagerTem.getStatus(), mSearchAllManagerTem.getMsg());
    }

    private void templateAddAgenda() {
        mTemView.templateAddAgenda(rp, mCreateAgenda.getData(), mCreateAgenda.getStatus(), mCreateAgenda.getMsg());
    }


}

/*
 * Fetches four kinds of book data through the model and hands each to its view method on the main
 * thread: a list of old books, a list of medical books, an old-book detail and a medical-book
 * detail. The two list requests parse the body as JDTLearnOldBooksResponseBean and forward its
 * result as a list of string lists. The two detail requests parse the body as a JSON array of
 * detail beans and read the result of only the first element. The old-book content string is
 * forwarded directly. The medical-book content is first formatted by searchMedicalBookDetail from
 * five fields into one multi-line text. Failures and non-success codes reach the view as empty
 * text and null.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.JDTBookDetailResponseBean;
import com.gartenex.android.mvp.bean.response.JDTLearnOldBooksResponseBean;
import com.gartenex.android.mvp.bean.response.JDTMedicalBookDetailResponseBean;
import com.gartenex.android.mvp.model.JDTToolsModel;
import com.gartenex.android.mvp.model.impl.JDTToolsModelImpl;
import com.gartenex.android.mvp.view.JDTToolsView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class JDTToolsPresenter {

    private JDTToolsView toolsView;
    private JDTToolsModel toolsModel;

    /**
     * Main-looper Handler; every view call in the four callbacks is posted through it.
     */
    private final Handler handler;

    public JDTToolsPresenter(JDTToolsView toolsView) {
        this.toolsView = toolsView;
        this.toolsModel = new JDTToolsModelImpl();
        handler = new Handler(Looper.getMainLooper());
    }

    Gson gson = new Gson();

    /**
     * Sends the URL to the model's searchOldBooks; the result list goes to the view's
     * searchOldBooks.
     */
    public void getOldBooks(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toolsView.searchOldBooks("", null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Non-success replies are sent through onFailure so the view gets "" and null, and
                // return keeps the body unread.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("Unexpected code " + response));
                    return;
                }
                final String jsonStr = response.body().string();
                Type type = new TypeToken<JDTLearnOldBooksResponseBean>() {}.getType();
                final JDTLearnOldBooksResponseBean booksRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchOldBooks(jsonStr, booksRsp.getResult());
                    }
                });
            }
        };
        toolsModel.searchOldBooks(url, cb);
    }

    /**
     * Same flow as getOldBooks, including the response type JDTLearnOldBooksResponseBean, but it
     * uses the model's and the view's searchMedicalBooks.
     */
    public void getMedicalBooks(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toolsView.searchMedicalBooks("", null);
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
                Type type = new TypeToken<JDTLearnOldBooksResponseBean>() {}.getType();
                final JDTLearnOldBooksResponseBean booksRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchMedicalBooks(jsonStr, booksRsp.getResult());
                    }
                });
            }
        };
        toolsModel.searchMedicalBooks(url, cb);
    }

    public void getOldBookDetail(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toolsView.searchBookDetail("", null);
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
                // The TypeToken carries List<JDTBookDetailResponseBean>, so Gson expects a JSON
                // array and builds a list of that bean rather than of maps.
                Type type = new TypeToken<List<JDTBookDetailResponseBean>>() {}.getType();
                final List<JDTBookDetailResponseBean> detailRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only index 0 is read, so the array must hold at least one element; its
                        // result is a Content whose content string the helper passes on.
                        searchBooksDetail(jsonStr, detailRsp.get(0).getResult());
                    }
                });
            }
        };
        toolsModel.searchBookDetail(url, cb);
    }

    /**
     * Parses the reply as an array of JDTMedicalBookDetailResponseBean and sends the first
     * element's result through searchMedicalBookDetail to the view; the request is issued with the
     * model's searchBookDetail.
     */
    public void getMedicalBookDetail(String url) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toolsView.searchMedicalBookDetail("", null);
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
                Type type = new TypeToken<List<JDTMedicalBookDetailResponseBean>>() {}.getType();
                final List<JDTMedicalBookDetailResponseBean> detailRsp = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchMedicalBookDetail(jsonStr, detailRsp.get(0).getResult());
                    }
                });
            }
        };
        toolsModel.searchBookDetail(url, cb);
    }

    /**
     * Runs on the main thread and forwards the nested list unchanged.
     */
    private void searchOldBooks(String jsonStr, List<List<String>> list) {
        toolsView.searchOldBooks(jsonStr, list);
    }

    private void searchMedicalBooks(String jsonStr, List<List<String>> list) {
        toolsView.searchMedicalBooks(jsonStr, list);
    }

    /**
     * Unwraps the Content to its content string before calling the view.
     */
    private void searchBooksDetail(String jsonStr, JDTBookDetailResponseBean.Content content) {
        toolsView.searchBookDetail(jsonStr, content.getContent());
    }

    /**
     * Builds one display string from five fields of the content, in the order the getters are
     * called, and hands it to the view with the raw reply text.
     */
    private void searchMedicalBookDetail(String jsonStr, JDTMedicalBookDetailResponseBean.Content content) {

        String name = content.getName();
        String nature = content.get性味与归经();
        String processing = content.get炮制();
        String usage = content.get用法与用量();
        String function = content.get功能与主治();
        StringBuilder sb = new StringBuilder();
        // Output starts with "\r\n"; each field then adds its label, a colon, "\r\n\r\n", the
        // value and "\r\n", except the last value, which has no trailing break. For a name "A",
        // the text begins "\r\n" + label + ":\r\n\r\nA\r\n". StringBuilder appends a null field as
        // the text "null".
        sb.append("\r\n")
                .append("名称:").append("\r\n\r\n").append(name).append("\r\n")
                .append("性味与归经:").append("\r\n\r\n").append(nature).append("\r\n")
                .append("炮制:").append("\r\n\r\n").append(processing).append("\r\n")
                .append("用法与用量:").append("\r\n\r\n").append(usage).append("\r\n")
                .append("功能与主治:").append("\r\n\r\n").append(function);

        String result = sb.toString();
        toolsView.searchMedicalBookDetail(jsonStr, result);
    }
}

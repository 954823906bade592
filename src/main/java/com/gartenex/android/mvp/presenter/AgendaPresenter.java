/*
 * Runs the agenda create, modify, search-by-id, search-by-time, search-all and delete requests
 * through AgendaModel and hands each outcome to AgendaView on the main thread. Each public method
 * builds an OkHttp Callback. Its onResponse stores the body in the shared jsonStr, parses it with
 * Gson into that request's result field, then posts a Runnable to a main-looper Handler. That
 * Runnable calls the matching private method, which passes jsonStr plus the bean's data, status
 * and message to the view; delete passes no data. Failed calls and non-2xx replies reach the view
 * as an empty body, null data (where the callback has a data argument), status 0 and the exception
 * message.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartenex.android.CustomerAppl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.AgendaRequestBean;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.AgendaModel;
import com.gartenex.android.mvp.model.impl.AgendaModelImpl;
import com.gartenex.android.mvp.view.AgendaView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;

public class AgendaPresenter {
    private String TAG = getClass().getSimpleName();
    private AgendaView mAgendaView;
    private AgendaModel mAgendaModel;
    /**
     * Each result field starts as an empty bean. onResponse replaces it with the parsed reply, and
     * only the private method of the same request reads it.
     */
    private ResponseBaseBean<AgendaResponseBean> createAgenda;
    private ResponseBaseBean<AgendaResponseBean> modifyAgenda;
    private ResponseBaseBean<AgendaResponseBean> searchAgenda;
    private ResponseListBaseBean<Integer> searchAgendaByTime;
    private ResponseListBaseBean<AgendaResponseBean> searchAgendaList;
    private ResponseBaseBean<AgendaResponseBean> deleteAgenda;

    /**
     * Raw body of the latest parsed reply, shared by all six requests. It is written on the OkHttp
     * callback thread and read only when a posted Runnable runs, so with overlapping requests the
     * view can receive another request's body.
     */
    private String jsonStr;
    private final Handler handler;

    public AgendaPresenter(AgendaView mAgendaView){
        this.createAgenda= new ResponseBaseBean<>();
        this.modifyAgenda= new ResponseBaseBean<>();
        this.searchAgenda= new ResponseBaseBean<>();
        this.searchAgendaByTime= new ResponseListBaseBean<>();
        this.searchAgendaList = new ResponseListBaseBean<>();
        this.deleteAgenda= new ResponseBaseBean<>();
        this.mAgendaView = mAgendaView;
        this.mAgendaModel =new AgendaModelImpl();
        // Bound to the main looper, so every posted Runnable, and with it every view call in this
        // class, runs on the UI thread whichever thread built the presenter.
        this.handler=new Handler(Looper.getMainLooper());
    }

    /**
     * Field initializers run before the constructor body, so gson exists before any callback can
     * use it even though it is declared below the constructor.
     */
    Gson gson = new Gson();

    /**
     * The request itself is sent by AgendaModel with this callback; the outcome reaches the view
     * later through the view's createAgenda, either with parsed fields or in the failure shape.
     */
    public void crateAgenda(String requestUrl , AgendaRequestBean agendaRst){

        Callback CreateAgenda= new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.createAgenda("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // isSuccessful holds only for HTTP 200 to 299; any other code is routed into this
                // callback's own onFailure. For example, a 500 reaches the view as an empty body,
                // null data, status 0 and "Unexpected code " plus the response's description.
                // return stops the body from being parsed.
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }

                // string() reads the whole body in one go, so it is called once and the text kept
                // in jsonStr for the view.
                jsonStr= response.body().string();
                // The anonymous TypeToken subclass keeps the generic arguments at run time, so
                // Gson can build the data field as AgendaResponseBean rather than a generic map.
                Type type = new TypeToken<ResponseBaseBean<AgendaResponseBean>>() {}.getType();
                // A malformed body throws here, before the post, so the view gets no callback for
                // it.
                createAgenda = gson.fromJson(jsonStr , type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inside the Runnable this resolves to the presenter's private no-argument
                        // createAgenda, which reads createAgenda and jsonStr as they are when it
                        // runs.
                        createAgenda();
                    }
                });
            }
        };
        mAgendaModel.createAgenda(requestUrl, agendaRst, CreateAgenda);
    }

    /**
     * Same flow as crateAgenda, reporting through the view's modifyAgenda and keeping its parsed
     * reply in modifyAgenda.
     */
    public void modifyAgenda(String requestUrl,AgendaRequestBean agendaRst){
        Callback ModifyAgenda= new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.modifyAgenda("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }

                jsonStr= response.body().string();
                Type type = new TypeToken<ResponseBaseBean<AgendaResponseBean>>() {}.getType();
                modifyAgenda = gson.fromJson(jsonStr , type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modifyAgenda();
                    }
                });
            }
        };

        mAgendaModel.modifyAgenda(requestUrl,agendaRst,ModifyAgenda);
    }

    /**
     * Sends no request bean, only the URL; the reply is parsed as a single AgendaResponseBean into
     * searchAgenda.
     */
    public void searchAgendaById(String requestUrl ){
        Callback SearchAgenda= new Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.searchAgendaById("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }

                jsonStr= response.body().string();
                Type type = new TypeToken<ResponseBaseBean<AgendaResponseBean>>() {}.getType();

                searchAgenda = gson.fromJson(jsonStr, type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAgendaById();
                    }
                });
            }
        };

        mAgendaModel.searchAgendaById(requestUrl,SearchAgenda);

    }

    /**
     * Unlike the other requests here, the reply is parsed as ResponseListBaseBean<Integer>, and
     * parse errors are caught and turned into the failure callback instead of escaping onResponse.
     */
    public void searchAgendaByTime(String requestUrl){
        Callback SearchAgendaByTime= new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.searchAgendaByTime("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
                jsonStr = response.body().string();
                // Gson hands an illegal state on as a JsonSyntaxException; either is reported and
                // the view is told of the failure.
                try {
                    Type type = new TypeToken<ResponseListBaseBean<Integer>>() {
                    }.getType();
                    // Every successful body is logged at error level before parsing, whether or
                    // not it then parses.
                    Log.e("agendaPresenter jsonStr gson", jsonStr);

                    searchAgendaByTime = gson.fromJson(jsonStr, type);
                } catch (IllegalStateException | JsonSyntaxException e)
                {
                    // Both the exception and the body, prefixed with "agendaPresenter", go to the
                    // analytics error report before the view is told.
                    MobclickAgent.reportError(CustomerAppl.getInstance() , e);
                    MobclickAgent.reportError(CustomerAppl.getInstance() , "agendaPresenter"+jsonStr);
                    // IOException(e) takes the cause's toString as its message, so the view sees
                    // the Gson exception class and text. return keeps the success post from also
                    // running.
                    onFailure(response.request(), new IOException(e));
                    return;
                }
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       searchAgendaByTime();

                   }
               });

            }
        };


        mAgendaModel.searchAgendaByTime(requestUrl, SearchAgendaByTime);
    }

    /**
     * Both success and failure are reported through the view's searchAllAgendaByTime; the parsed
     * list goes into searchAgendaList.
     */
    public void searchAllAgenda(String requestUrl){
        Callback SearchAllAgenda = new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.searchAllAgendaByTime("", null, 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }

                jsonStr= response.body().string();
                Type type = new TypeToken<ResponseListBaseBean<AgendaResponseBean>>() {}.getType();
                searchAgendaList = gson.fromJson(jsonStr, type);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAllAgenda();
                    }
                });
            }
        };

        mAgendaModel.searchAllAgenda(requestUrl, SearchAllAgenda);
    }

    /**
     * The view's delete callback has no data argument. Failure sends an empty body, status 0 and
     * the message; success sends jsonStr with the status and message.
     */
    public void deleteAgendaById(String requestUrl){
        Callback DeleteAgenda= new Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAgendaView.deleteAgendaById("", 0, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }


                jsonStr= response.body().string();

                Type type = new TypeToken<ResponseBaseBean<AgendaResponseBean>>() {}.getType();
                // The reply is parsed with the single-agenda type even though only its status and
                // message are forwarded.
                deleteAgenda = gson.fromJson(jsonStr,type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteAgenda();
                    }
                });
            }
        };
        mAgendaModel.deleteAgendaById(requestUrl,DeleteAgenda);

    }

    /**
     * Runs on the main thread only via a posted Runnable and reads the shared fields at that
     * moment, not as they were when the post was made.
     */
    private void createAgenda(){
       mAgendaView.createAgenda(jsonStr, createAgenda.getData(), createAgenda.getStatus(), createAgenda.getMsg());
    }

    private void modifyAgenda(){
        mAgendaView.modifyAgenda(jsonStr, modifyAgenda.getData(), modifyAgenda.getStatus(), modifyAgenda.getMsg());
    };

    private void searchAgendaById(){
        mAgendaView.searchAgendaById(jsonStr, searchAgenda.getData(), searchAgenda.getStatus(), searchAgenda.getMsg());
    }

    /**
     * Reached only when parsing succeeded, because the catch path returns before the post.
     */
    private void searchAgendaByTime(){
        mAgendaView.searchAgendaByTime(jsonStr, searchAgendaByTime.getData(), searchAgendaByTime.getStatus(), searchAgendaByTime.getMsg());
    }

    private void searchAllAgenda () {
        mAgendaView.searchAllAgendaByTime(jsonStr, searchAgendaList.getData(), searchAgendaList.getStatus(), searchAgendaList.getMsg());
    }

    private void deleteAgenda(){
        mAgendaView.deleteAgendaById(jsonStr, deleteAgenda.getStatus(), deleteAgenda.getMsg());

    }

}

package com.gartenex.android.mvp.bean.response;

/**
 * Reply envelope {status, msg, data} with a single object as data.
 */
public class ResponseBaseBean<T> {

    /**
     * The envelope's status code, separate from any status field inside data.
     */
    private int status;

    private String msg;

    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

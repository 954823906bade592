package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Reply envelope {status, msg, data} with a list as data.
 */
public class ResponseListBaseBean<T> {

    private int status;

    private String msg;

    /**
     * A list, so use this envelope when data is a JSON array and ResponseBaseBean when it is an
     * object.
     */
    private List<T> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}

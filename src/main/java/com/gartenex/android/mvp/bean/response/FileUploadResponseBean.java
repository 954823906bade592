/*
 * Upload reply holding one url string, read through getUrl.
 */
package com.gartenex.android.mvp.bean.response;

public class FileUploadResponseBean {

    private String url;

    public String getUrl() {
        return url;
    }
}

package com.gartenex.android.mvp.bean.response;

/**
 * Login reply: validation id, doctor uid, access token and the doctor's verified flag.
 */
public class LoginVerifyResponseBean {

    private int id;

    private String uid;

    private String accessToken;

    /**
     * The doctor's verified flag, read through getStatus(), while DoctorDetailResponseBean uses
     * isStatus().
     */
    private boolean status;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean getStatus() {
        return status;
    }
}

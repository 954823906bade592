/*
 * Carries the phone, the new password and the captcha; DoctorModelImpl.modifyPassword sends it as
 * a PUT body built by OkHttpInstance.json.
 */
package com.gartenex.android.mvp.bean.request;

/**
 * Body for resetting a forgotten password.
 */
public class ModifyPasswordRequestBean {

    private String phone;

    private String password;

    private String captcha;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}

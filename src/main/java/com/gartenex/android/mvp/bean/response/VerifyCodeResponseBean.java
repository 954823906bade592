/*
 * Captcha reply; getCaptcha returns the code sent back by the server.
 */
package com.gartenex.android.mvp.bean.response;

public class VerifyCodeResponseBean {

    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}

/*
 * Holds one boxed Boolean, so the registration status can be true, false or null.
 */
package com.gartenex.android.mvp.bean.response;

public class RegisterStatusResponseBean {

    private Boolean isRegisted;

    public Boolean getIsRegisted() {
        return isRegisted;
    }

    public void setIsRegisted(Boolean isRegisted) {
        this.isRegisted = isRegisted;
    }
}

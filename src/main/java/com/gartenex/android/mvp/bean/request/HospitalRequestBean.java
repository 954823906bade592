/*
 * Name and address of a hospital, sent on its own to create or change one, and nested in
 * registration.
 */
package com.gartenex.android.mvp.bean.request;

public class HospitalRequestBean {

    private String hospitalName;

    private String address;

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

/*
 * Hospital as read back; its id is the only part HospitalModifyBean sends when the profile is
 * changed.
 */
package com.gartenex.android.mvp.bean.response;

public class HospitalResponseBean {

    private int id;

    private String hospitalName;

    private String address;

    public int getId() {
        return id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getAddress() {
        return address;
    }
}

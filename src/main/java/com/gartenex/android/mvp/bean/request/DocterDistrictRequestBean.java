/*
 * Holds a single int id, zero until set, through setid and getid.
 */
package com.gartenex.android.mvp.bean.request;

public class DocterDistrictRequestBean {

   private int id;

    public void setid(int id) {
        this.id = id;
    }

    public int getid() {
        return id;
    }
}

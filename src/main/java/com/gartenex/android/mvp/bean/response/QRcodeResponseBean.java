/*
 * QR code reply holding only a ticket string, read through getTicket.
 */
package com.gartenex.android.mvp.bean.response;

public class QRcodeResponseBean {

    private String ticket;

    public String getTicket() {
        return ticket;
    }
}

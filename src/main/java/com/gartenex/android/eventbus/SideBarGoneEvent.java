/*
 * Carries one message string, set once and read through getMsg.
 */
package com.gartenex.android.eventbus;

public class SideBarGoneEvent {
    private String mMsg;
    
    public SideBarGoneEvent(String msg) {
        mMsg = msg;
    }
    
    public String getMsg() {
        return mMsg;
    }
}

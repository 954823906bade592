/*
 * Pairs an arranged-day string with an int count, zero until set.
 */
package com.gartenex.android.mvp.bean.response;

public class AgendaArrangedTimeResponseBean {

    private String arrangedDay;
    private int count;

    /**
     * The ArrangedTime accessors read and write the arrangedDay field; there is no separate time
     * field.
     */
    public void setArrangedTime(String arrangedTime) {
        this.arrangedDay = arrangedTime;
    }
    public String getArrangedTime() {
        return arrangedDay;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }
}

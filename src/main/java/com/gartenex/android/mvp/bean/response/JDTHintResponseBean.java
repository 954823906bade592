package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Hint or association reply: the matching terms and their count.
 */
public class JDTHintResponseBean {

    public List<String> result;

    /**
     * The count is taken from the reply as sent; it is not derived from result.
     */
    public int num;

    public List<String> getResult() {
        return result;
    }

    public int getNum() {
        return num;
    }
}

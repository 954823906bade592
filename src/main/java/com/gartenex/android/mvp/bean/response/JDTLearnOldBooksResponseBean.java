package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Book or drug names, grouped in chunks.
 */
public class JDTLearnOldBooksResponseBean {

    /**
     * A list of chunks, each a list of names. Flatten it to get every name in order.
     */
    public List<List<String>> result;

    public List<List<String>> getResult() {
        return result;
    }
}

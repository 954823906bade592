package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * One page of jingfang entries.
 */
public class JDTDataResponseBean {

    /**
     * Entries arrive under the key objects, and the field name must match it.
     */
    public List<JDTDataBean> objects;

    public List<JDTDataBean> getObjects() {
        return objects;
    }
}

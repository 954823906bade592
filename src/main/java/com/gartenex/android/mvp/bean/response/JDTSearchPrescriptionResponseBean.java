package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * One page of prescriptions found by symptoms or drugs.
 */
public class JDTSearchPrescriptionResponseBean {

    /**
     * The same objects key as JDTDataResponseBean, but it holds prescriptions.
     */
    public List<JDTPrescriptionBean> objects;

    public List<JDTPrescriptionBean> getObjects() {
        return objects;
    }
}

package com.gartenex.android.mvp.bean.response;

/**
 * Has no fields; only the envelope status and msg of this reply are read.
 */
public class GetOneRelationByPidResponseBean {
}

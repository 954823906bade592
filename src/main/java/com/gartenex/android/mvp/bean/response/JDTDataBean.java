package com.gartenex.android.mvp.bean.response;

/**
 * One jingfang entry: its id and its name (the non-ASCII key 名称).
 */
public class JDTDataBean {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get名称() {
        return 名称;
    }

    public void set名称(String 名称) {
        this.名称 = 名称;
    }

    public String id;
    /**
     * The field name must stay 名称 so it matches the key in the reply.
     */
    public String 名称;
}

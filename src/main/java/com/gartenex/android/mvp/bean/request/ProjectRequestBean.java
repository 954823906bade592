package com.gartenex.android.mvp.bean.request;

/**
 * Body for changing a health project; messages carries the cancel reason.
 */
public class ProjectRequestBean {

    private String messages;

    /**
     * A primitive, so it is false unless setStatus(true) is called before sending.
     */
    private boolean status;

    private String projectType;

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
}

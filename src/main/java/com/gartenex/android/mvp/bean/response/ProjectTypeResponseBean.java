/*
 * Wraps a list of type strings behind getData and setData; the list is null until set.
 */
package com.gartenex.android.mvp.bean.response;

import java.util.List;

public class ProjectTypeResponseBean {

    private List<String> projectTypes;

    public void setData(List<String> data) {
        this.projectTypes = data;
    }
    public List<String> getData() {
        return projectTypes;
    }
}

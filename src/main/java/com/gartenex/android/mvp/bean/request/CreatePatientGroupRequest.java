package com.gartenex.android.mvp.bean.request;

import java.util.List;

/**
 * Body for adding patients to, or removing them from, the group with this name.
 */
public class CreatePatientGroupRequest {

    private String name;

    /**
     * PatientRelationModel sends this one body for both adding and removing patients; only the URL
     * tells the two apart.
     */
    private List<String> patientIds;

    public void setName(String name) {
        this.name = name;
    }

    public void setPatientIds(List<String> patientIds) {
        this.patientIds = patientIds;
    }
}

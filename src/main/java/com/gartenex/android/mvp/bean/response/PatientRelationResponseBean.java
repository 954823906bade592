package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Doctor-patient relation; id is the relation id, groupNames the groups the patient is in.
 */
public class PatientRelationResponseBean {

    /**
     * This is the relation id, not the patient id; use getPatient().getId() for the patient.
     */
    private int id;

    private boolean status;

    /**
     * The getter is isNew(), so the field name must stay isNew to match the reply key.
     */
    private boolean isNew;

    private List<String> groupNames;

    private PatientDetailResponseBean patient;

    public int getId() {
        return id;
    }

    public boolean getStatus() {
        return status;
    }

    public boolean isNew() {
        return isNew;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    public PatientDetailResponseBean getPatient() {
        return patient;
    }
}

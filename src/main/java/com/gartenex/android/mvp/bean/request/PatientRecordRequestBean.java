/*
 * Request holder for a patient record: a diagnose timestamp, a list of image strings, a
 * description and a record type, each behind a plain getter and setter.
 */
package com.gartenex.android.mvp.bean.request;

import java.util.ArrayList;
import java.util.List;

public class PatientRecordRequestBean {

    private long diagnoseTimestamp;
    /**
     * Starts as an empty ArrayList; getRecordImgs() returns this same list, so adding to it
     * changes the bean, and after setRecordImgs(null) the getter returns null.
     */
    private List<String> recordImgs = new ArrayList<String>();
    private String description;
    private String medicalRecordType;

    public long getDiagnoseTimestamp() {
        return diagnoseTimestamp;
    }

    public void setDiagnoseTimestamp(long diagnoseTimestamp) {
        this.diagnoseTimestamp = diagnoseTimestamp;
    }

    public List<String> getRecordImgs() {
        return recordImgs;
    }

    public void setRecordImgs(List<String> recordImgs) {
        this.recordImgs = recordImgs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMedicalRecordType() {
        return medicalRecordType;
    }

    public void setMedicalRecordType(String medicalRecordType) {
        this.medicalRecordType = medicalRecordType;
    }

}

/*
 * Read-only medical record: type, description, images, two times, and who created it. It has only
 * getters, so a change is made through PatientRecordModel and then reloaded rather than set here.
 */
package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * One medical record; timestamps are in seconds.
 */
public class PatientRecordResponseBean {

    private int id;

    private String medicalRecordType;

    private String description;

    /**
     * Null until the reply fills it, so guard before iterating.
     */
    private List<String> recordImgs;

    /**
     * Both timestamps are in seconds, so two records 86400 apart are one day apart.
     */
    private long diagnoseTimestamp;

    private long updatedTimestamp;

    private String creatorId;

    private String creatorName;

    /**
     * Together with creatorId and creatorName, this describes the record's creator and their role.
     */
    private String creatorRoleType;

    public int getId() {
        return id;
    }

    public String getMedicalRecordType() {
        return medicalRecordType;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getRecordImgs() {
        return recordImgs;
    }

    public long getDiagnoseTimestamp() {
        return diagnoseTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorRoleType() {
        return creatorRoleType;
    }
}

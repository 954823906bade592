/*
 * Response holder for a scheduled project entry that links a doctor bean and a patient bean with a
 * date, a lead time in minutes, a type string, a status flag, and creation and update timestamps.
 * Both nested beans are created eagerly, so their getters return a non-null object unless a setter
 * replaces it with null. The timestamps and the flag are primitives, so unset values read as zero
 * or false, never null.
 */
package com.gartenex.android.mvp.bean.response;

public class ProjectResponseBean {

    private DoctorDetailResponseBean doctor = new DoctorDetailResponseBean();

    private PatientDetailResponseBean patient = new PatientDetailResponseBean();

    private long dateTimestamp;

    private int id;

    /**
     * Plain int minute count, zero by default; nothing here enforces a range.
     */
    private int minutesInAdvance;

    private String projectType;

    private boolean status;

    private long createdTimestamp;

    private long updatedTimestamp;

    public DoctorDetailResponseBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorDetailResponseBean doctor) {
        this.doctor = doctor;
    }

    public PatientDetailResponseBean getPatient() {
        return patient;
    }

    public void setPatient(PatientDetailResponseBean patient) {
        this.patient = patient;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(int dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMinutesInAdvance() {
        return minutesInAdvance;
    }

    public void setMinutesInAdvance(int minutesInAdvance) {
        this.minutesInAdvance = minutesInAdvance;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }
}

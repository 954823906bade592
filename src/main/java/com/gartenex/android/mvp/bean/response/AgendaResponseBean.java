/*
 * Response holder for one agenda entry: the scheduled date, details, doctor and patient beans,
 * reminder flags, repeat type, status, and creation and update timestamps, each behind a plain
 * getter and setter. Neither nested bean is pre-created, so getDoctor() and getPatient() return
 * null until they are set.
 */
package com.gartenex.android.mvp.bean.response;

public class AgendaResponseBean {

    /**
     * Primitive int, so it reads as zero when never set.
     */
    private int preTimeAmount;

    /**
     * Boxed Long, as are the other two timestamps, so a null is possible, and unboxing a null into
     * a long throws NullPointerException.
     */
    private Long dateTimestamp;

    private String detailedInformation;

    private DoctorDetailResponseBean doctor;

    private PatientDetailResponseBean patient;

    private int id;

    /**
     * Boxed Boolean flags, along with status, stay null when unset, so callers must test for null
     * before unboxing them into boolean.
     */
    private Boolean remindDoctor;

    private Boolean remindPatient;

    private String repeatType;

    private Boolean status;

    private Long createdTimestamp;

    private Long updatedTimestamp;

    public int getPreTimeAmount() {
        return preTimeAmount;
    }

    public void setPreTimeAmount(int preTimeAmount) {
        this.preTimeAmount = preTimeAmount;
    }

    public Long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(Long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public String getDetailedInformation() {
        return detailedInformation;
    }

    public void setDetailedInformation(String detailedInformation) {
        this.detailedInformation = detailedInformation;
    }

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean getRemindDoctor() {
        return remindDoctor;
    }

    public void setRemindDoctor(Boolean remindDoctor) {
        this.remindDoctor = remindDoctor;
    }

    public Boolean getRemindPatient() {
        return remindPatient;
    }

    public void setRemindPatient(Boolean remindPatient) {
        this.remindPatient = remindPatient;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public Long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(Long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, so the doctor and patient beans appear through their
        // own toString and a null field prints as the text null.
        return "AgendaResponseBean [dateTimestamp=" + dateTimestamp
                + ", detailedInformation=" + detailedInformation + ", doctor="
                + doctor + ", patient=" + patient
                + ", id=" + id + ", remindDoctor=" + remindDoctor
                + ", remindPatient=" + remindPatient + ", repeatType="
                + repeatType + ", status=" + status + ", createdTimestamp="
                + createdTimestamp + ", updatedTimestamp=" + updatedTimestamp
                + "]";
    }

}

/*
 * Mutable request holder for one agenda entry, filled through setters and read back through
 * getters, with no validation anywhere. The nested patient holder is created eagerly, so a caller
 * can set its id through getPatient() without building a holder first.
 */
package com.gartenex.android.mvp.bean.request;

public class AgendaRequestBean {

    private int preTimeAmount;

    /**
     * Starts as an empty holder, not null; getPatient() returns null only after setPatient(null).
     */
    private PatientInBean patient = new PatientInBean();

    /**
     * Boxed Long, so it stays null until set, and unboxing that null into a long throws
     * NullPointerException.
     */
    private Long dateTimestamp;

    private String detailedInformation;

    /**
     * Boxed Boolean reminder flags keep an unset value as null, apart from false.
     */
    private Boolean remindDoctor;

    private Boolean remindPatient;

    private String repeatType;

    public int getPreTimeAmount() {
        return preTimeAmount;
    }

    public void setPreTimeAmount(int preTimeAmount) {
        this.preTimeAmount = preTimeAmount;
    }

    public PatientInBean getPatient() {
        return patient;
    }

    public void setPatient(PatientInBean patient) {
        this.patient = patient;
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

    @Override
    public String toString() {
        return "AgendaRequestBean [patient=" + patient + ", dateTimestamp="
                + dateTimestamp + ", detailedInformation=" + detailedInformation
                + ", remindDoctor=" + remindDoctor + ", remindPatient="
                + remindPatient + ", repeatType=" + repeatType + "]";
    }


    /**
     * Static nested class, so it can be built without an enclosing AgendaRequestBean; its only
     * state is a String id, null until set.
     */
    public static class PatientInBean{
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String id;
    }

}

/*
 * Pairs a record type string with an int count, which is zero until set; each has a plain getter
 * and setter.
 */
package com.gartenex.android.mvp.bean.response;

public class RecordCountInfoResponseBean {

    private int count;

    private String medicalRecordType;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMedicalRecordType() {
        return medicalRecordType;
    }

    public void setMedicalRecordType(String medicalRecordType) {
        this.medicalRecordType = medicalRecordType;
    }
}

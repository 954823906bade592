/*
 * Collects the new doctor's phone, password, name, gender and avatar URL, plus two nested beans.
 * Every field has only a setter, so callers fill a fresh bean and hand it to
 * RegisterModel.register.
 */
package com.gartenex.android.mvp.bean.request;

/**
 * Body for registering a doctor, with the new hospital and the district nested.
 */
public class RegisterRequestBean {

    private String phone;

    private String password;

    private String realName;

    private String gender;

    private String faviconUrl;

    private HospitalRequestBean hospital;

    /**
     * Holds a whole DocterDistrictRequestBean object rather than a plain value, so the district
     * travels nested in the body the same way hospital does.
     */
    private DocterDistrictRequestBean doctorDistrictId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public void setHospital(HospitalRequestBean hospital) {
        this.hospital = hospital;
    }

    public void setDoctorDistrictId(DocterDistrictRequestBean doctorDistrictId) {
        this.doctorDistrictId = doctorDistrictId;
    }
}

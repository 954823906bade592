package com.gartenex.android.mvp.bean.response;

/**
 * Patient profile. The name key is realname (lower-case n), unlike the doctor's realName;
 * birthday is in seconds; status means the profile is complete.
 */
public class PatientDetailResponseBean {

    private String id;

    /**
     * Must stay realname in lower case to match the patient key; the doctor's key is realName.
     */
    private String realname;

    /**
     * In seconds; multiply by 1000 before using it as Java milliseconds.
     */
    private long birthday;

    private String gender;

    private String phone;

    private String faviconUrl;

    /**
     * Here status means the profile is complete, not that the patient is verified as a doctor's
     * status does.
     */
    private boolean status;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public boolean getStatus() {
        return status;
    }
}

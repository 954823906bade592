/*
 * Read-side doctor profile. Every field except desc has only a getter, so the profile is replaced
 * by reloading rather than edited in place, and changes go out through
 * DoctorDetailModifyRequestBean.
 */
package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Doctor profile; status is the verified flag.
 */
public class DoctorDetailResponseBean {

    private String phone;

    private String realName;

    private String gender;

    private String faviconUrl;

    private String desc;

    private boolean status;

    /**
     * Carries id, name and address, while a profile change sends the hospital back by id alone in
     * HospitalModifyBean.
     */
    private HospitalResponseBean hospital;

    /**
     * Not initialised here, unlike the request bean's busyDays, so it stays null unless the reply
     * fills it; check before iterating.
     */
    private List<DoctorBusyBean> busyDays;

    private List<String> projectTypes;

    public String getPhone() {
        return phone;
    }

    public String getRealName() {
        return realName;
    }

    public String getGender() {
        return gender;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The one setter, so desc is the only field a caller can change locally after the reply is
     * read.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isStatus() {
        return status;
    }

    public HospitalResponseBean getHospital() {
        return hospital;
    }

    public List<DoctorBusyBean> getBusyDays() {
        return busyDays;
    }

    public List<String> getProjectTypes() {
        return projectTypes;
    }

    /**
     * One busy slot: weekday (sunday..saturday) and daypart (morning/afternoon/evening).
     */
    public static class DoctorBusyBean {

        private String weekday;

        private String daypart;

        public String getWeekday() {
            return weekday;
        }

        public String getDaypart() {
            return daypart;
        }
    }
}

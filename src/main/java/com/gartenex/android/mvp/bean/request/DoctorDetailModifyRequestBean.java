package com.gartenex.android.mvp.bean.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Body for modifying the doctor's profile; the whole profile is sent each time.
 */
public class DoctorDetailModifyRequestBean {

    private String realName;

    private String gender;

    private String faviconUrl;

    private String desc;

    private String phone;

    private String password;

    private List<String> projectTypes;

    /**
     * The hospital is sent by id only, unlike registration, which nests a whole new
     * HospitalRequestBean.
     */
    private HospitalModifyBean hospital;

    /**
     * Starts as an empty list, because callers add to getBusyDays() on a fresh bean.
     */
    private List<DoctorBusyBean> busyDays = new ArrayList<DoctorBusyBean>();

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProjectTypes(List<String> projectTypes) {
        this.projectTypes = projectTypes;
    }

    public void setHospital(HospitalModifyBean hospital) {
        this.hospital = hospital;
    }

    /**
     * Returns the field itself, not a copy, so entries added to this list go into the body.
     */
    public List<DoctorBusyBean> getBusyDays() {
        return busyDays;
    }

    /**
     * Replacing the list drops anything already added through getBusyDays(). Passing null makes
     * later getBusyDays().add() calls throw.
     */
    public void setBusyDays(List<DoctorBusyBean> busyDays) {
        this.busyDays = busyDays;
    }

    /**
     * One busy slot: weekday (sunday..saturday) and daypart (morning/afternoon/evening).
     */
    public static class DoctorBusyBean {

        private String weekday;

        private String daypart;

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public void setDaypart(String daypart) {
            this.daypart = daypart;
        }
    }

    /**
     * The hospital is sent by id only.
     */
    public static class HospitalModifyBean {

        /**
         * A primitive int, so it stays 0 unless setId is called.
         */
        private int id;

        public void setId(int id) {
            this.id = id;
        }
    }
}

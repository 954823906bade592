/*
 * Read-side template: the same type and infos as TemplateRequestBean, plus the id. InfoBean
 * mirrors the request step with getters in place of setters.
 */
package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * Follow-up template: type is its name, infos its steps.
 */
public class TemplateResponseBean {

    private int id;

    private String type;

    private List<InfoBean> infos;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<InfoBean> getInfos() {
        return infos;
    }

    /**
     * One step; infoOrder is 1-based.
     */
    public static class InfoBean {

        /**
         * 1-based, so the first step has infoOrder 1 but sits at index 0 of infos.
         */
        private int infoOrder;

        private int amount;

        private String desc;

        private String period;

        public int getInfoOrder() {
            return infoOrder;
        }

        public int getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getPeriod() {
            return period;
        }
    }
}

package com.gartenex.android.mvp.bean.request;

import java.util.List;

/**
 * Body for creating or modifying a follow-up template: type is its name, infos its steps.
 */
public class TemplateRequestBean {

    private String type;

    /**
     * Each step has the same fields as TemplateResponseBean.InfoBean, so a fetched template can be
     * rebuilt step by step for a change.
     */
    private List<InfoBean> infos;

    public void setType(String type) {
        this.type = type;
    }

    public void setInfos(List<InfoBean> infos) {
        this.infos = infos;
    }

    /**
     * One step; infoOrder is 1-based.
     */
    public static class InfoBean {

        /**
         * 1-based, so a template with three steps carries 1, 2 and 3.
         */
        private int infoOrder;

        private int amount;

        private String desc;

        private String period;

        public void setInfoOrder(int infoOrder) {
            this.infoOrder = infoOrder;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setPeriod(String period) {
            this.period = period;
        }
    }
}

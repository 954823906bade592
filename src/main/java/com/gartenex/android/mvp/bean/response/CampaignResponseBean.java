/*
 * Read-only news item; with only getters, the fields can get values only from deserialising the
 * reply.
 */
package com.gartenex.android.mvp.bean.response;

/**
 * One news item; creativeText is URL-encoded HTML, publishTime is in seconds.
 */
public class CampaignResponseBean {

    private int id;

    private String title;

    /**
     * URL-decode this before rendering it as HTML.
     */
    private String creativeText;

    private String bannerImageURL;

    /**
     * Seconds, so multiply by 1000 for java.util.Date: 1500000000 becomes 1500000000000.
     */
    private long publishTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreativeText() {
        return creativeText;
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public long getPublishTime() {
        return publishTime;
    }
}

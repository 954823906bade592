/*
 * Note as read back, with the same comments and commentImgs as AddPrescriptionNoteRequstBean plus
 * its id and time.
 */
package com.gartenex.android.mvp.bean.response;

import java.util.List;

/**
 * One prescription note; comments is HTML, updatedTimestamp is in seconds.
 */
public class PrescriptionNoteResponseBean {

    private int id;

    private String comments;

    private List<String> commentImgs;

    private long updatedTimestamp;

    /**
     * Nested PrescriptionResponseBean, so each note arrives with its prescription attached.
     */
    private PrescriptionResponseBean prescription;

    public int getId() {
        return id;
    }

    public String getComments() {
        return comments;
    }

    public List<String> getCommentImgs() {
        return commentImgs;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public PrescriptionResponseBean getPrescription() {
        return prescription;
    }
}

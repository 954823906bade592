package com.gartenex.android.mvp.bean.request;

import java.util.List;

/**
 * Body for adding or modifying a prescription note; comments is HTML.
 */
public class AddPrescriptionNoteRequstBean {

    /**
     * The bean has setters and no getters; it is only written out as a request body.
     */
    private String comments;

    /**
     * These are the images sent with the HTML comments; PrescriptionNoteResponseBean returns the
     * same pair.
     */
    private List<String> commentImgs;

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCommentImgs(List<String> commentImgs) {
        this.commentImgs = commentImgs;
    }
}

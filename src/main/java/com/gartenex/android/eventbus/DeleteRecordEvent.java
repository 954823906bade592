/*
 * Carries a record id and a list position, both fixed at construction.
 */
package com.gartenex.android.eventbus;

public class DeleteRecordEvent {
    private int mRecordId;
    private int mPos;
    
    public DeleteRecordEvent(int recordId, int pos) {
        mRecordId = recordId;
        mPos = pos;
    }
    
    public int getRecordId() {
        return mRecordId;
    }
    
    public int getPos() {
        return mPos;
    }
}

/*
 * Carries a record's id, number and type. All three are set in the constructor and only read back
 * through getters.
 */
package com.gartenex.android.eventbus;

public class DeletedRecordEvent {
    private int mRecordId;
    private int mRecordNumber;
    private int mRecordType;
    
    public DeletedRecordEvent(int recordId, int recordNumber, int recordType) {
        mRecordId = recordId;
        mRecordNumber = recordNumber;
        mRecordType = recordType;
    }
    
    public int getRecordId() {
        return mRecordId;
    }
    
    public int getRecordNumber() {
        return mRecordNumber;
    }
    
    public int getRecordType() {
        return mRecordType;
    }
}

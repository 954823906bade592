/*
 * Carries a record type, set at construction and read through getRecordType.
 */
package com.gartenex.android.eventbus;

public class UpdateRecordEvent {
    
    private int mRecordType;
    
    public UpdateRecordEvent(int recordType) {
        mRecordType = recordType;
    }
    
    public int getRecordType() {
        return mRecordType;
    }
}

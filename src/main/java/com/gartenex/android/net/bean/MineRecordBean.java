package com.gartenex.android.net.bean;

/**
 * One cell of the template grid; recordName is the template type.
 */
public class MineRecordBean {
	/**
	 * Null until setRecordName is called, and getRecordName returns null until then.
	 */
	private String recordName;

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
}

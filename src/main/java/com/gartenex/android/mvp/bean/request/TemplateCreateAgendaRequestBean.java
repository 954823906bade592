package com.gartenex.android.mvp.bean.request;

/**
 * The patient the template's agenda entries are for, and the day they count from (seconds).
 */
public class TemplateCreateAgendaRequestBean {
	private String patientId;
	/**
	 * In seconds, not milliseconds. A clock value of 1500000000000 ms is sent as 1500000000.
	 */
	private long startTimestamp;

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
}

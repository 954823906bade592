package com.gartenex.android.net.bean;

import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One patient group: its name and the relations of the patients in it.
 */
public class GroupPatientBean {
	/**
	 * groupName is null until setGroupName is called.
	 */
	private String groupName;
	/**
	 * Starts as an empty list, because callers add to getPatientRlList() directly.
	 */
	private List<PatientRelationResponseBean> patientRlList = new ArrayList<PatientRelationResponseBean>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<PatientRelationResponseBean> getPatientRlList() {
		return patientRlList;
	}

	/**
	 * Passing null replaces the starting empty list, so later getPatientRlList().add calls would
	 * throw.
	 */
	public void setPatientRlList(List<PatientRelationResponseBean> patientRlList) {
		this.patientRlList = patientRlList;
	}
}

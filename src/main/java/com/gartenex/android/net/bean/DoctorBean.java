/*
 * Doctor record extending PersonBean with a list of project-type strings, held in ownProjectType
 * behind the projectTypeList accessors.
 */
package com.gartenex.android.net.bean;

import java.util.List;

public class DoctorBean extends PersonBean{
	private List<String> ownProjectType;

	public void setProjectTypeList(List<String> ownProjectType) {
		this.ownProjectType = ownProjectType;
	}

	public List<String> getProjectTypeList() {
		return ownProjectType;
	}
}

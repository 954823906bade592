package com.gartenex.android.bean;

/**
 * One row of the prescription detail list: a field name and its text.
 */
public class JDTPrescriptionMostDetailBean {
	/**
	 * Plain holder; the adapter strips HTML from content but not from name.
	 */
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

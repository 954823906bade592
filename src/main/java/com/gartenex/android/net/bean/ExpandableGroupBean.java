/*
 * Holds a single name string, which is null until setName sets it.
 */
package com.gartenex.android.net.bean;

public class ExpandableGroupBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds one name string, which stays null until setName is called.
 */
package com.gartenex.android.net.bean;

public class ExpandableChildBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package com.gartenex.android.net.bean;

/**
 * One health project row for the deprecated adapters: head image url, patient name, content,
 * date and time text.
 */
public class HealthProjectBean {
	/**
	 * There are no setters, so only reflection, such as a JSON parser, fills these fields.
	 * Otherwise every getter returns null.
	 */
	private String url;
	private String name;
	private String content;
	private String date;
	private String time;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}

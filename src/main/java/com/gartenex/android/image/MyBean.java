/*
 * Plain holder of public fields with no methods; code reads and writes the fields directly.
 */
package com.gartenex.android.image;

public class MyBean {

	public String  name ;
	public int id;
	public String content;
	public String avator;
	public String time;
	public String[] urls;
}

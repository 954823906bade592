/*
 * Doctor record persisted through ORMLite, with one table column per annotated public field and
 * the string id as key. It is Serializable, so the same object can also be written out as a whole.
 */
package com.gartenex.android.ormlite.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class OrmDoctorBean implements Serializable{

	/**
	 * Primary key column: create fails on a duplicate id, and ORMLite's update and delete find the
	 * row by this value.
	 */
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String name;
	@DatabaseField
	public String hospital;
	@DatabaseField
	public String address;
	@DatabaseField
	public String phone;//手机号码
	@DatabaseField
	public int district;//地区
	@DatabaseField
	public String gender;//性别
	@DatabaseField
	public int age;//年龄
	@DatabaseField
	public String faviconUrl;//头像URL地址
	@DatabaseField
	public String desc;//介绍
	@DatabaseField
	public String qrCodeLocalPath;//保存二维码的本地路径
	@DatabaseField
	public String qrCodeUrl;//二维码的Url地址
	@DatabaseField
	public boolean status ; //是否被认证
	@DatabaseField
	public String localPicPath; //保存图片的本地路径
	@DatabaseField
	public String busyDayJson ; //忙碌的日子
}

/*
 * A plain mutable holder with no logic: each field is read and written through its own accessor
 * and nothing checks values, so utype and the flags mean only what callers put in them. Unset
 * strings stay null, relationId stays 0 and every flag stays false.
 */
package com.gartenex.android.net.bean;

/**
 * One row of the patient list: a patient (or a fixed tile) with its pinyin sort letter and
 * initials (suoxie). utype "1" is a member, "7" the add tile, "8" the delete tile.
 */
public class PersonBean {
	private String userId;
	/**
	 * relationId is an int, so an unset relation reads as 0 rather than null, unlike the String
	 * ids.
	 */
	private int relationId;
	private String name;
	/**
	 * suoxie and sortLetters are stored exactly as given, and this class does no pinyin
	 * conversion.
	 */
	private String suoxie;
	private String sortLetters;
	/**
	 * Its getter is getStatus rather than isStatus, unlike the getters of the other boolean
	 * fields.
	 */
	private boolean status;
	private String head;
	/**
	 * age is a String, so no numeric range is enforced.
	 */
	private String age;
	private String phone;
	private String gender;
	/**
	 * newAdd, addingGroupFlag, chooseFlag and deletingFlag are independent booleans, and nothing
	 * here keeps them mutually exclusive.
	 */
	private boolean newAdd;
	private boolean addingGroupFlag;
	private boolean chooseFlag;
	private String utype;
	private boolean deletingFlag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuoxie() {
		return suoxie;
	}

	public void setSuoxie(String suoxie) {
		this.suoxie = suoxie;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isNewAdd() {
		return newAdd;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}

	public boolean isAddingGroupFlag() {
		return addingGroupFlag;
	}

	public void setAddingGroupFlag(boolean addingGroupFlag) {
		this.addingGroupFlag = addingGroupFlag;
	}

	public boolean isChooseFlag() {
		return chooseFlag;
	}

	public void setChooseFlag(boolean chooseFlag) {
		this.chooseFlag = chooseFlag;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	public boolean isDeletingFlag() {
		return deletingFlag;
	}

	public void setDeletingFlag(boolean deletingFlag) {
		this.deletingFlag = deletingFlag;
	}
}

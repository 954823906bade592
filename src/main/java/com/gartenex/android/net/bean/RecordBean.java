/*
 * Plain data holder for one record display entry: a description, a period, an order number and an
 * amount, plus flags for whether it may be deleted or edited. The numbers default to 0 and the
 * flags to false until set.
 */
package com.gartenex.android.net.bean;

public class RecordBean {
	private boolean canDelete;
	private String desc;
	private String period;
	private int infoOrder;
	private int amount;
	public boolean isCanDelete() {
		return canDelete;
	}
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public int getInfoOrder() {
		return infoOrder;
	}
	public void setInfoOrder(int infoOrder) {
		this.infoOrder = infoOrder;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * canEdit is declared after the other accessors but is an ordinary field like the rest.
	 */
	private boolean canEdit;

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

}

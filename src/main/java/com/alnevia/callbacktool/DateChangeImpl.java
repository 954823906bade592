/*
 * Callback that receives a changed date as a long plus its day, month and year.
 */
package com.alnevia.callbacktool;

/**
 * 日期滚动选择监听器
 */
public interface DateChangeImpl {
	public void onDateChanged(long dateTime, int days, int months, int years);
}

package com.gartenex.android.view;

/**
 * View中可以采集到数据的声明接口
 * 
 * @param <T> 数据集的类
 */
public interface ViewBase<T> {

	/**
	 * 调用此方法将View中的应该被提交的数据交出接收者
	 * 
	 * @param sign
	 *            我是谁的标识，可以直接用View的Tag;
	 * 
	 */
	public void getTData(String sign, T userId, int caseId, String text);

}

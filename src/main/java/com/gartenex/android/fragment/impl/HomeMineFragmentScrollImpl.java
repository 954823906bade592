/*
 * Callback contract for reacting to changes in a scroll view's top offset.
 */
package com.gartenex.android.fragment.impl;

public interface HomeMineFragmentScrollImpl {
	/**
	 * 监听ScrollView滑动，改变实现界面状态
	 * @param scrllViewTopHeight
	 */
    public void ScrollChangedTo(int scrllViewTopHeight);
}

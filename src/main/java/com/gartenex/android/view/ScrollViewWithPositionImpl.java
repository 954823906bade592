/*
 * Callback interface that receives the new and old scroll positions from a ScrollViewWithPosition.
 */
package com.gartenex.android.view;

/**
 * 传递滚动位置的接口
 */
public interface ScrollViewWithPositionImpl {
	public void onScrollChanged(ScrollViewWithPosition scrollView, int x, int y, int oldx, int oldy);
}

/*
 * Receives the dialog's confirmed id and names, and whether it was cancelled.
 */
package com.alnevia.wheelview;

/**
 * WheelViewDialog监听器
 */
public interface onPositionSelectListener {
	void onPositionSelectAssure(int positionId,String Province,String City);
	void onPositionSelectCancel(boolean cancel);
}

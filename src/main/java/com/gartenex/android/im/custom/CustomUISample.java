/*
 * Chat-page UI settings that always hide the kit's built-in voice input view and the chat title
 * bar, for every conversation.
 */
package com.gartenex.android.im.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;

public class CustomUISample extends IMChattingPageUI {

	public CustomUISample(Pointcut pointcut) {
		super(pointcut);
	}
	@Override
	public boolean needHideVoiceView() {
		return true;
	}
	
	@Override
	public boolean needHideTitleView(Fragment fragment,
			YWConversation conversation) {
		return true;
	}
}

// Stand-in for the Alibaba IM SDK (not served by any registry): advice for what the chat page shows
// (CHATTING_FRAGMENT_UI_POINTCUT). The defaults hide nothing.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI extends BaseAdvice {

	public IMChattingPageUI(Pointcut pointcut) {
		super(pointcut);
	}

	public boolean needHideVoiceView() {
		return false;
	}

	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		return false;
	}
}

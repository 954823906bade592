// Stand-in for the Alibaba IM SDK (not served by any registry): advice for the conversation list
// (CONVERSATION_FRAGMENT_OPERATION_POINTCUT).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation extends BaseAdvice {

	public IMConversationListOperation(Pointcut pointcut) {
		super(pointcut);
	}

	/** True when the click was handled. */
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}
}

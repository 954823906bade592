// Stand-in for the Alibaba IM SDK (not served by any registry): advice for what the chat page does
// (CHATTING_FRAGMENT_OPERATION_POINTCUT). The defaults change nothing.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.List;

public class IMChattingPageOperateion extends BaseAdvice {

	public IMChattingPageOperateion(Pointcut pointcut) {
		super(pointcut);
	}

	/** Extra reply-bar buttons. */
	public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
		return new ArrayList<ReplyBarItem>();
	}

	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation) {
	}

	/** True when the click was handled. */
	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		return false;
	}

	/** The view shown for a custom message; null for the default text. */
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return null;
	}
}

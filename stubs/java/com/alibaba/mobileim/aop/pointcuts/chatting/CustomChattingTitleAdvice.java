// Stand-in for the Alibaba IM SDK (not served by any registry): advice for the chat page's title bar.
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomChattingTitleAdvice {

	boolean needHideTitleView(Fragment fragment, YWConversation conversation);

	View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation);
}

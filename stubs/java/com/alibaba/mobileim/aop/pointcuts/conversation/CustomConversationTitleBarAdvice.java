// Stand-in for the Alibaba IM SDK (not served by any registry): advice for the conversation list's title bar
// (CONVERSATION_FRAGMENT_POINTCUT).
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public interface CustomConversationTitleBarAdvice {

	boolean needHideTitleView(Fragment fragment);

	boolean needHideNullNetWarn(Fragment fragment);

	View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater);

	void setCustomTitleProgressBar(Fragment fragment, View titleView, boolean show);
}

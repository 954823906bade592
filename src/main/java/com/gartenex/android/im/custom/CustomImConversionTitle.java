/*
 * Conversation-list title advice that always hides the kit's title bar and returns no custom title
 * views, while leaving the no-network warning shown.
 */
package com.gartenex.android.im.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.conversation.YWConversation;

public class CustomImConversionTitle  extends BaseAdvice implements CustomConversationTitleBarAdvice{

	public CustomImConversionTitle(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean needHideTitleView(Fragment fragment) {
		return true;
	}

	@Override
	public boolean needHideNullNetWarn(Fragment fragment) {
		// false keeps the no-network warning visible even though the title bar is hidden.
		return false;
	}

	public View getCustomTitleView(Fragment fragment, Context arg1,
			LayoutInflater arg2, YWConversation arg3) {
		return null;
	}

	@Override
	public View getCustomConversationListTitle(Fragment fragment, Context arg1,
			LayoutInflater arg2) {
		return null;
	}

	@Override
	public void setCustomTitleProgressBar(Fragment arg0, View arg1, boolean arg2) {
	}
}

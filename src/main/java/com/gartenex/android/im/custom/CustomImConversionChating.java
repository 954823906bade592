/*
 * Chat-page title advice that hides the kit's title bar for every conversation and returns no
 * custom title view in its place.
 */
package com.gartenex.android.im.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.conversation.YWConversation;

public class CustomImConversionChating extends BaseAdvice implements CustomChattingTitleAdvice{
	
	public CustomImConversionChating(Pointcut pointcut) {
		super(pointcut);
	}
	
	@Override
	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		return true;
	}

	@Override
	public View getCustomTitleView(Fragment fragment, Context arg1,
			LayoutInflater arg2, YWConversation arg3) {
		return null;
	}
}

// Stand-in for the Alibaba IM SDK (not served by any registry): the IM of one account. Login accepts any
// user id and token; the chat page and the conversation list are plain support-v4 fragments built in code.
package com.alibaba.mobileim;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMKit {

	private final String userId;
	private final String appKey;
	private final YWIMCore imCore = new YWIMCore();
	private boolean enableNotification = true;

	private final IYWLoginService loginService = new IYWLoginService() {

		@Override
		public void login(YWLoginParam param, IWxCallback callback) {
			callback.onSuccess();
		}

		@Override
		public void logout(IWxCallback callback) {
			callback.onSuccess();
		}
	};

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	public YWIMCore getIMCore() {
		return imCore;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	public IYWConversationService getConversationService() {
		return imCore.getConversationService();
	}

	public void setEnableNotification(boolean enable) {
		enableNotification = enable;
	}

	/** The chat page with the user targetId; its conversation exists from this call on. */
	public Fragment getChattingFragment(String targetId) {
		getConversationService().getOrCreateP2PConversation(targetId);
		return ChattingFragment.newInstance(userId, targetId);
	}

	/** The list of this account's conversations. */
	public Fragment getConversationListFragment() {
		return ConversationListFragment.newInstance(userId);
	}
}

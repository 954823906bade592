// Stand-in for the Alibaba IM SDK (not served by any registry): the in-memory conversation service of
// one account. Conversations are made when a chat page is opened (YWIMKit.getChattingFragment).
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversationManager implements IYWConversationService {

	private final List<YWConversation> conversations = new ArrayList<YWConversation>();
	private IYWMessageLifeCycleListener messageLifeCycleListener;

	@Override
	public synchronized List<YWConversation> getConversationList() {
		return new ArrayList<YWConversation>(conversations);
	}

	@Override
	public synchronized YWConversation getConversation(String id) {
		for (YWConversation conversation : conversations) {
			if (conversation.getConversationId().equals(id) || conversation.getTargetId().equals(id)) {
				return conversation;
			}
		}
		return null;
	}

	@Override
	public synchronized void deleteConversation(YWConversation conversation) {
		conversations.remove(conversation);
	}

	@Override
	public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
		messageLifeCycleListener = listener;
	}

	IYWMessageLifeCycleListener getMessageLifeCycleListener() {
		return messageLifeCycleListener;
	}

	@Override
	public synchronized YWConversation getOrCreateP2PConversation(String userId) {
		YWConversation conversation = getConversation(YWConversation.P2P_ID_PREFIX + userId);
		if (conversation == null) {
			conversation = new YWConversation(this, userId);
			conversations.add(conversation);
		}
		return conversation;
	}
}

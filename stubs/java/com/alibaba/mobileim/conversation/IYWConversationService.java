// Stand-in for the Alibaba IM SDK (not served by any registry): the conversations of one account,
// kept in memory (see YWConversationManager).
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWConversationService {

	/** A copy of the current list, never null. */
	List<YWConversation> getConversationList();

	/** By conversation id, or by the other user's id; null if there is none. */
	YWConversation getConversation(String id);

	void deleteConversation(YWConversation conversation);

	void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

	/** Stand-in only: the one-to-one conversation with userId, made if it does not exist yet. */
	YWConversation getOrCreateP2PConversation(String userId);
}

// Stand-in for the Alibaba IM SDK (not served by any registry): the IM core of one account, holding its
// connection listeners and its conversation service. There is no network, so the listeners are only kept.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.login.IYWConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {

	private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();
	private final IYWConversationService conversationService = new YWConversationManager();

	YWIMCore() {
	}

	public void addConnectionListener(IYWConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(IYWConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}
}

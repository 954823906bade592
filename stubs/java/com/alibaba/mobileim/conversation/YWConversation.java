// Stand-in for the Alibaba IM SDK (not served by any registry): a one-to-one conversation held in memory.
// Its id is an 8-character prefix + the other user's id (the app reads the id back with substring(8)).
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {

	/** 8 characters. */
	public static final String P2P_ID_PREFIX = "p2pchat_";

	private final String targetId;
	private final String conversationId;
	private final List<YWMessage> messages = new ArrayList<YWMessage>();
	private final List<Runnable> changeListeners = new ArrayList<Runnable>();
	private final YWMessageSender messageSender;
	private String latestContent;

	YWConversation(YWConversationManager manager, String targetId) {
		this.targetId = targetId;
		this.conversationId = P2P_ID_PREFIX + targetId;
		this.messageSender = new YWMessageSender(manager, this);
	}

	public String getConversationId() {
		return conversationId;
	}

	public YWConversationType getConversationType() {
		return YWConversationType.P2P;
	}

	/** The summary of the last message, null while there is none. */
	public String getLatestContent() {
		return latestContent;
	}

	public YWMessageSender getMessageSender() {
		return messageSender;
	}

	/** Stand-in only: the other user's id. */
	public String getTargetId() {
		return targetId;
	}

	/** Stand-in only: a copy of the messages, oldest first. */
	public synchronized List<YWMessage> getMessages() {
		return new ArrayList<YWMessage>(messages);
	}

	/** Stand-in only: listener run after a message was added. */
	public synchronized void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public synchronized void removeChangeListener(Runnable listener) {
		changeListeners.remove(listener);
	}

	void addMessage(YWMessage message) {
		List<Runnable> listeners;
		synchronized (this) {
			messages.add(message);
			latestContent = message.getMessageBody().getSummary();
			listeners = new ArrayList<Runnable>(changeListeners);
		}
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}

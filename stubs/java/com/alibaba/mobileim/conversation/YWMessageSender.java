// Stand-in for the Alibaba IM SDK (not served by any registry): sends messages of one conversation.
// Sending appends the message to the conversation; nothing leaves the device.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {

	private final YWConversationManager manager;
	private final YWConversation conversation;

	YWMessageSender(YWConversationManager manager, YWConversation conversation) {
		this.manager = manager;
		this.conversation = conversation;
	}

	/** The timeout (seconds) is not used. The callback may be null. */
	public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
		IYWMessageLifeCycleListener listener = manager.getMessageLifeCycleListener();
		if (listener != null) {
			message = listener.onMessageLifeBeforeSend(conversation, message);
			if (message == null) {
				return;
			}
		}
		conversation.addMessage(message);
		if (listener != null) {
			listener.onMessageLifeFinishSend(message, YWMessageType.SendState.sent);
		}
		if (callback != null) {
			callback.onSuccess(message);
		}
	}
}

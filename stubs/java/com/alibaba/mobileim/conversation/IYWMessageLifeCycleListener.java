// Stand-in for the Alibaba IM SDK (not served by any registry): called before and after a message is sent.
package com.alibaba.mobileim.conversation;

public interface IYWMessageLifeCycleListener {

	/** Returns the message to send; null cancels the send. */
	YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

	void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState state);
}

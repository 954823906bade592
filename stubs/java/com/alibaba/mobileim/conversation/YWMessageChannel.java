// Stand-in for the Alibaba IM SDK (not served by any registry): makes messages to send.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createCustomMessage(YWCustomMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_CUSTOM, body);
	}

	/** Used by the stand-in chat page's send button. */
	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.content = text;
		body.summary = text;
		return new YWMessage(YWMessage.SUB_TYPE_TEXT, body);
	}
}

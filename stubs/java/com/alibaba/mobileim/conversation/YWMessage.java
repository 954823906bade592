// Stand-in for the Alibaba IM SDK (not served by any registry): one chat message, made by
// YWMessageChannel. Sub type 0 is text, 1 would be an image, CUSTOM a custom message.
package com.alibaba.mobileim.conversation;

public class YWMessage {

	static final int SUB_TYPE_TEXT = 0;
	static final int SUB_TYPE_CUSTOM = 17;

	private final int subType;
	private final YWMessageBody body;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public int getSubType() {
		return subType;
	}

	public String getContent() {
		return body.getContent();
	}

	/** Stand-in only: whether the message was made by createCustomMessage. */
	public boolean isCustomMessage() {
		return subType == SUB_TYPE_CUSTOM;
	}
}

// Stand-in for the Alibaba IM SDK (not served by any registry): the kind of a conversation.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P
}

// Stand-in for the Alibaba IM SDK (not served by any registry): message states. The stand-in reports
// "sent" when a message was added to its conversation; "received" (the peer got it) never happens here.
package com.alibaba.mobileim.conversation;

public class YWMessageType {

	public enum SendState {
		sent, received
	}
}

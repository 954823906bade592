// Stand-in for the Alibaba IM SDK (not served by any registry): the body of a message. For a text
// message the summary is the text itself.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {

	String content = "";
	String summary = "";

	YWMessageBody() {
	}

	public String getContent() {
		return content;
	}

	public String getSummary() {
		return summary;
	}
}

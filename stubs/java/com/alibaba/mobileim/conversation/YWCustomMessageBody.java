// Stand-in for the Alibaba IM SDK (not served by any registry): the body of a custom message, whose
// content and summary the app sets.
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {

	public YWCustomMessageBody() {
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}

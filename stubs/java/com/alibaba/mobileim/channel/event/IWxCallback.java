// Stand-in for the Alibaba IM SDK (not served by any registry): the result callback of login, logout and send.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}

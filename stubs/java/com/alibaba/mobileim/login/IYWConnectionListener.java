// Stand-in for the Alibaba IM SDK (not served by any registry): listener for the IM connection state.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

	void onReConnecting();

	void onReConnected();

	/** code -3 means this account was logged in elsewhere. */
	void onDisconnect(int code, String info);
}

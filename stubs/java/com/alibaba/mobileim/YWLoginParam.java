// Stand-in for the Alibaba IM SDK (not served by any registry): the user id and token of an IM login.
package com.alibaba.mobileim;

public class YWLoginParam {

	private final String userId;
	private final String token;

	private YWLoginParam(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public static YWLoginParam createLoginParam(String userId, String token) {
		return new YWLoginParam(userId, token);
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}

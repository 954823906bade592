package com.gartenex.android.net.bean.response;

/**
 * Legacy reply envelope {returnCode, errorInfo, data}; returnCode "SESSION_TIME_OUT" means the
 * session has expired.
 */
public class BaseResponse<T> {
	/**
	 * These fields are set only from parsed JSON. A reply that lacks a field leaves its getter
	 * returning null.
	 */
	private String returnCode;
	private String errorInfo;
	private T data;

	public String getReturnCode() {
		return returnCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public T getData() {
		return data;
	}
}

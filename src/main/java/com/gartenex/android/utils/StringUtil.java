package com.gartenex.android.utils;

public class StringUtil {

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isTrimBlank(String str) {
		// trim removes only characters up to U+0020; other Unicode spaces count as text.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotTrimBlank(String str) {
		return !isTrimBlank(str);
	}
}

package com.gartenex.android.mvp.view;

import java.util.List;

/**
 * Callback for book searches; list results are nested lists of strings, details a plain string.
 */
public interface JDTToolsView {

	/**
	 * 搜索古涵
	 */
	void searchOldBooks(String tag, List<List<String>> list);
	
	/**
	 * 搜索古涵详情
	 */
	void searchBookDetail(String tag, String str);
	
	/**
	 * 搜索本草
	 */
	void searchMedicalBooks(String tag, List<List<String>> list);
	
	/**
	 * 搜索本草详情
	 */
	void searchMedicalBookDetail(String tag, String str);
}

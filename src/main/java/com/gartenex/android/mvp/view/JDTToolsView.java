/*
 * Callback for book searches: the two list searches give rows as lists of strings, and the two
 * detail lookups give a single string; none carries a code.
 */
package com.gartenex.android.mvp.view;

import java.util.List;

public interface JDTToolsView {

	/**
	 * 搜索古涵
	 */
	void searchOldBooks(String json, List<List<String>> list);
	
	/**
	 * 搜索古涵详情
	 */
	void searchBookDetail(String json, String str);
	
	/**
	 * 搜索本草
	 */
	void searchMedicalBooks(String json, List<List<String>> list);
	
	/**
	 * 搜索本草详情
	 */
	void searchMedicalBookDetail(String json, String str);
}

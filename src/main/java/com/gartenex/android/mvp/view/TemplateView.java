/*
 * Callback for template requests. Create, edit and single fetch each receive one template bean,
 * and the two all-templates queries (general and manager) receive lists. Adding agenda to a
 * template receives its own result bean. Delete by id carries no bean, only reply text, code and
 * message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;

import java.util.List;

public interface TemplateView {
	
	/**
	 * 新增模板
	 */
	void createTem(String json, TemplateResponseBean bean, int code, String msg);
	
	/**
	 * 获取所有模板
	 */
	void searchAllTemp(String json, List<TemplateResponseBean> list, int code, String msg);
	
	/**
	 * 编辑模板
	 */
	void modifyTem(String json, TemplateResponseBean bean, int code, String msg);
	
	/**
	 * 获取模板
	 */
	void searchTemp(String json, TemplateResponseBean bean, int code, String msg);
	
	/**
	 * 为模板添加排期
	 */
	void templateAddAgenda(String json, TemplateCreateAgendaResponseBean bean, int code, String msg);
	
	/**
	 * 根据id删除模板
	 */
	void deleteTempById(String json, int code, String msg);

	/**
	 * 管理者获取模板
	 */
	void searchManagerAllTemp(String json, List<TemplateResponseBean> list, int code, String msg);
}

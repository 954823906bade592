package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.AgendaResponseBean;

import java.util.List;

/**
 * Callback interface for agenda requests; each method gets the raw reply text plus the result code
 * and message.
 */
public interface AgendaView {

	/**
	 * 新增排期
	 */
	void createAgenda(String json, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 根据id获取排期
	 */
	void searchAgendaById(String json, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 更改排期
	 */
	void modifyAgenda(String json, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 根据id删除排期
	 */
	void deleteAgendaById(String json, int code, String msg);

	/**
	 * 按医生获取时间
	 */
	void searchAgendaByTime(String json, List<Integer> list, int code, String msg);
	
	/**
	 * 根据时间/项目获取记录
	 */
	void searchAllAgendaByTime(String json, List<AgendaResponseBean> list, int code, String msg);
}

package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.AgendaResponseBean;

import java.util.List;

/**
 * Callback interface for agenda requests; each method gets the request tag plus the result code
 * and message, so one view can tell apart concurrent calls.
 */
public interface AgendaView {

	/**
	 * 新增排期
	 */
	void createAgenda(String tag, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 根据id获取排期
	 */
	void searchAgendaById(String tag, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 更改排期
	 */
	void modifyAgenda(String tag, AgendaResponseBean bean, int code, String msg);
	
	/**
	 * 根据id删除排期
	 */
	void deleteAgendaById(String tag, int code, String msg);

	/**
	 * 按医生获取时间
	 */
	void searchAgendaByTime(String tag, List<Integer> list, int code, String msg);
	
	/**
	 * 根据时间/项目获取记录
	 */
	void searchAllAgendaByTime(String tag, List<AgendaResponseBean> list, int code, String msg);
}

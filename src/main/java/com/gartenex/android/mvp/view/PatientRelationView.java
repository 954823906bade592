package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;

import java.util.List;

/**
 * Callback for patient relation and group requests; deleteOneRelation carries only the reply text and code,
 * while the group changes return the updated group list.
 */
public interface PatientRelationView {

	/**
	 * 组获取关系（按组id获取）
	 */
	void getOneRelation(String json, PatientRelationResponseBean bean, int code, String msg);
	
	/**
	 * 获取所有组的基本信息
	 */
	void getAllRelation(String json, List<PatientRelationResponseBean> list, int code, String msg);
	
	/**
	 * b端根据组Id删除一个组
	 */
	void deleteGroup(String json, List<PatientRelationResponseBean> list, int code, String msg);
	
	/**
	 * 从组中拿出某个病人
	 */
	void removePatientFromGroup(String json, List<PatientRelationResponseBean> list, int code, String msg);
	
	/**
	 * 建立医生患者对应关系b端用
	 */
	void createPatientGroup(String json, List<PatientRelationResponseBean> list, int code, String msg);
	
	/**
	 * b端删除病人
	 */
	void deleteOneRelation(String json, int code);
	
	/**
	 * 获取新患者列表
	 */
	void getNewPatientList(String json, List<PatientDetailResponseBean> list, int code, String msg);
	
	/**
	 * 获取患者关系
	 */
	void getOneRelationByPid(String json, GetOneRelationByPidResponseBean bean, int code, String msg);
}

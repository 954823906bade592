/*
 * Callback for project and project-type requests. Projects come back as a list from the
 * all-projects query or as one bean from lookup and update. Project types come back as one bean
 * holding a doctor's types, both when fetched and after update. All methods get reply text, code
 * and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;

import java.util.List;

public interface ProjectView {
	
		/**
		 * 获取所有的项目
		 */
		void searchAllProject(String json, List<ProjectResponseBean> list, int code, String msg);
		
		/**
		 * 获取某个项目详情
		 */
		void searchProjectById(String json, ProjectResponseBean bean, int code, String msg);
		
		/**
		 * 获取一个医生的所有项目类型
		 */
		void searchAllProjectType(String json, ProjectTypeResponseBean bean, int code, String msg);
		
		/**
		 * 更新一个医生的所有项目类型
		 */
		void updateProjectType(String json, ProjectTypeResponseBean bean, int code, String msg);
		
		/**
		 * 更新一个项目
		 */
		void modifyProjectById(String json, ProjectResponseBean bean, int code, String msg);
}

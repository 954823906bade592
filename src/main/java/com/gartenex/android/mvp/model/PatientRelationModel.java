/*
 * createPatientGroup and removePatientFromGroup share CreatePatientGroupRequest, a group name plus
 * patient ids. The other calls take only a URL, and replies arrive asynchronously in the callback.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.CreatePatientGroupRequest;
import com.squareup.okhttp.Callback;

/**
 * Doctor-patient relation and group requests.
 */
public interface PatientRelationModel {

	void getAllRelation(String url, Callback cb);

	void createPatientGroup(String url, CreatePatientGroupRequest bean, Callback cb);

	void removePatientFromGroup(String url, CreatePatientGroupRequest bean, Callback cb);

	void deleteGroup(String url, Callback cb);

	void getOneRelationByPid(String url, Callback cb);

	void deleteOneRelation(String url, Callback cb);
}

/*
 * Callback contract for a record delete: success with whether records remain and a position,
 * failure with a creator flag, or a no-doctor case.
 */
package com.gartenex.android.fragment.impl;

public interface PatientMedicalRecordFragmentDeleteEventImpl {
	/**
	 * 第一个参数表示是否还有记录
	 * @param hasRecord
	 * @param lastPos
	 */
	public void deleteSuccess(boolean hasRecord, int lastPos);
	public void deleteFailed(boolean notCreator);
	public void noDoctor(boolean relationEnded);
}

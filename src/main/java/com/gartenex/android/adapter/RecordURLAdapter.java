package com.gartenex.android.adapter;

/**
 * Only the type of an unused field in PatientMedicalRecordDetailActivity; nothing creates it.
 */
public class RecordURLAdapter {
}

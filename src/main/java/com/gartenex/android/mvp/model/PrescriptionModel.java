/*
 * Only the two note-writing methods take a body, both an AddPrescriptionNoteRequstBean; the rest
 * take only a URL. Implementers must keep the (url, cb, bean) order, which differs from the other
 * models.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.AddPrescriptionNoteRequstBean;
import com.squareup.okhttp.Callback;

/**
 * Prescription and prescription note requests; the callback comes before the bean here.
 */
public interface PrescriptionModel {

	void getAllPrescription(String url, Callback cb);

	void getPrescriptionById(String url, Callback cb);

	void addPrescriptionNote(String url, Callback cb, AddPrescriptionNoteRequstBean bean);

	void modifyPrescriptionNote(String url, Callback cb, AddPrescriptionNoteRequstBean bean);

	void getAllPrescriptionNotes(String url, Callback cb);

	void getAllPrescriptionNotesById(String url, Callback cb);

	void deletePrescriptionNote(String url, Callback cb);
}

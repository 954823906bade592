package com.gartenex.android.adapter;

import android.content.Context;

import com.gartenex.android.mvp.bean.response.AgendaResponseBean;

import java.util.List;

/**
 * Agenda list of one patient; the rows are those of AgendaListAdapter.
 */
public class PatientAgendaAdapter extends AgendaListAdapter {

	/**
	 * This class adds nothing; the list is handed to AgendaListAdapter, which builds the rows.
	 */
	public PatientAgendaAdapter(Context context, List<AgendaResponseBean> agendaList) {
		super(context, agendaList);
	}
}

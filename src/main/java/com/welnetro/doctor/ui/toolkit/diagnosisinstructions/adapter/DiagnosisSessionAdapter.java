/*
 * Adapts a list of DiagnosisSession items into single-TextView rows, with at most one row marked
 * as selected. Callers choose the highlighted row through setBePressed, which redraws the list,
 * and getView compares each position with that index. Each row is inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.DiagnosisSession;

import java.util.List;

public class DiagnosisSessionAdapter extends BaseAdapter {

	private Context context;
	private List<DiagnosisSession> diagnosisSessions;
	/**
	 * Index of the highlighted row. The value -1 matches no position, so no row is selected until
	 * setBePressed is called.
	 */
	private int bePressed = -1;

	public DiagnosisSessionAdapter(Context context,
			List<DiagnosisSession> diagnosisSessions) {
		this.context = context;
		this.diagnosisSessions = diagnosisSessions;
	}

	public int getBePressed() {
		return bePressed;
	}

	/**
	 * Storing the index alone does not change any visible row; notifyDataSetChanged makes getView
	 * run again so the highlight moves.
	 */
	public void setBePressed(int bePressed) {
		this.bePressed = bePressed;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return diagnosisSessions != null ? diagnosisSessions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null. Otherwise the position goes straight to List.get.
		return diagnosisSessions == null || diagnosisSessions.size() <= 0 ? null
				: diagnosisSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnosisSession diagnosisSession = diagnosisSessions.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.diagnosis_horizontal_listview_item, null);
			holder = new ViewHolder();
			holder.diagnosis = (TextView) convertView
					.findViewById(R.id.diagnosis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.diagnosis.setText(diagnosisSession.getName());

		// Selection is set in both branches because a recycled view still carries the selected
		// state of the row it showed last.
		if (bePressed == position) {
			holder.diagnosis.setSelected(true);
		} else {
			holder.diagnosis.setSelected(false);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView diagnosis;
	}
}

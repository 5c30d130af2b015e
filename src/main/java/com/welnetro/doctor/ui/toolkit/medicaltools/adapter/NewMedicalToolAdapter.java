/*
 * A list adapter over MedicalTool whose rows show only the tool's name. setMedicalToolList swaps
 * the backing list and refreshes the view.
 */
package com.welnetro.doctor.ui.toolkit.medicaltools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.medicaltools.bean.MedicalTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 医疗工具列表，每行显示工具名（布局 medical_tool_item）。
 */
public class NewMedicalToolAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MedicalTool> medicalTools;

	public NewMedicalToolAdapter(Context context, List<MedicalTool> medicalTools) {
		mInflater = LayoutInflater.from(context);
		// Null becomes an empty list so getCount never fails. A list that is passed in is kept by
		// reference, so outside edits show after the next notifyDataSetChanged.
		this.medicalTools = medicalTools == null ? new ArrayList<MedicalTool>() : medicalTools;
	}

	/** 换成新的列表并刷新；null 视为空列表 */
	public void setMedicalToolList(List<MedicalTool> medicalTools) {
		this.medicalTools = medicalTools == null ? new ArrayList<MedicalTool>() : medicalTools;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return medicalTools.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalTools.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the tools' own ids, not their positions.
		return medicalTools.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.medical_tool_item, parent, false);
			name = (TextView) convertView.findViewById(R.id.medical_tool_name);
			// The tag holds the name TextView, so a recycled row skips findViewById.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(medicalTools.get(position).getName());
		return convertView;
	}
}

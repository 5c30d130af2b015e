/*
 * Shows cancer names in TextView cells created in code and marks the preselected one through the
 * view's selected state. The selection is fixed at construction; setDate only swaps the list and
 * refreshes.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the cancer types; the one the caller passed in is drawn selected.
 */
public class CategoriesSelectAdapter extends BaseAdapter {

	private Context context;
	private Cancer selected;
	private List<Cancer> cancers = new ArrayList<Cancer>();

	public CategoriesSelectAdapter(Context context, Cancer selected) {
		this.context = context;
		this.selected = selected;
	}

	public void setDate(List<Cancer> cancers) {
		// Keeps the caller's list rather than copying it. null becomes an empty list, so getCount
		// is 0.
		this.cancers = cancers != null ? cancers : new ArrayList<Cancer>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cancers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		return position < cancers.size() ? cancers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 120));
		}
		Cancer c = cancers.get(position);
		tv.setText(c.getName());
		// Compared by id, not by reference, so a Cancer rebuilt from a Parcel still matches its
		// copy in the list. It is set on every bind so a recycled cell drops an old selection.
		tv.setSelected(selected != null && selected.getId() == c.getId());
		return tv;
	}
}

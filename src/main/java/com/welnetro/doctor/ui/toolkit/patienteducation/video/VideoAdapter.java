/*
 * Adapts a list of Video rows that may be null to a list view; a null list counts as empty, and
 * each row reuses the recycled view or makes a blank TextView.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The video list's rows. A Video carries no fields yet, so a row is an empty line.
 */
public class VideoAdapter extends BaseAdapter {

	private Context context;
	private List<Video> list;

	public VideoAdapter(Context context, List<Video> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must lie in 0..getCount()-1; the list is read directly.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new TextView(context);
	}
}

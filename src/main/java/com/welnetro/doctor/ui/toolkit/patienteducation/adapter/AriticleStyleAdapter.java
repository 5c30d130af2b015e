/*
 * A grid adapter that builds its cells in code, one centred single-line TextView for each word.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid adapter over plain words (the search history): one centred text per cell.
 */
public class AriticleStyleAdapter extends BaseAdapter {

	private Context context;
	private List<String> words;

	public AriticleStyleAdapter(Context context, List<String> words) {
		this.context = context;
		this.words = words;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are then never asked for a position.
		return words == null ? 0 : words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only TextViews are made here, so a recycled view can be cast back and reused.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			// A grid needs AbsListView layout params for its cells; the height of 100 is in
			// pixels.
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
		}
		tv.setText(words.get(position));
		return tv;
	}
}

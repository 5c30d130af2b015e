/*
 * An adapter that always reports one row and inflates the given layout once, then reuses
 * convertView, so a fixed view can sit in a list next to other adapters. getItem always returns
 * null. Subclasses that fill the row use getContext and getLayout.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 只有一行的Adapter，这一行就是给定的布局；和LinkAdapter一起把一个固定的View接进列表。
 * 子类可以重写getView填写内容。
 */
public class SingleItmAdapter extends BaseAdapter {

	private Context context;
	private int layout;

	public SingleItmAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public Context getContext() {
		return context;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		return convertView;
	}
}

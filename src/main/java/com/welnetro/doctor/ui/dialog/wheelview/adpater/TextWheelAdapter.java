/*
 * Supplies WheelView with one inflated row per string and notifies registered observers when the
 * list changes. The notice makes the wheel drop its cached rows and clamp its current item.
 */
package com.welnetro.doctor.ui.dialog.wheelview.adpater;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetro.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的文字适配器：每个条目一行文字（布局 dialog_adapter_date_year 的 tempValue）。
 */
public class TextWheelAdapter implements WheelViewAdapter {

	private LayoutInflater mInflater;
	private List<String> mItems = new ArrayList<String>();
	private List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

	public TextWheelAdapter(Context context, List<String> items) {
		mInflater = LayoutInflater.from(context);
		setItems(items);
	}

	/** 换一组文字，并通知滚轮重画 */
	public void setItems(List<String> items) {
		// The list is stored as passed, so later changes the caller makes to that list take effect
		// without a notification.
		mItems = items == null ? new ArrayList<String>() : items;
		// Iterating over a copy lets an observer register or unregister while it is being
		// notified.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
			observer.onChanged();
		}
	}

	public String getItemText(int index) {
		// An out-of-range index gives "". Row binding and the period dialog's result string depend
		// on this instead of an exception.
		if (index < 0 || index >= mItems.size()) {
			return "";
		}
		return mItems.get(index);
	}

	@Override
	public int getItemsCount() {
		return mItems.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_adapter_date_year, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tempValue);
		text.setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_adapter_date_year, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tempValue);
		// Blank text, so a reused row shows nothing in an empty slot.
		text.setText("");
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}
}

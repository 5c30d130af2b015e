/*
 * Lists income rows showing a patient name, an income amount prefixed with "+" and a time. The
 * list starts empty and is replaced or extended through setIncomeList, addIncomeList and clearAll,
 * each of which calls notifyDataSetChanged. After setIncomeList the adapter holds the caller's
 * list itself, so later appends land in that list.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.pay.bean.IncomeDetailsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类描述：收入结算adapter
 */
public class IncomeDetailsAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Starts as an empty ArrayList, and setIncomeList never stores null, so getItem and getView
	 * read it without a null check.
	 */
	private List<IncomeDetailsBean> incomeList;

	public IncomeDetailsAdapter(Context context) {
		mContext = context;
		incomeList = new ArrayList<IncomeDetailsBean>();
	}

	/**
	 * Unless the same list is passed again, the old list is cleared before the reference is swapped,
	 * so a list handed in by an earlier call is emptied; passing null leaves the current list empty.
	 */
	public void setIncomeList(List<IncomeDetailsBean> incomeList) {
		if (this.incomeList != incomeList) {
			this.incomeList.clear();
		}
		if (incomeList != null) {
			this.incomeList = incomeList;
		}
		notifyDataSetChanged();
	}
	
	public void clearAll() {
		incomeList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Adds to the held list, which after setIncomeList is the caller's own list; a null argument
	 * changes nothing and does not notify.
	 */
	public void addIncomeList(List<IncomeDetailsBean> incomeList) {
		if (incomeList != null) {
			this.incomeList.addAll(incomeList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return incomeList == null ? 0 : incomeList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Has no range check, so a position outside the list throws IndexOutOfBoundsException.
		return incomeList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The three views are looked up once per inflated row and kept in the holder, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_income_details, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.incomeVirtual = (TextView) convertView.findViewById(R.id.incomeVirtual);
			viewHolder.incomeTime = (TextView) convertView.findViewById(R.id.incomeTime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		IncomeDetailsBean incomeBean = incomeList.get(pos);
		viewHolder.nameText.setText(incomeBean.getPatientName());
		// The plus sign is joined as text, so an amount of 30 shows as "+30".
		viewHolder.incomeVirtual.setText("+" + incomeBean.getIncomeVirtual());
		viewHolder.incomeTime.setText(incomeBean.getIncomeTime());
		return convertView;
	}

	private class ViewHolder {
		TextView nameText;
		TextView incomeVirtual;
		TextView incomeTime;
	}
}

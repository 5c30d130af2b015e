/*
 * Lists each work group's name and earnings in rows reused through a ViewHolder. The value from
 * getEarnings goes through StringUtils.changeF2Y into the income_group_earnings string. The
 * adapter keeps a reference to whatever list setListData received, so later changes, including
 * clearAll, act on the caller's own list.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.pay.bean.BalanceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作组收入：每行一个工作组的名称和收入（分转元）。
 */
public class IncomeGroupAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 before any data is set.
	 */
	private List<BalanceInfo> mData = new ArrayList<BalanceInfo>();

	public IncomeGroupAdapter(Context context) {
		mContext = context;
	}

	/**
	 * null 视为空列表。
	 */
	public void setListData(List<BalanceInfo> listData) {
		mData = listData == null ? new ArrayList<BalanceInfo>() : listData;
		notifyDataSetChanged();
	}

	public void clearAll() {
		// When a list came through setListData, this also empties that same caller-owned list;
		// getCount is 0 afterwards.
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_income_group, parent, false);
			holder = new ViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.incomeGroupName);
			holder.earnings = (TextView) convertView.findViewById(R.id.incomeGroupEarnings);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BalanceInfo info = mData.get(position);
		holder.groupName.setText(info.getGroupName());
		holder.earnings.setText(mContext.getString(R.string.income_group_earnings, StringUtils.changeF2Y(info.getEarnings())));
		return convertView;
	}

	private static class ViewHolder {
		TextView groupName;
		TextView earnings;
	}
}

/*
 * Lists balance entries for withdrawal, each row with a group name, an amount and a checkbox.
 * Selections are kept in a map keyed by group id, apart from the row list, and getView reads that
 * map to set each checkbox. The caller marks rows through addSelectMap and removeSelectMap, then
 * reads the total with getSelectMoney and the request payload with getSelectJson.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.pay.bean.BalanceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * setListData stores the caller's list itself; addDataFirst and addDatas create a new list
	 * only when none is held, and otherwise write into the held one.
	 */
	private List<BalanceInfo> mData;
	/**
	 * Keyed by group id rather than by position, so a selection follows its entry when rows shift.
	 * setListData and clearAll leave it unchanged, and entries sharing a group id take a single
	 * slot.
	 */
	private Map<String, BalanceInfo> selectMap = new HashMap<String, BalanceInfo>();

	public WithdrawAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListData(List<BalanceInfo> listData) {
		mData = listData;
		notifyDataSetChanged();
	}

	public void addDataFirst(BalanceInfo details) {
		if (mData == null) {
			mData = new ArrayList<BalanceInfo>();
		}
		mData.add(0, details);
		notifyDataSetChanged();
	}

	public void addDatas(List<BalanceInfo> details) {
		if (mData == null) {
			mData = new ArrayList<BalanceInfo>();
		}
		mData.addAll(details);
		notifyDataSetChanged();
	}

	public void clearAll() {
		if (mData != null) {
			mData.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_withdraw, null);
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Records which row this recycled view is currently bound to.
		holder.position = position;
		BalanceInfo balance = (BalanceInfo) getItem(holder.position);
		holder.groupName.setText(balance.getGroupName());
		holder.moneyText.setText(mContext.getString(R.string.withdraw_group_money, StringUtils.changeF2Y(balance.getEarnings())));
		// Both branches set the checkbox because a recycled view would otherwise keep the previous
		// row's checked state.
		if (selectMap.containsKey(balance.getGroupId())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public int position;
		public TextView groupName;
		public TextView moneyText;
		public CheckBox checkBox;
	}

	/**
	 * Adds up the earnings of every selected entry as an int; for selections of 500 and 250 it
	 * returns 750, and 0 when nothing is selected.
	 */
	public int getSelectMoney() {
		int moneyFen = 0;
		Collection<BalanceInfo> c = selectMap.values();
		Iterator<BalanceInfo> it = c.iterator();
		while (it.hasNext()) {
			BalanceInfo balanceInfo = it.next();
			moneyFen += balanceInfo.getEarnings();
		}
		return moneyFen;
	}
	
	/**
	 * Builds a JSON array with one object per selected entry, holding balance and type, plus
	 * groupworkId only when type is 2. Entries come in HashMap iteration order, which is
	 * unspecified. On JSONException it logs the trace and returns an empty string.
	 */
	public String getSelectJson() {
		try {
			JSONArray jsonArray = new JSONArray();
			
			Collection<BalanceInfo> c = selectMap.values();
			Iterator<BalanceInfo> it = c.iterator();
			while (it.hasNext()) {
				BalanceInfo balanceInfo = it.next();
				int balance = balanceInfo.getEarnings();
				// Entries with zero earnings are left out, so selecting only such entries yields
				// an empty array.
				if (balance != 0) {
					JSONObject jobject = new JSONObject();
					jobject.put("balance", balance);
					int groupType = balanceInfo.getType();
					if (groupType == 2) {
						jobject.put("groupworkId", balanceInfo.getGroupId());
					}
					jobject.put("type", groupType);
					
					jsonArray.put(jobject);
				}
			}
			
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * Does nothing if the group id is already selected, so the first entry stored under that id is
	 * kept.
	 */
	public void addSelectMap(int position) {
		BalanceInfo balanceInfo = (BalanceInfo) getItem(position);
		String key = balanceInfo.getGroupId();
		if (!selectMap.containsKey(key)) {
			selectMap.put(key, balanceInfo);
		}
	}

	/**
	 * Removes by the group id of the item now at that position, so any other entry sharing that id
	 * is deselected as well.
	 */
	public void removeSelectMap(int position) {
		BalanceInfo balanceInfo = (BalanceInfo) getItem(position);
		String key = balanceInfo.getGroupId();
		if (selectMap.containsKey(key)) {
			selectMap.remove(key);
		}
	}
}

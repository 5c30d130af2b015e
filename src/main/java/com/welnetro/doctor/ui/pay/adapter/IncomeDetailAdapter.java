/*
 * Backs a list of revenue entries, each row showing a name, a time and an amount whose colour and
 * format depend on whether the entry is money in or out. Rows are grouped by month: a month header
 * appears on a row only when its month differs from the row above. The adapter keeps the caller's
 * list object itself rather than a copy, so setData, addData and clearAll all act on that shared
 * list.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.pay.bean.RevenueItem;

import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
	
	/**
	 * Holds the list object passed in by a constructor, setData or addData, not a copy; addData
	 * and clearAll change it in place, so the caller's list changes too.
	 */
	private List<RevenueItem> revenueList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private int colorAdd;
	private int colorMinus;

	public IncomeDetailAdapter(Context context) {
		init(context);
	}

	public IncomeDetailAdapter(Context context, List<RevenueItem> revenueList) {
		init(context);
		this.revenueList = revenueList;
	}
	
	/**
	 * Both constructors run this, so the inflater and the two amount colours are fetched once per
	 * adapter rather than once per row.
	 */
	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = mContext.getResources();
		colorAdd = resources.getColor(R.color.color_not_filled);
		colorMinus = resources.getColor(R.color.color_money_minus);
	}
	
	public void setData(List<RevenueItem> revenueList) {
		this.revenueList = revenueList;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list but does not call notifyDataSetChanged, so rows on screen stay until the
	 * next notify, for example from setData or addData.
	 */
	public void clearAll() {
		if (revenueList != null) {
			revenueList.clear();
		}
	}
	
	/**
	 * Appends into the held list when there is one; when there is none it adopts the passed list
	 * object itself.
	 */
	public void addData(List<RevenueItem> revenueList) {
		if (this.revenueList != null) {
			this.revenueList.addAll(revenueList);
		} else {
			this.revenueList = revenueList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return revenueList != null ? revenueList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or the position is past the end.
		return revenueList != null && revenueList.size() - 1 >= position ? revenueList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_income_detail, null);
			viewHolder = new ViewHolder();
			ViewAttacher.attach(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reads revenueList without a null check; getView runs only for positions below getCount,
		// and getCount is 0 while the list is null.
		RevenueItem revenueItem = (RevenueItem) revenueList.get(position);
		//时间
		if (position == 0) {
			// The first row always opens a month group, so its header is always shown.
			viewHolder.incomeDateLayout.setVisibility(View.VISIBLE);
			viewHolder.incomeDateText.setText(revenueItem.getMonthDate());
		} else if (position > 0) {
			//当前Item和其上一个Item的时间一样，就不显示这个时间
			if (StringUtils.isEquals(revenueItem.getMonthDate(), revenueList.get(position - 1).getMonthDate())) {
				// Both branches set visibility because recycled views keep their old state; for
				// months A, A, B, rows 0 and 2 show a header and row 1 hides it.
				viewHolder.incomeDateLayout.setVisibility(View.GONE);
			} else {
				viewHolder.incomeDateLayout.setVisibility(View.VISIBLE);
				viewHolder.incomeDateText.setText(revenueItem.getMonthDate());
			}
		}
		
		// An inout type of 1 gets the minus colour and the plain converted amount; any other
		// value, including 0, gets the add colour and is formatted through withdraw_add_money.
		if (1 == revenueItem.getInoutType()) {//支出
			viewHolder.moneyText.setTextColor(colorMinus);
			viewHolder.moneyText.setText(StringUtils.changeF2Y(revenueItem.getInoutValue()));
		} else {//收入
			viewHolder.moneyText.setTextColor(colorAdd);
			viewHolder.moneyText.setText(mContext.getString(R.string.withdraw_add_money
					, StringUtils.changeF2Y(revenueItem.getInoutValue())));
		}
		
		viewHolder.nameText.setText(revenueItem.getMsg());
		viewHolder.timeText.setText(revenueItem.getCtime());
		
		return convertView;
	}
	
	/**
	 * Nothing in this class assigns these fields; they are filled only by the ViewAttacher.attach
	 * call in getView.
	 */
	private class ViewHolder {
		private TextView nameText;
		private TextView moneyText;
		private TextView dateText;
		private TextView timeText;
		private LinearLayout incomeDateLayout;
		private TextView incomeDateText;
	}

}

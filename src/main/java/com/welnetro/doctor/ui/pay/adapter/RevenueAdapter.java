/*
 * Binds each bill entry to a row of patient name, source, date and amount, reusing row views
 * through a ViewHolder. Rows read only the bill-list fields of RevenueItem. An entry filled only
 * through the table setters therefore shows a blank name, date and amount value, with the personal
 * label as its source.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.pay.bean.RevenueItem;

import java.util.List;

/**
 * 月账单：每行一笔咨询收入（患者、工作组或个人、时间、金额）；保留调用方的列表。
 */
public class RevenueAdapter extends BaseAdapter {

	private Context context;
	private List<RevenueItem> items;

	public RevenueAdapter(Context context, List<RevenueItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_revenue, parent, false);
			holder = new ViewHolder();
			holder.patientName = (TextView) convertView.findViewById(R.id.revenuePatient);
			holder.source = (TextView) convertView.findViewById(R.id.revenueSource);
			holder.date = (TextView) convertView.findViewById(R.id.revenueDate);
			holder.amount = (TextView) convertView.findViewById(R.id.revenueAmount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RevenueItem item = items.get(position);
		holder.patientName.setText(item.getPatientName());
		// 有工作组名的是工作组咨询，否则是个人咨询
		String groupName = item.getGroupName();
		// For example, a groupName of null or "" shows the revenue_personal string, while a
		// groupName of "A" shows A itself.
		holder.source.setText(TextUtils.isEmpty(groupName) ? context.getString(R.string.revenue_personal) : groupName);
		holder.date.setText(item.getModifyDate());
		// currencyNum goes into revenue_amount as the stored string, without the
		// StringUtils.changeF2Y step the other pay adapters apply.
		holder.amount.setText(context.getString(R.string.revenue_amount, item.getCurrencyNum()));
		return convertView;
	}

	private static class ViewHolder {
		TextView patientName;
		TextView source;
		TextView date;
		TextView amount;
	}
}

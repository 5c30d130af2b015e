/*
 * Shows consultation prices as a single-choice list. Each row shows the price from getPriceRMB
 * passed through StringUtils.changeF2Y, an optional remark, and a CheckBox that is ticked only on
 * the row whose position equals selectedNum. The adapter has no click logic; the caller changes
 * the selection with setSelectedNum and then refreshes the list.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.pay.bean.ConsultPrice;

import java.util.List;

/**
 * 可选的咨询价格，单选；保留调用方的列表（调用方往里加数据后 notifyDataSetChanged）。
 */
public class ConsultPriceAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultPrice> prices;
	/** 选中的行，-1 表示未选 */
	private int selectedNum = -1;

	public ConsultPriceAdapter(Context context, List<ConsultPrice> prices) {
		this.context = context;
		this.prices = prices;
	}

	/**
	 * Only stores the position. Rows show the new tick after the caller calls
	 * notifyDataSetChanged, and -1 clears the choice.
	 */
	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
	}

	public int getSelectedNum() {
		return selectedNum;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return prices == null ? 0 : prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.consult_price_item, parent, false);
			holder = new ViewHolder();
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			holder.remarkText = (TextView) convertView.findViewById(R.id.remarkText);
			holder.priceCheck = (CheckBox) convertView.findViewById(R.id.priceCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConsultPrice price = prices.get(position);
		holder.priceText.setText(context.getString(R.string.consult_price_value, StringUtils.changeF2Y(price.getPriceRMB())));
		String remark = price.getRemark();
		holder.remarkText.setText(remark);
		// Visibility is set on every bind, because a recycled row may still be hidden or shown
		// from its previous remark.
		holder.remarkText.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
		// Set on every bind, so a recycled row never keeps the tick of the row it showed before.
		holder.priceCheck.setChecked(position == selectedNum);
		return convertView;
	}

	private static class ViewHolder {
		TextView priceText;
		TextView remarkText;
		CheckBox priceCheck;
	}
}

/*
 * Shows one row per group, with its name, its price in yuan, and an arrow that appears only for
 * groups where isAdmin() is true. The adapter copies the supplied groups into its own list, so
 * later changes to the caller's list do not reach the rows until setGroupPrices is called again.
 */
package com.welnetro.doctor.ui.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.pay.bean.ConsultPrice;
import com.welnetro.doctor.ui.pay.bean.GroupPrice;

import java.util.ArrayList;
import java.util.List;

public class PriceListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created here and never reassigned, so the null checks in getCount and getItem always pass.
	 */
	private List<GroupPrice> groupPrices = new ArrayList<GroupPrice>();

	public PriceListAdapter(Context context, List<GroupPrice> groupPrices) {
		this.context = context;
		setGroupPrices(groupPrices);
	}

	/**
	 * Clears first and then copies, so each call replaces all rows; null leaves the adapter empty.
	 * The group objects themselves are shared with the caller, not cloned.
	 */
	public void setGroupPrices(List<GroupPrice> groupPrices) {
		this.groupPrices.clear();
		if (groupPrices != null) {
			this.groupPrices.addAll(groupPrices);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupPrices != null ? groupPrices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groupPrices != null ? groupPrices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_price_list, null);
			viewHolder = new ViewHolder();
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.groupPrice = (TextView) convertView.findViewById(R.id.price);
			viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupPrice groupPrice = groupPrices.get(position);
		ConsultPrice price = groupPrice.getPrice();
		// Requires getPrice() to return non-null. The converted amount gets the "元" suffix.
		String priceRmb = StringUtils.changeF2Y(price.getPriceRMB()) + "元";
		viewHolder.groupName.setText(groupPrice.getGroupName());
		viewHolder.groupPrice.setText(priceRmb);
		// INVISIBLE, unlike GONE, keeps the arrow's space, so rows with and without an arrow keep
		// the same layout width.
		if (groupPrice.isAdmin()) {
			viewHolder.arrow.setVisibility(View.VISIBLE);
		} else {
			viewHolder.arrow.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView groupName;
		TextView groupPrice;
		ImageView arrow;
	}

}

/*
 * Adapter that turns a list of hospital arrangement beans into rows showing patient name, group
 * name and a state label. State ids 1 to 4 pick a string and a color, and the forward arrow is
 * hidden only for state 4. Rows reuse their views through a ViewHolder kept in the view tag.
 * Replacing the list refreshes the list view.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.List;

public class ArrangeStateAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<HospitalArrangeBean> hospitalArrangeBeans ;
	/**
	 * color1 colors states 1, 2 and 4; color2 colors only state 3.
	 */
	private int color1;
	private int color2;
	private boolean flagShow;
	public void setFlagShow(boolean flagShow) {
		this.flagShow = flagShow;
		notifyDataSetChanged();
	}
	
	public ArrangeStateAdapter(Context context) { 
	    mContext = context;    
	    mInflater = LayoutInflater.from(context); 
	    Resources res = context.getResources();
	    color1 = res.getColor(R.color.color_contact_name);
	    color2 = res.getColor(R.color.color_contact_group);
	}
	
	public List<HospitalArrangeBean> getHospitalArrangeBeans() {
		return hospitalArrangeBeans;
	}
	/**
	 * Keeps the caller's list by reference and redraws at once.
	 */
	public void setHospitalArrangeBeans(
			List<HospitalArrangeBean> hospitalArrangeBeans) {
		this.hospitalArrangeBeans = hospitalArrangeBeans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list can be shown before data arrives.
		return hospitalArrangeBeans == null ? 0 : hospitalArrangeBeans.size();
	}
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a list has been set.
		return hospitalArrangeBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder is
		// read back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 通过LayoutInflater将布局文件转换为View对象
			convertView = mInflater.inflate(R.layout.arrage_state_list_item, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.stateText = (TextView)convertView.findViewById(R.id.state_text);
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.groupName);
			viewHolder.forward = (ImageView)convertView.findViewById(R.id.forward);
			convertView.setTag(viewHolder);
		} else {
			// 直接使用convertView 通过tag找到ViewHolder对象
			viewHolder = (ViewHolder)convertView.getTag();
		}
		HospitalArrangeBean arrangeBean = hospitalArrangeBeans.get(position);
		int state = arrangeBean.getStateId();
		viewHolder.name.setText(arrangeBean.getPatientsName());
		String groupName = arrangeBean.getGroupName();
		// An empty group name clears a recycled row's previous text.
		if (!StringUtils.isEmpty(groupName)) {
			viewHolder.groupName.setText(groupName);
		} else {
			viewHolder.groupName.setText("");
		}
		// A state outside 1 to 4 leaves the label, color and arrow as a recycled row last had
		// them.
		if (state == 1) {
			viewHolder.stateText.setText(mContext.getResources().getString(R.string.hospital_arrange_status_not_arrange));
			viewHolder.stateText.setTextColor(color1);
			viewHolder.forward.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			viewHolder.stateText.setText(mContext.getResources().getString(R.string.hospital_arrange_status_wait_to_notice));
			viewHolder.stateText.setTextColor(color1);
			viewHolder.forward.setVisibility(View.VISIBLE);
		} else if (state == 3) {
			viewHolder.stateText.setText(mContext.getResources().getString(R.string.hospital_arrange_status_has_noticed));
			viewHolder.forward.setVisibility(View.VISIBLE);
			viewHolder.stateText.setTextColor(color2);
		} else if (state == 4) {
			viewHolder.stateText.setText(mContext.getResources().getString(R.string.hospital_arrange_status_patient_has_confirmed));
			// INVISIBLE keeps the arrow's space so confirmed rows stay aligned with the rest.
			viewHolder.forward.setVisibility(View.INVISIBLE);
			viewHolder.stateText.setTextColor(color1);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView stateText;
		TextView groupName;
		TextView remark;
		ImageView forward;
	}
}

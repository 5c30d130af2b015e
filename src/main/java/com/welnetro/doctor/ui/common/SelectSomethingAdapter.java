/*
 * Shows a selectable list in one of two data modes, picked by which constructor runs: the
 * two-argument one leaves mFlag at 0 and reads the string list grades, while the three-argument
 * one stores its flag and reads doctorInfoBeans. getCount and getItem both choose the list with
 * the same mFlag test. getView draws each row as either a checkbox row (mode 0, 3 or 4) or an
 * arrow row (any other nonzero mode). A single checked row is tracked by checkBoxFlag and changed
 * through setCheckBoxFlag.
 */
package com.welnetro.doctor.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;

import java.util.List;

public class SelectSomethingAdapter extends BaseAdapter {
	private Context mContext;
	//-1未选中
	private int checkBoxFlag = -1;
	private List<String> grades;
	private List<DoctorInfoBean> doctorInfoBeans;
	
	/**
	 * 0 reads grades and any other value reads doctorInfoBeans; passing 0 to the three-argument
	 * constructor reads grades, which that constructor leaves null, so getCount gives 0 rows.
	 */
	private int mFlag = 0; 
    public static final int HOSPITAL = 3; 
	
	public SelectSomethingAdapter(Context context,List<String> grades){
		this.mContext = context;
		this.grades = grades;
	}
	public SelectSomethingAdapter(Context context,List<DoctorInfoBean> doctorInfoBeans,int flag){
		this.mFlag = flag;
		this.mContext = context;
		this.doctorInfoBeans = doctorInfoBeans;
	}
	
	/**
	 * notifyDataSetChanged rebinds the visible rows, so only the new position is checked; e.g.
	 * moving from 1 to 3 unchecks row 1 and checks row 3.
	 */
	public void  setCheckBoxFlag(int checkBoxFlag){
		this.checkBoxFlag = checkBoxFlag;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		int count = 0;
		if(mFlag == 0) {
			if(grades != null){
				count = grades.size();
			}
		}else {
			if(doctorInfoBeans != null){
				count = doctorInfoBeans.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if(mFlag == 0) {
			// Only the upper bound is checked here: a position at or past size gives null instead
			// of an exception.
			if(grades != null && grades.size() > position){
				item = grades.get(position);
			}
		}else {
			if(doctorInfoBeans != null && doctorInfoBeans.size() > position){
				item = doctorInfoBeans.get(position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_something_item, null);
			holder = new ViewHolder();
			holder.rlayout = (RelativeLayout) convertView.findViewById(R.id.select_some_layout);
			holder.selectItemContent = (TextView)convertView.findViewById(R.id.select_item_content);
			holder.choose_cb = (CheckBox)convertView.findViewById(R.id.choose_cb);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			// The holder is stored on the row view so a recycled row reuses its looked-up children
			// instead of calling findViewById again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The checkbox ignores taps, so its state comes only from checkBoxFlag, and a tap on the
		// row goes to the list's item handling.
		holder.choose_cb.setClickable(false);
		if(mFlag == 0){
			holder.selectItemContent.setText(DoctorInfoManagerUtil.getNameOrId(grades.get(position),0));
			if(checkBoxFlag == position){
				holder.choose_cb.setChecked(true);
			}else{
				holder.choose_cb.setChecked(false);
			}
		}else if (mFlag == 4 || mFlag == HOSPITAL) {
			if(checkBoxFlag == position){
				holder.choose_cb.setChecked(true);
			}
			else{
				holder.choose_cb.setChecked(false);
			}
			holder.selectItemContent.setText(doctorInfoBeans.get(position).getName());
		}
		else {
			holder.rlayout.setBackgroundResource(R.drawable.list_selector_white);
			holder.choose_cb.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.selectItemContent.setText(doctorInfoBeans.get(position).getName());
		}
		return convertView;
	}
	
	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	private class ViewHolder{
		RelativeLayout rlayout;
		TextView selectItemContent;
		CheckBox choose_cb;
		ImageView arrow;
	}

}

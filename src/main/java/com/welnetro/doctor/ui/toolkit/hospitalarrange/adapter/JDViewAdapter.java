/*
 * Supplies announcement items to a JDAdverView. getView inflates an item layout, and setItem fills
 * it with the content and formatted order time. The list is held by reference. The constructor
 * throws if the list is null or empty, yet setDatas and clearDatas can empty it later, and
 * getCount then returns 0.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.view.JDAdverView;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.AnnouncementInfo;

import java.util.List;

public class JDViewAdapter {
	private List<AnnouncementInfo> mDatas;

	public JDViewAdapter(List<AnnouncementInfo> mDatas) {
		this.mDatas = mDatas;
		if (mDatas == null || mDatas.isEmpty()) {
			throw new RuntimeException("nothing to show");
		}
	}
	
	public void setDatas(List<AnnouncementInfo> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * Appends into the same list object passed in earlier, so the caller's list grows too.
	 */
	public void addDatas(List<AnnouncementInfo> datas) {
		if (mDatas == null) {
			mDatas = datas;
		} else {
			mDatas.addAll(datas);
		}
	}

	public void clearDatas() {
		if (mDatas != null) {
			mDatas.clear();
		}
	}

	public int getCount() {
		return mDatas == null?0:mDatas.size();
	}

	public AnnouncementInfo getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * 设置Item中View的数据
	 */
	public void setItem(View view, AnnouncementInfo data) {
		TextView tv = (TextView) view.findViewById(R.id.contentView);
		tv.setText(data.getContent());
		TextView timeView = (TextView) view.findViewById(R.id.timeView);
		// Order time goes through DateUtil.getTimestampString before display.
		timeView.setText(DateUtil.getTimestampString(data.getOrderTime()));
	}

	/**
	 * 获取单个
	 */
	public View getView(JDAdverView parent) {
		return LayoutInflater.from(parent.getContext()).inflate(
				R.layout.adapter_jdview, null);
	}
}

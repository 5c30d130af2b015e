/*
 * Binds a list of contacts, which is expected to be sorted by sort letters, to rows of
 * adapter_patient_list, and finds the section headers with its own SectionIndexer methods. A row
 * shows its header only if it is the first row whose letters start with the same upper-case char,
 * so an unsorted list would repeat headers. setEcContacts keeps the list it is given instead of
 * copying it.
 */
package com.welnetro.doctor.ui.contact.wight;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录患者列表：按首字母分组，每组第一行显示字母标题
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<ECContacts> ecContacts = new ArrayList<ECContacts>();

	public SortAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置（已按首字母排好序的）患者列表并刷新，null 当作空列表
	 */
	public void setEcContacts(List<ECContacts> ecContacts) {
		this.ecContacts = ecContacts == null ? new ArrayList<ECContacts>() : ecContacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ecContacts.size();
	}

	/**
	 * 越界（例如点到列表的footer）时返回 null
	 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= ecContacts.size()) {
			return null;
		}
		return ecContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated once and their children cached in a ViewHolder on the tag. Because
		// rows are recycled, every visibility below is set in both branches.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_patient_list, parent, false);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.catalogLL = (LinearLayout) convertView.findViewById(R.id.catalogLL);
			viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
			viewHolder.tvFromGroup = (TextView) convertView.findViewById(R.id.form_group);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ECContacts contact = ecContacts.get(position);
		// 每组只在第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// The header shows the full sort letters string, while grouping looks only at its
			// first char in upper case.
			viewHolder.tvLetter.setText(contact.getSortLetters());
			viewHolder.catalogLL.setVisibility(View.VISIBLE);
		} else {
			viewHolder.catalogLL.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(contact.getNickname());
		// 群组里的患者显示来自哪个群组
		if (!TextUtils.isEmpty(contact.getGroupId()) && !TextUtils.isEmpty(contact.getGroupName())) {
			viewHolder.tvFromGroup.setText(contact.getGroupName());
			viewHolder.tvFromGroup.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvFromGroup.setVisibility(View.GONE);
		}
		// The avatar URL is built from APIService.IMAGE and the contact's headurl, then
		// ImageLoader fills the recycled ImageView using the opPatientHeadImg72 options.
		String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, contact.getHeadurl());
		ImageLoader.getInstance().displayImage(imageUrl, viewHolder.headIcon, ImageLoaderConfig.opPatientHeadImg72);
		return convertView;
	}

	/**
	 * 某一行的分组：首字母的char值，没有首字母时算作 '#'
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Example: "b" and "B" both give section 66, and null or "" give '#' (35), the same
		// section as a contact whose letters are "#".
		String letters = ecContacts.get(position).getSortLetters();
		return TextUtils.isEmpty(letters) ? '#' : Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * 某个首字母第一次出现的位置，没有这个字母时返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// The scan runs from the top, so each getView makes a pass up to the first row of its
		// section. On a sorted list, that first hit is the header row.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvLetter;
		LinearLayout catalogLL;
		TextView tvName;
		ImageView headIcon;
		TextView tvFromGroup;
	}
}

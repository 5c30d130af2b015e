/*
 * Binds a list of GroupsBean to rows of adapter_group_item, each showing a head image and the
 * group name. setGroups replaces the list and triggers a redraw. getView reuses rows through a
 * ViewHolder stored in the row's tag and maps each group's headImgFlag to a drawable.
 */
package com.welnetro.doctor.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.group.bean.GroupsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作组列表（我管理的 / 我加入的）：组头像按 headImgFlag 选取，显示组名。
 */
public class MyGroupsListAdapter extends BaseAdapter {

	/** 工作组头像，按 headImgFlag 选，0 和 1 相同 */
	private static final int[] GROUP_HEADS = { R.drawable.list_left_head_zn01,
			R.drawable.list_left_head_zn01, R.drawable.list_left_head_zn02,
			R.drawable.list_left_head_zn03, R.drawable.list_left_head_zn04,
			R.drawable.list_left_head_zn05, R.drawable.list_left_head_zn06 };

	private Context mContext;
	/**
	 * Starts empty and is never null, so getCount works before setGroups is called.
	 */
	private List<GroupsBean> groups = new ArrayList<GroupsBean>();

	public MyGroupsListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 保留调用方的列表，null 视为空列表。
	 */
	public void setGroups(List<GroupsBean> groups) {
		// Keeps the caller's list by reference. Later changes the caller makes to it appear on the
		// next redraw, and they need their own notifyDataSetChanged.
		this.groups = groups == null ? new ArrayList<GroupsBean>() : groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent without attaching gives the row its layout params while
			// leaving the ListView to add it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_item, parent, false);
			holder = new ViewHolder();
			holder.groupHead = (ImageView) convertView.findViewById(R.id.groupHead);
			holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupsBean group = groups.get(position);
		int flag = group.getHeadImgFlag();
		// Flags outside 0 to 6 fall back to index 0. For example, a flag of 7 or -1 shows
		// list_left_head_zn01, the same image as flags 0 and 1.
		holder.groupHead.setImageResource(GROUP_HEADS[flag >= 0 && flag < GROUP_HEADS.length ? flag : 0]);
		holder.groupName.setText(group.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView groupHead;
		TextView groupName;
	}
}

/*
 * Binds QuestionnaireInfo rows to one of two row layouts, chosen once through showState, and
 * caches a ViewHolder in each row's tag. The list is the caller's own object, so changes appear
 * after notifyDataSetChanged.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

import java.util.List;

/**
 * 问卷列表。showState 为 false 时每行只有问卷名（adapter_qunairelist）；
 * 为 true 时是某位患者收到的问卷，另显示“已填写/未填写”（adapter_qunaire_palist，有 replyId 即已填写）。
 */
public class QunaireAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<QuestionnaireInfo> infos;
	private boolean showState;

	public QunaireAdapter(Context context, List<QuestionnaireInfo> infos, boolean showState) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.infos = infos;
		this.showState = showState;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public QuestionnaireInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// showState is fixed for each adapter, so every recycled view has the layout and
			// holder of the same mode.
			convertView = mInflater.inflate(showState ? R.layout.adapter_qunaire_palist : R.layout.adapter_qunairelist,
					parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.qunaire_name);
			if (showState) {
				// state is looked up only in the patient layout; in list mode it stays null and is
				// never used.
				holder.state = (TextView) convertView.findViewById(R.id.qunaire_state);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionnaireInfo info = infos.get(position);
		holder.name.setText(info.getSurveyName());
		if (showState) {
			// An empty replyId counts as not filled; filled and unfilled rows also get different
			// text colors.
			boolean filled = !StringUtils.isEmpty(info.getReplyId());
			holder.state.setText(filled ? R.string.qunaire_have_filled : R.string.qunaire_not_filled);
			holder.state.setTextColor(mContext.getResources().getColor(
					filled ? R.color.color_contact_chat_select : R.color.color_not_filled));
		}
		return convertView;
	}

	/**
	 * Caches a row's views so that findViewById runs only when the row is inflated.
	 */
	private static class ViewHolder {
		TextView name;
		TextView state;
	}
}

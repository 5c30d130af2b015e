/*
 * Binds arrangement and referral rows to one list item layout. Each row shows a status, a date
 * line and content, plus the patient name and a group line unless in history mode. A row counts as
 * a referral when its state id is 10 or 30. That choice decides which bean fields fill the group
 * and date lines, and which status text is shown.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.List;

/**
 * 回院安排列表（提醒和转诊混排）和某位患者的安排历史共用的适配器。
 * 列表由调用方持有，改动后调用方 notifyDataSetChanged。
 * isHistory 为 true 时是一位患者的历史，不显示患者名和分组。
 */
public class HistoryArrangeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HospitalArrangeBean> hospitalArrangeBeans;
	private boolean isHistory;

	public HistoryArrangeAdapter(Context context, List<HospitalArrangeBean> hospitalArrangeBeans, boolean isHistory) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.hospitalArrangeBeans = hospitalArrangeBeans;
		this.isHistory = isHistory;
	}

	@Override
	public int getCount() {
		return hospitalArrangeBeans == null ? 0 : hospitalArrangeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitalArrangeBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against `parent` without attaching lets the item take its layout params
			// from the list.
			convertView = mInflater.inflate(R.layout.history_arrange_list_view_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
			holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
			holder.arrangeData = (TextView) convertView.findViewById(R.id.arrangeData);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HospitalArrangeBean bean = hospitalArrangeBeans.get(position);
		int state = bean.getStateId();
		// This flag selects both the text of the group line and the source of the date line below.
		boolean isReferral = state == 10 || state == 30;

		// Visibility is set in both branches because a recycled row may come from the other mode's
		// last binding.
		if (isHistory) {
			holder.name.setVisibility(View.GONE);
			holder.groupName.setVisibility(View.GONE);
		} else {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(bean.getPatientsName());
			// For referrals, the group line shows hospital and doctor. For other rows it shows the
			// group name, and it is hidden when the result is empty.
			String group = isReferral ? joinNotEmpty(bean.getHospital(), bean.getDoctorName()) : bean.getGroupName();
			setTextOrHide(holder.groupName, group);
		}

		String date;
		if (isReferral) {
			// A referral shows its referral time, or its start date when the referral time is
			// empty. Other rows join the date with the part of day.
			date = StringUtils.isEmpty(bean.getReferralTime()) ? bean.getStartDate() : bean.getReferralTime();
		} else {
			date = joinNotEmpty(bean.getDate(), bean.getPeriodTime());
		}
		setTextOrHide(holder.arrangeData, date);
		setTextOrHide(holder.content, bean.getContent());
		// Unknown state ids map to an empty string, which leaves the status view blank but
		// visible.
		holder.stateText.setText(getStateText(state));
		return convertView;
	}

	private String getStateText(int state) {
		switch (state) {
		case 1:
			return mContext.getString(R.string.hospital_arrange_status_not_arrange);
		case 2:
			return mContext.getString(R.string.hospital_arrange_status_wait_to_notice);
		case 3:
			return mContext.getString(R.string.hospital_arrange_status_has_noticed);
		case 4:
			return mContext.getString(R.string.hospital_arrange_status_patient_has_confirmed);
		case 5:
			return mContext.getString(R.string.hospital_arrange_status_has_reply);
		case 10:
			return mContext.getString(R.string.arrange_referral_wait);
		case 30:
			return mContext.getString(R.string.arrange_referral_done);
		default:
			return "";
		}
	}

	/**
	 * Joins with two spaces and skips empty parts. ("A", "B") gives "A  B", ("", "B") gives "B",
	 * ("A", "") gives "A", and two empty strings give "".
	 */
	private static String joinNotEmpty(String first, String second) {
		if (StringUtils.isEmpty(first)) {
			return StringUtils.isEmpty(second) ? "" : second;
		}
		return StringUtils.isEmpty(second) ? first : first + "  " + second;
	}

	/**
	 * The view is made visible again when there is text, so a recycled row that was hidden for an
	 * empty value shows correctly.
	 */
	private static void setTextOrHide(TextView view, String text) {
		if (StringUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView groupName;
		TextView stateText;
		TextView arrangeData;
		TextView content;
	}
}

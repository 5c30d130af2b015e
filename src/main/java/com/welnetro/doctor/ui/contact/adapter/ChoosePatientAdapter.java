/*
 * Backs a checkable, letter-grouped patient list. setList sorts contacts with PinyinComparator,
 * and getView shows a letter header only on the first row of each initial, using the
 * SectionIndexer methods on the first character of each sort string. Ticks live in selectMap keyed
 * by patient id, and because getView re-reads them they survive row recycling. Patients in
 * existMap get a fixed icon and cannot be toggled. The owning screen reads the selection through
 * getSelectMap.
 */
package com.welnetro.doctor.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加工作组额联系人列表
 * 
 */
public class ChoosePatientAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<ECContacts> contactList;
	/**
	 * Pixel height of the decoded default head drawable, used as both avatar width and height so
	 * every avatar is square at that size.
	 */
	private int headHeight;
	private PinyinComparator pinyinComparator;
	/**
	 * Both maps are keyed by patient id; selectMap holds the user's ticks and existMap the
	 * patients chosen earlier.
	 */
	private Map<String, ECContacts> selectMap = new HashMap<String, ECContacts>();
	private Map<String, ECContacts> existMap = new HashMap<String, ECContacts>();

	public ChoosePatientAdapter(Context mContext) {
		this.mContext = mContext;
		contactList = new ArrayList<ECContacts>();
		// The bitmap is decoded only to read its height and is recycled right away.
		Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.hz_head_72);
		this.headHeight = bit.getHeight();
		if (!bit.isRecycled()) {
			bit.recycle();
		}
		pinyinComparator = new PinyinComparator();

	}

	public void setList(List<ECContacts> contacts) {

		if (contacts != null) {
			// Sorting changes the caller's list, which the adapter then keeps by reference; a null
			// argument leaves the previous list in place.
			Collections.sort(contacts, pinyinComparator);
			this.contactList = contacts;
			notifyDataSetChanged();
		}
	}

	public void setExistMap(Map<String, ECContacts> map) {
		// Copies the entries, so later changes to the caller's map do not reach the adapter; a
		// null map throws.
		existMap.clear();
		existMap.putAll(map);

	}

	public Map<String, ECContacts> getSelectMap() {

		// Returns the live map, so callers see later ticks, and any change they make affects the
		// adapter.
		return selectMap;
	}

	@Override
	public int getCount() {
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_choose_patient, null);
			itemHolder.catalogLL = (LinearLayout) convertView
					.findViewById(R.id.catalogLL);
			itemHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			itemHolder.contentL = (RelativeLayout) convertView
					.findViewById(R.id.contacts_layout);
			itemHolder.patientCheck = (CheckBox) convertView
					.findViewById(R.id.patient_check);
			itemHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			itemHolder.headIcon = (ImageView) convertView
					.findViewById(R.id.head_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemHolder.headIcon
					.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			itemHolder.headIcon.setLayoutParams(lp);
			itemHolder.formText = (TextView) convertView
					.findViewById(R.id.form_group);
			convertView.setTag(itemHolder);
		} else {

			itemHolder = (ViewHolder) convertView.getTag();
		}

		// Stored in the holder so the checkbox listener looks up the contact this view is
		// currently bound to.
		itemHolder.position = position;
		final ECContacts people = contactList.get(itemHolder.position);

		// The section is the first character of the sort string, and the header shows only where
		// this position equals the first index for that section, e.g. for Ann, Amy, Bob the
		// headers sit above Ann and Bob.
		int section = getSectionForPosition(itemHolder.position);

		String url = UrlUtil.getAvatarUrl(APIService.IMAGE, people.getHeadurl());
		ImageLoader.getInstance().displayImage(url, itemHolder.headIcon,
				ImageLoaderConfig.opPatientHeadImg72);
		// 首字母分组标题
		if (position == getPositionForSection(section)) {
			itemHolder.tvLetter.setText(people.getSortLetters());
			itemHolder.catalogLL.setVisibility(View.VISIBLE);
		} else {
			itemHolder.catalogLL.setVisibility(View.GONE);
		}
		itemHolder.patientCheck.setTag(itemHolder.position);

		// 已存在
		if (existMap.containsKey(people.getPatientsId())) {
			// An existing patient's row and checkbox are both disabled and drawn with a fixed
			// icon.
			itemHolder.patientCheck.setEnabled(false);
			itemHolder.patientCheck.setClickable(false);
			itemHolder.contentL.setEnabled(false);
			itemHolder.contentL.setClickable(false);
			itemHolder.patientCheck
					.setButtonDrawable(R.drawable.list_left_xz_icon);
		} else {

			itemHolder.patientCheck.setEnabled(true);
			itemHolder.patientCheck.setClickable(true);
			itemHolder.contentL.setEnabled(true);
			itemHolder.contentL.setClickable(true);
			itemHolder.patientCheck
					.setButtonDrawable(R.drawable.check_choose_patient);
			// The checked state is rebuilt from selectMap because the view may be recycled from
			// another row; if the previous bind's listener fires here, it writes the state the map
			// already holds.
			if (selectMap.containsKey(people.getPatientsId())) {
				itemHolder.patientCheck.setChecked(true);
			} else {
				itemHolder.patientCheck.setChecked(false);
			}

		}

		itemHolder.tvName.setText(people.getNickname());
		itemHolder.formText.setVisibility(View.GONE);

		itemHolder.contentL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Tapping the row toggles the checkbox, which updates selectMap through its change
				// listener.
				final boolean isChecked =   !itemHolder.patientCheck.isChecked() ;
				itemHolder.patientCheck.setChecked(isChecked);
				
				
			}
		});
		itemHolder.patientCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectPatient(contactList.get(itemHolder.position),
								isChecked);
					}
				});
		
		return convertView;
	}

	private void selectPatient(ECContacts contacts, boolean isChecked) {
		String patientid = contacts.getPatientsId();
		//选择
		if (isChecked) {	
			selectMap.put(patientid, contacts);
		}else{
			if(selectMap.containsKey(patientid)){
				selectMap.remove(patientid);
			}
		}
		
	}

	private class ViewHolder {
		private TextView tvLetter;
		private RelativeLayout contentL;
		private CheckBox patientCheck;
		private TextView tvName;
		private ImageView headIcon;
		private TextView formText;
		private LinearLayout catalogLL;
		private int position;

	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans linearly for the first contact whose upper-cased initial equals sectionIndex as a
		// character code, e.g. 65 matches a name sorted under "A", and returns -1 when none
		// matches. An empty sort string throws StringIndexOutOfBoundsException.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contactList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the raw character code of the first sort letter and is not upper-cased
		// here.
		return contactList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}

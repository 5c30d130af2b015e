/*
 * Backs a multi-select contact list: each row shows an avatar, nickname and optional group name,
 * plus a checkbox whose state is read from and written to selectMap. Rows are grouped by the first
 * character of each contact's sortLetters. getView shows a letter header only on the first row
 * whose section matches, using getSectionForPosition and getPositionForSection. Every selection
 * change goes through selectPatient, which updates selectMap and, when the host is a
 * ChooseContactsActivity, asks it to refresh its next-button text. setList must supply a list
 * already ordered by sort letter, or headers will repeat.
 */
package com.welnetro.doctor.ui.toolkit.massassistant.adapter;

import android.app.Activity;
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
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.massassistant.activity.ChooseContactsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人列表适配器
 */
public class ChooseContactsAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Pixel height of the hz_head_72 drawable, applied as both width and height of every row's
	 * head icon so avatars render as squares of that size.
	 */
	private int headHeight;
	private Context mContext;
	private List<ECContacts> contactList;
	/**已选择患者数据*/
	private Map<String, ECContacts> selectMap = new HashMap<String, ECContacts>();
	
	/**
	 * The drawable is decoded only to measure its height; the bitmap is recycled at once because
	 * its pixels are never drawn.
	 */
	public ChooseContactsAdapter(Context context){
		super();
		this.mContext = context;
		this.contactList = new ArrayList<ECContacts>();
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hz_head_72);
		headHeight = bmp.getHeight();
		if(!bmp.isRecycled()){
			bmp.recycle();
		}
	}

	/**
	 * A null list is ignored and the previous data stays. Otherwise the caller's list object
	 * itself is kept, so later edits to it appear after the next notifyDataSetChanged.
	 */
	public void setList(List<ECContacts> contacts){
		if(contacts != null){
			this.contactList = contacts;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return contactList == null ? 0:contactList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_patient, null);
			holder.catalogLL = (LinearLayout) convertView.findViewById(R.id.catalogLL);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.contentL = (RelativeLayout) convertView.findViewById(R.id.contacts_layout);
			holder.patientCheck = (CheckBox) convertView.findViewById(R.id.patient_check);
			holder.tvName=(TextView) convertView.findViewById(R.id.name);
			holder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.headIcon.getLayoutParams();
			lp.width = headHeight;
			lp.height = headHeight;
			holder.headIcon.setLayoutParams(lp);
			holder.formText = (TextView) convertView.findViewById(R.id.form_group);
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag();
		}
		// Position is stored before setChecked below. The checked listener left from an earlier
		// binding is still attached and reads holder.position, so any callback it fires applies to
		// this row's contact. Because the checked state comes from selectMap, that callback only
		// re-puts or re-removes the same key.
		holder.position = position;
		final ECContacts info = contactList.get(position);
		// Section is the character code of the first sort letter, e.g. "B" gives 66.
		final int section = getSectionForPosition(position);
		String image_url = UrlUtil.getAvatarUrl(APIService.IMAGE, info.getHeadurl());
		ImageLoader.getInstance().displayImage(image_url, holder.headIcon, ImageLoaderConfig.opPatientHeadImg72);
		/** 当前位置是该首字母分组的第一项时显示分组标题 */
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setText(info.getSortLetters());
			holder.catalogLL.setVisibility(View.VISIBLE);
		} else {
			holder.catalogLL.setVisibility(View.GONE);
		}
		
		holder.patientCheck.setTag(Integer.valueOf(holder.position));
		String indetity=info.getIdentity();
		// Identity "1" marks a family member, and the nickname gets the " (家属)" suffix.
		if(!StringUtils.isEmpty(indetity)&&indetity.equals("1")){
			holder.tvName.setText(info.getNickname()+" (家属)");
		}else{
			holder.tvName.setText(info.getNickname());
		}
		
		holder.patientCheck.setEnabled(true);
		holder.patientCheck.setClickable(true);
		holder.contentL.setEnabled(true);
		holder.contentL.setClickable(true);
		holder.patientCheck.setButtonDrawable(R.drawable.check_choose_patient);
		// Checked state is derived from selectMap on every bind rather than kept in the recycled
		// view.
		String key = getKey(info.getPatientsId(),info.getGroupName());
		if(selectMap.containsKey(key)){
			holder.patientCheck.setChecked(true);
		}else{
			holder.patientCheck.setChecked(false);
		}
		if(StringUtils.isEmpty(info.getGroupName())){
			holder.formText.setVisibility(View.GONE);
		}else{
			holder.formText.setVisibility(View.VISIBLE);
			holder.formText.setText(info.getGroupName());
		}
		final ViewHolder holder1 = holder;
		// A tap anywhere on the row flips the checkbox, and the checked listener then records the
		// change.
		holder.contentL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = !holder1.patientCheck.isChecked();
				holder1.patientCheck.setChecked(isChecked);
			}
		});
		holder.patientCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectPatient(contactList.get(holder1.position),isChecked);
			}
		});
		return convertView;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, ECContacts> getSelectMap(){
		return selectMap;
	}
	
	/**
	 * Order follows HashMap iteration, not the order of contactList.
	 */
	public ArrayList<ECContacts> getSelectList(){
		ArrayList<ECContacts> selectList = new ArrayList<ECContacts>();
		for (Iterator<String> iterator = selectMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			ECContacts info = selectMap.get(key);
			selectList.add(info);
		}
		return selectList;
	}
	
	public int getSelectMapSize(){
		return selectMap.size();
	}
	
	public void clearSelectMap(){
		this.selectMap.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each selectPatient call also updates the activity's button text. The final notify redraws
	 * visible checkboxes, which selectPatient alone does not.
	 */
	public void allSelectMap(){
		for(int i=0;i<contactList.size();i++){
			selectPatient(contactList.get(i),true);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * 选择患者
	 * @param info
	 */
	private void selectPatient(ECContacts info,boolean isChecked){
		String key = getKey(info.getPatientsId(),info.getGroupName());
		if(isChecked){
			selectMap.put(key, info);
		}else{
			if(selectMap.containsKey(key)){
				selectMap.remove(key);
			}
		}
		// Lets the host activity refresh its next-button text after each change in selection
		// count.
		if((Activity)mContext instanceof ChooseContactsActivity)
			((ChooseContactsActivity)mContext).setNextBtnText();
	}
	
	/**
	 * Example: id "p1" with group "G" gives "p1-G", and an empty group gives "p1", so one patient
	 * in two groups counts as two selections.
	 */
	private String getKey(String id,String groupName){
		String key = !StringUtils.isEmpty(groupName)?(id+"-"+groupName):id;
		return key;
	}
	
	class ViewHolder{
		private LinearLayout catalogLL;
		private RelativeLayout contentL;
		private CheckBox patientCheck;
		private TextView tvLetter;
		private TextView tvName;
		private ImageView headIcon;
		private TextView formText;
		private int position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Requires a non-empty sortLetters, since charAt(0) is taken without upper-casing.
		return contactList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan that returns the first index whose upper-cased first sort letter equals
		// sectionIndex, or -1 when none matches. Example: letters "A","B","B" with section 66
		// return 1.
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
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Example: "  zhang" gives "Z", and a string starting with a non-Latin character gives
		// "#". A string that is empty after trim throws on substring.
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	
}

/*
 * Shows a letter-indexed list of patient contacts with checkboxes and passes the ticked ones to a
 * subclass. initView creates the adapter and wires up the title bar and side bar. Subclasses then
 * feed the adapter through setAdapterData and existECContactsMap, which must run after initView
 * because the adapter is created there. The right title button hands the adapter's selection map,
 * keyed by patient id, to choosePatient, and the left button closes the screen.
 */
package com.welnetro.doctor.ui.contact.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.adapter.ChoosePatientAdapter;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.wight.SideBar;

import java.util.List;
import java.util.Map;

public abstract class ChoosePatientsActivity extends BaseActivity {
	private ListView contact_list_view;
	private SideBar sidebar;
	private TextView emptyImage;
	private ChoosePatientAdapter chooseAdapter;
	private TitleViewBlue title;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_tag_select_patient;
	}

	@Override
	protected void initView() {
		title=(TitleViewBlue) findViewById(R.id.title);
		contact_list_view = (ListView) findViewById(R.id.contact_list_view);
		contact_list_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sidebar = (SideBar) findViewById(R.id.sidrbar);
		emptyImage = (TextView) this.findViewById(R.id.emptyImage);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
				// This is the adapter's own map instance, so it holds every checkbox change made
				// so far.
				Map<String,ECContacts> map = chooseAdapter.getSelectMap();
				choosePatient(map);
			}
			
			@Override
			public void OnLeftClick(int id) {
				ChoosePatientsActivity.this.finish();
			}
		});
		
		chooseAdapter = new ChoosePatientAdapter(this);
		contact_list_view.setAdapter(chooseAdapter);
		contact_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
			}
		});
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(final String s) {
				// Posting defers the jump to the list's message queue, so it runs on the UI thread
				// after any pending work there.
				contact_list_view.post(new Runnable() {

					@Override
					public void run() {
						int position = 0;
						// The section index is the letter's character code, e.g. touching "B"
						// searches for 66; -1 means no contact starts with that letter and the
						// list stays where it is.
						position = chooseAdapter.getPositionForSection(s
								.charAt(0));
						contact_list_view.requestFocusFromTouch();
						if (position != -1) {
							contact_list_view.setSelection(position);
						}
					}
				});
			}
		});
	}
	/**
	 * Receives the selection keyed by patient id; it is empty if nothing was ticked.
	 */
	protected abstract void choosePatient(Map<String,ECContacts> map);
	
	/**
	 * 已经选中的联系人
	 */
	protected void existECContactsMap(Map<String,ECContacts> map){
		// Patients in this map are drawn disabled with a fixed icon and cannot be ticked.
		chooseAdapter.setExistMap(map);
	}
	
	protected void setAdapterData(List<ECContacts> data) {
		// The adapter sorts this list in place; a null list is ignored.
		chooseAdapter.setList(data);	
		
	}

	
}

/*
 * Lets the user choose one patient whose medical record is sent to a group. Candidates come either
 * from SinglePatientFragment, which is given the incoming "groupId", or from
 * SingleContactsActivity for personal contacts. Either way the caller receives RESULT_OK with an
 * ArrayList holding one ECContacts under SingleContactsActivity.SEND_MEDICAL_RECORD_PATIENT.
 */
package com.welnetro.doctor.ui.chatting.sendmedicalrecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.CustomDialog;

import java.util.ArrayList;

public class SelectPatientActivity extends BaseActivity implements
		SinglePatientFragment.SingleSelectListener {
	private SinglePatientFragment mCGCFragment;
	private String groupId;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The group id may be absent; it is handed to the fragment unchanged as "group_id".
		groupId = intent.getStringExtra("groupId");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_person_and_groups;
	}

	@Override
	protected void initView() {
		TitleViewBlue title = (TitleViewBlue) findViewById(R.id.title);
		RelativeLayout personlayout = (RelativeLayout) findViewById(R.id.person_layout);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int i) {

			}

			@Override
			public void OnLeftClick(int i) {
				SelectPatientActivity.this.finish();
			}
		});

		personlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelectPatientActivity.this,
						SingleContactsActivity.class);
				// Opens the personal contact picker. Its result returns through onActivityResult.
				startActivityForResult(intent, 0x001);
			}
		});

		Bundle arguments = new Bundle();
		arguments.putString("group_id", groupId);
		mCGCFragment = new SinglePatientFragment();
		mCGCFragment.setArguments(arguments);
		// This activity is the fragment's selection listener, so a patient picked in the list
		// arrives at onSingleSelected.
		mCGCFragment.setSingleSelectListener(this);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.group_patients,
						mCGCFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. Any RESULT_OK from the picker is forwarded unchanged,
		// so the caller reads the same extra key whichever path was used.
		switch (resultCode) {
		case RESULT_OK:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	protected void refreshData() {

	}

	@Override
	public void onSingleSelected(final ECContacts contact) {
		addMedicalRecordDialog(contact);
	}

	/**
	 * Builds a confirm/cancel dialog for the chosen contact. Confirm wraps the contact in a
	 * one-element list, returns it as the result, and closes the activity.
	 */
	private void addMedicalRecordDialog(final ECContacts contact) {
		CustomDialog dialog = new CustomDialog(this);
		String msgText = "添加该患者的病历到工作组？";
		dialog.setMsgText(msgText);
		dialog.setPositiveButton(R.string.dialog_btn_confim,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent data = new Intent();
						ArrayList<ECContacts> contacts = new ArrayList<ECContacts>();
						contacts.add(contact);
						// The key is shared with SingleContactsActivity so both selection paths
						// deliver the same extra.
						data.putExtra(SingleContactsActivity.SEND_MEDICAL_RECORD_PATIENT, contacts);
						setResult(RESULT_OK, data);
						finish();
						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(R.string.dialog_btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}

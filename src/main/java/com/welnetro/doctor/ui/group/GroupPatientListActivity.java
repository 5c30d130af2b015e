/*
 * Shows one group's patients, read from the local group-contact table on a worker thread and
 * handed to the main thread through a Handler, and lets the doctor toggle the group's contacts
 * visibility on the server. The add-patient and patient-detail screens are started for a result,
 * and a RESULT_OK from either reloads the list. Leaving through the title back button or the back
 * key always returns RESULT_OK with the current count and visibility flag.
 */
package com.welnetro.doctor.ui.group;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.group.adapter.GroupPatientListAdapter;
import com.welnetro.doctor.ui.group.bean.GroupsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 工作组的全部患者：从本地 groupcontacts 读出，按拼音排序显示；可设置该组患者是否显示在通讯录中，
 * 可进入 GroupAddPatientActivity 添加患者。返回时带回 patientNum 和 showInContacts。
 */
public class GroupPatientListActivity extends BaseActivity {

	/**
	 * The request codes and the message code can share the value 1 because one set is matched in
	 * onActivityResult and the other in the Handler.
	 */
	private static final int REQUEST_ADD_PATIENT = 1;
	private static final int REQUEST_PATIENT_DETAIL = 2;
	private static final int MSG_PATIENTS_LOADED = 1;

	/**
	 * groupId keys the local patient query and the server call; rlGroupId is only copied into the
	 * GroupsBean written to the local group table.
	 */
	private String groupId;
	private String rlGroupId;
	/** "1" 显示在通讯录中，"0" 不显示 */
	private String showInContacts = "0";

	private TitleViewBlue title;
	private CheckBox showInContactsCheck;
	private ListView patientListView;
	private TextView emptyText;
	private GroupPatientListAdapter adapter;
	private ArrayList<ECContacts> patients = new ArrayList<ECContacts>();

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs there and
	 * may touch the adapter and hide the dialog.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PATIENTS_LOADED) {
				hideDialog();
				// Copied into a new ArrayList so the field keeps its ArrayList type, which the
				// patientList extra needs.
				patients = new ArrayList<ECContacts>((List<ECContacts>) msg.obj);
				adapter.setList(patients);
			}
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.activity_group_patient_list;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		rlGroupId = intent.getStringExtra("rlGroupId");
		// Without the extra the flag stays 0, so the box starts unchecked.
		if (intent.hasExtra("showInContacts")) {
			showInContacts = intent.getStringExtra("showInContacts");
		}
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		showInContactsCheck = (CheckBox) findViewById(R.id.showInContactsCheck);
		patientListView = (ListView) findViewById(R.id.patientListView);
		emptyText = (TextView) findViewById(R.id.emptyText);

		adapter = new GroupPatientListAdapter(this);
		patientListView.setAdapter(adapter);
		patientListView.setEmptyView(emptyText);
		patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ECContacts patient = (ECContacts) adapter.getItem(position);
				Intent intent = new Intent(GroupPatientListActivity.this, PatientsDetailsActivity.class);
				intent.putExtra("HPATIENTS", patient);
				intent.putExtra("groupId", groupId);
				intent.putExtra("isGroup", true);
				startActivityForResult(intent, REQUEST_PATIENT_DETAIL);
			}
		});

		showInContactsCheck.setChecked("1".equals(showInContacts));
		showInContactsCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs the CheckBox has already toggled, so isChecked is the
				// state being requested; the box is reset later if the server call does not
				// succeed.
				modifyShowInContacts(showInContactsCheck.isChecked() ? "1" : "0");
			}
		});

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finishWithResult();
			}

			@Override
			public void onRightClick(int index) {
				Intent intent = new Intent(GroupPatientListActivity.this, GroupAddPatientActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("patientList", patients);
				startActivityForResult(intent, REQUEST_ADD_PATIENT);
			}
		});
	}

	@Override
	protected void refreshData() {
		loadPatients();
	}

	private void loadPatients() {
		showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database read runs off the main thread; the list goes back through the
				// handler, which also hides the dialog opened above.
				List<ECContacts> list = GroupContactSqlManager.getGroupOfContacts(groupId);
				handler.obtainMessage(MSG_PATIENTS_LOADED, list).sendToTarget();
			}
		}).start();
	}

	/**
	 * 服务器修改成功后才改本地；失败时复选框恢复原状态。
	 */
	private void modifyShowInContacts(final String newValue) {
		// Offline, the box goes back to the stored flag at once; no dialog is shown and nothing is
		// sent.
		if (!checkNetWork()) {
			showInContactsCheck.setChecked("1".equals(showInContacts));
			return;
		}
		showDialog();
		// Only the visibility value is sent; the other group fields are passed as null.
		APIService.getInstance().groupInfoModify(ECApplication.getInstance(), groupId, null, null, newValue, null,
				new HttpHandler() {

					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Only code 000 counts as success; then the field, the local group row and
						// the broadcast are updated in that order.
						if ("000".equals(code)) {
							showInContacts = newValue;
							GroupsBean group = new GroupsBean();
							group.setGroupId(groupId);
							group.setRlGroupId(rlGroupId);
							group.setShowInContacts(newValue);
							GroupSqlManagerNew.updateGroup(group);
							// 通讯录页收到后重新读取
							sendBroadcast(new Intent("showInContacts"));
						} else {
							ToastUtil.showMessage(getString(R.string.group_patient_modify_failed) + "(" + code + ")");
						}
						// Every outcome ends by setting the box from showInContacts, which changes
						// only on success. Example: the flag is 0, the user ticks the box and the
						// server returns another code, so the box goes back to unchecked and the
						// toast shows that code.
						showInContactsCheck.setChecked("1".equals(showInContacts));
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						ToastUtil.showMessage(getString(R.string.group_patient_modify_failed) + "(" + code + ")");
						showInContactsCheck.setChecked("1".equals(showInContacts));
					}

					@Override
					public void onError() {
						super.onError();
						ToastUtil.showMessage(R.string.group_patient_modify_failed);
						showInContactsCheck.setChecked("1".equals(showInContacts));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The dialog is hidden only here, not in the result callbacks above.
						hideDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加了患者，或在详情页删除了患者
		if ((requestCode == REQUEST_ADD_PATIENT || requestCode == REQUEST_PATIENT_DETAIL) && resultCode == RESULT_OK) {
			// Reloads from the local table; the returned data is not read.
			loadPatients();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		// patientNum is the adapter's count, the size of the last loaded list, not a fresh
		// database count; RESULT_OK is set even when nothing changed.
		intent.putExtra("patientNum", adapter.getCount());
		intent.putExtra("showInContacts", showInContacts);
		setResult(RESULT_OK, intent);
		finish();
	}
}

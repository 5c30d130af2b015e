/*
 * Extends the shared patient picker so that chosen patients are added to one tag. initData reads
 * the group, the tag and the tag's current members from the intent. initView turns the members
 * into a map keyed by patient id for the base picker, and refreshData loads every contact of the
 * group off the main thread. choosePatient sends the selected ids to the server, and only after a
 * successful reply does tagAddPatient store the relations locally, broadcast the change and return
 * RESULT_OK.
 */
package com.welnetro.doctor.ui.contact.tag.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.PatientAndTagRelationSqlManager;
import com.welnetro.doctor.ui.contact.activity.ChoosePatientsActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.tag.bean.PatientAndTagRelation;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag下添加用户界面
 */
public class TagChoosePatientsActivity extends ChoosePatientsActivity {
	
	private List<ECContacts> existList;
	/**
	 * Keyed by getPatientsId(), so a member listed twice in existList keeps only its last entry.
	 */
	private Map<String, ECContacts> existMap;
	
	private String groupId;
	private String tagId;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		tagId = intent.getStringExtra("tagId");
		// The cast assumes the caller put an ArrayList under "contactsList"; a missing extra
		// leaves existList null, and initView then passes an empty map.
		existList = (ArrayList<ECContacts>) intent.getSerializableExtra("contactsList");
	}
	
	@Override
	protected void initView() {
		super.initView();
		existMap = new HashMap<>();
		if (existList != null) {
			for (int i = 0; i < existList.size(); i++) {
				ECContacts ecContacts = existList.get(i);
				existMap.put(ecContacts.getPatientsId(), ecContacts);
			}
		}
		existECContactsMap(existMap);
	}
	
	@Override
	protected void refreshData() {
		new AsyncTask<Object, Integer, List<ECContacts>>() {
			@Override
			protected List<ECContacts> doInBackground(Object... object) {
				// Runs on the AsyncTask worker thread; onPostExecute then hands the result to the
				// adapter on the UI thread.
				return GroupContactSqlManager.getGroupOfContacts(groupId);
			}
			
			@Override
			protected void onPostExecute(List<ECContacts> ecPatients) {
				if (ecPatients != null && ecPatients.size() > 0) {
					setAdapterData(ecPatients);
				} else {
					ToastUtil.showMessage("该工作组下无患者");
				}
				super.onPostExecute(ecPatients);
			}
		}.execute();
	}
	
	@Override
	protected void choosePatient(Map<String, ECContacts> selectMap) {
		int size = selectMap.size();
		if (size == 0) {
			ToastUtil.showMessage(getString(R.string.patient_no_select));
		} else {
			if (!checkNetWork()) {
				return;
			}
			showDialog();
			final List<PatientAndTagRelation> patrs = new ArrayList<>();
			JSONArray patientIds = new JSONArray();
			// The map keys are used as patient ids, so the JSON array and the relation list are
			// built in the same pass and always hold the same patients.
			for (Map.Entry<String, ECContacts> entry : selectMap.entrySet()) {
				String patientid = entry.getKey();
				patientIds.put(patientid);
				PatientAndTagRelation relation = new PatientAndTagRelation(patientid, tagId, groupId);
				patrs.add(relation);
			}
			APIService.getInstance().addPatientToTag(this, tagId, UserManager.getInstance().getSaveID(), groupId, patientIds, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					hideDialog();
					if ("000".equals(code)) {
						// Relations are stored locally only after the server accepts them, so the
						// local table does not get ahead of the server.
						tagAddPatient(patrs);
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}
				
				@Override
				public void onFailure(String code, String message) {
					// Code "1002" gets its own message; any other failure code is shown in the
					// generic retry message.
					if ("1002".equals(code)) {
						ToastUtil.showMessage("患者最多设置10个标签(" + code + ")");
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
					super.onFailure(code, message);
					hideDialog();
				}
				
				@Override
				public void onError() {
					ToastUtil.showMessage("操作失败,请重试");
					super.onError();
					hideDialog();
				}
			});
		}
	}
	
	private void tagAddPatient(final List<PatientAndTagRelation> list) {
		new AsyncTask<Object, Integer, String>() {
			@Override
			protected String doInBackground(Object... objects) {
				// The database write runs on the worker thread, and the broadcast and finish
				// happen in onPostExecute only after it completes.
				PatientAndTagRelationSqlManager.insert(list);
				return null;
			}
			
			@Override
			protected void onPostExecute(String s) {
				hideDialog();
				ToastUtil.showMessage("添加成功");
				PatientAndTagRelationSqlManager.sendBroadcastForPatientAndTagRelationTableChanged();
				setResult(RESULT_OK);
				finish();
				super.onPostExecute(s);
			}
		}.execute();
	}
}

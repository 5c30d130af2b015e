/*
 * Shows the patients bound to one tag, lets the user rename the tag, add members or remove a
 * member. initData takes the Tag parcelable and group from the intent, and initView wires the
 * list, the side letter bar and the title buttons only when a tag was given. Members are read from
 * PatientAndTagRelationSqlManager on a background thread and delivered to the adapter through the
 * handler as message 1. Adding members or opening a patient starts another screen for a result,
 * and a RESULT_OK reply reloads the list. Deleting a member and renaming the tag each call the
 * server first and change the local tables only after a success reply.
 */
package com.welnetro.doctor.ui.contact.tag.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.PatientAndTagRelationSqlManager;
import com.welnetro.doctor.storage.TagSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.contact.tag.adapter.TagDetailsAdapter;
import com.welnetro.doctor.ui.contact.tag.bean.Tag;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签详情
 */
public class TagDetailsActivity extends BaseActivity {
	
	/**
	 * Message what=1 carries the member list from getDataFromDB. An empty list clears the adapter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Assumes queryAll returned an ArrayList; getDataFromDB never sends a null list,
				// so setContacts always receives a non-null list.
				ArrayList<ECContacts> memberlist = (ArrayList<ECContacts>) msg.obj;
				mTagDetailsAdapter.setContacts(memberlist);
				break;
			}
		}
	};

	/**
	 * Read from the "tag" extra; its id and getGroupIdOfTag() key both the member query and every
	 * server request on this screen.
	 */
	private Tag tagBean;
	private String groupId;
	
	private SideBar sidrbar;
	private ListView contact_list_view;
	private TextView emptyImage;
	private TextView addPerson;
	private TitleViewBlue titile;
	private EditText tagName;
	
	private TagDetailsAdapter mTagDetailsAdapter;

	@Override
	protected void initData() {
		if(getIntent().hasExtra("tag")){
			tagBean = getIntent().getParcelableExtra("tag");
		}
		groupId = getIntent().getStringExtra("groupId");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_tag_member;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// All listeners and the adapter are set up only inside this branch, so without a "tag"
		// extra mTagDetailsAdapter stays null.
		if(tagBean != null){
			titile.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
				@Override
				public void onRightClick(int index) {
					modifyTag();
				}
				
				@Override
				public void OnLeftClick(int index) {
					finish();
				}
			});
			tagName.setText(tagBean.getName());
			contact_list_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mTagDetailsAdapter = new TagDetailsAdapter(this);
			contact_list_view.setAdapter(mTagDetailsAdapter);
			contact_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Uses the adapter's own list so that position maps to the same contact that
					// was tapped.
					ArrayList<ECContacts> ecContacts = (ArrayList<ECContacts>) mTagDetailsAdapter.getContacts();
					if (ecContacts != null) {
						Intent intent = new Intent(TagDetailsActivity.this, PatientsDetailsActivity.class);
						intent.putExtra("HPATIENTS", ecContacts.get(position));
						//非必传字段
						if (!StringUtils.isEmpty(groupId)) {
							intent.putExtra("groupId", groupId);
						}
						// Request code 2 marks the return from the patient details screen in
						// onActivityResult.
						startActivityForResult(intent, 2);
					}
				}
			});
			contact_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ECContacts contact = (ECContacts) parent.getAdapter().getItem(position);
					deleteSure(contact);
					// Returning true consumes the long press, so the ordinary item click does not
					// also fire.
					return true;
				}
			});
			addPerson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<ECContacts> ecContacts = (ArrayList<ECContacts>) mTagDetailsAdapter.getContacts();
					Intent intent = new Intent(TagDetailsActivity.this, TagChoosePatientsActivity.class);
					intent.putExtra("tagId", tagBean.getId());
					intent.putExtra("contactsList", ecContacts);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, 1);
					MobclickAgent.onEvent(TagDetailsActivity.this, "tag_member_add");
				}
			});
			sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				@SuppressLint("NewApi")
				public void onTouchingLetterChanged(final String s) {
					// 该字母首次出现的位置
					contact_list_view.post(new Runnable() {
						@Override
						public void run() {
							// getPositionForSection gives -1 when no entry starts with the touched
							// letter, and in that case the selection is left unchanged.
							int position = mTagDetailsAdapter.getPositionForSection(s.charAt(0));
							contact_list_view.requestFocusFromTouch();
							if (position != -1) {
								contact_list_view.setSelection(position);
							}
						}
					});

				}
			});
		}
	}
	
	@Override
	protected void refreshData() {
		getDataFromDB();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the member picker and request 2 is the patient details screen; after either
		// one returns RESULT_OK the list is rebuilt from the database.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getDataFromDB();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			getDataFromDB();
		}
	}

	private void deleteSure(final ECContacts contact) {
		String msg = "确认要删除标签下该患者?";
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMsgText(msg);
		dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed right after the request starts; the progress dialog
				// shown by deletePatientFromTag covers the wait.
				deletePatientFromTag(contact);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void getDataFromDB(){
		// The query runs on a plain thread, and the handler, created on the main thread with the
		// activity, moves the result back to the UI thread before the adapter is touched.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ECContacts> list =
						PatientAndTagRelationSqlManager.queryAll(tagBean.getGroupIdOfTag(), tagBean.getId());
				// A null result sends no message, so the adapter keeps whatever list it already
				// shows.
				if(list != null){
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 *删除Tag下某个某人与Tag绑定关系
	 */
	private void deletePatientFromTag(final ECContacts contact){
		// Returns quietly with no network, no contact or an empty patient id, before any dialog is
		// shown.
		if (!NetWorkUtils.checkNetWork(true) || contact == null) {
			return;
		}
		final String patientId = contact.getPatientsId();
		if (StringUtils.isEmpty(patientId)) {
			return;
		}
		showDialog();
		// The id must parse as an int; "1024" becomes the one-element array [1024], and a
		// non-numeric id throws NumberFormatException before the request is sent.
		JSONArray patientIds = stringtoJson(Integer.valueOf(patientId));
		MobclickAgent.onEvent(this, "tag_member_del_patient");
		APIService.getInstance().DeletePatientFromTag(ECApplication.getInstance(), tagBean.getId(), tagBean.getGroupIdOfTag(),
				patientIds, new HttpHandler() {
					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						if ("000".equals(code)) {
							ToastUtil.showMessage("删除成功");
							// On success the relation row, the adapter entry and listeners of the
							// broadcast are all updated, so the list does not need to be reloaded
							// from the database.
							PatientAndTagRelationSqlManager.deleteByPatientIdAndTagId(patientId, tagBean.getId());
							mTagDetailsAdapter.removePatinet(contact);
							PatientAndTagRelationSqlManager.sendBroadcastForPatientAndTagRelationTableChanged();
						} else {
							ToastUtil.showMessage("操作失败,请重试(" + code + ")");
						}
					}
					
					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
					
					@Override
					public void onFinish() {
						// The progress dialog is closed here rather than in onEnd, so it closes
						// once the request has finished.
						hideDialog();
						super.onFinish();
					}
				});
	}
	
	private JSONArray stringtoJson(int id){
		JSONArray jArray = new JSONArray();
		jArray.put(id);
		return jArray;
	}

	private void modifyTag(){
		// The network check comes before name validation, so with no network even an invalid name
		// gives no validation message.
		if (!checkNetWork()) {
			return;
		}
		// Unlike AddTagActivity, the name is not trimmed, so surrounding spaces count toward the 2
		// to 16 character limits and toward the unchanged-name comparison.
		final String newName = tagName.getText().toString();
		if (StringUtils.isEmpty(newName)) {
			ToastUtil.showMessage("标签名不可为空");
		} else if (newName.length() < 2) {
			ToastUtil.showMessage("标签名称不能小于2个字");
		} else if (newName.length() > 16) {
			ToastUtil.showMessage("标签名称不能大于16个字");
		} else if(newName.equals(tagBean.getName())){
			finish();
		} else {
			MobclickAgent.onEvent(this, "tag_member_savetag");
			showDialog();
			APIService.getInstance().modifyTag(this, tagBean.getId(), tagBean.getGroupIdOfTag(), UserManager.getInstance().getSaveID(), newName, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if ("000".equals(code)) {
						ToastUtil.showMessage("保存成功");
						// The in-memory tag and its stored row are updated only after the server
						// accepts the new name.
						tagBean.setName(newName);
						TagSqlManager.update(tagBean);
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}
				
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					if ("3008".equals(code)) {
						ToastUtil.showMessage("标签不存在(" + code + ")");
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}
				
				@Override
				public void onFinish() {
					hideDialog();
					super.onFinish();
				}
			});
		}
	}
}

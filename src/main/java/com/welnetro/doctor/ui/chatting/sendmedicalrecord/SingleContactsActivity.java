/*
 * Shows the user's personal patient contacts read from the local database, sorted by pinyin, and
 * returns the tapped contact as the activity result after confirmation. Loading goes refreshData →
 * LOAD_DATA (after 100 ms) → getDataFromDB → handler message 1. If the database is empty the first
 * time, the contact list is fetched from the server page by page. Each page is stored on a
 * background thread, and message 2 asks for the next page until the server reports "fin"; the
 * database is then read again. isHttpLoad is the shared flag that limits this to one network
 * round; a second empty read shows the empty view.
 */
package com.welnetro.doctor.ui.chatting.sendmedicalrecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleContactsActivity extends BaseActivity {

	/**
	 * Result extra key. Its value is an ArrayList<ECContacts> holding the one confirmed contact.
	 * SelectPatientActivity reads the same key.
	 */
	public static final String SEND_MEDICAL_RECORD_PATIENT = "send_medical_record_patient";
	private TitleViewBlue title;
	private ListView chooseContactsListView;
	private SingleContactsAdapter sortAdapter;
	private TextView emptyImage;

	/**
	 * Set just before the first network fetch. Afterwards, an empty database read shows the empty
	 * view instead of fetching again.
	 */
	private boolean isHttpLoad = false;
	/**
	 * 比较器
	 */
	protected PinyinComparator pinyinComparator;

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_single_contacts;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		chooseContactsListView = (ListView) findViewById(R.id.chooseContactsListView);
		emptyImage = (TextView) findViewById(R.id.emptyImage);
		chooseContactsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sortAdapter = new SingleContactsAdapter(this);
		chooseContactsListView.setAdapter(sortAdapter);
		pinyinComparator = new PinyinComparator();

		/* 条目点击事件 */
		chooseContactsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int headerViewsCount = chooseContactsListView
								.getHeaderViewsCount();
						// Taps beyond the adapter's count or on header rows are ignored. The
						// position is then shifted past the headers, so with one header, position
						// 3 maps to item 2.
						if (position >= sortAdapter.getCount()
								|| position < headerViewsCount) {
							return;
						}
						position = position - headerViewsCount;
						ECContacts contact = (ECContacts) sortAdapter
								.getItem(position);

						// 添加到工作组

						addMedicalRecordDialog(contact);

					}
				});

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				SingleContactsActivity.this.finish();
			}

			@Override
			public void onRightClick(int i) {
			}
		});

	}

	@Override
	protected void refreshData() {
		showDialog();
		// Reading is posted through the handler. Results always reach the views through
		// handleMessage, whichever thread calls getDataFromDB.
		handler.postDelayed(LOAD_DATA, 100);
	}

	/**
	 * 从数据库中读取联系人数据
	 */
	protected void getDataFromDB() {
		ArrayList<ECContacts> contacts = ContactsPatientsSqlManager
				.getPersonalContacts();
		if (contacts != null && !contacts.isEmpty()) {
			// Sorting is skipped for a null or empty list.
			Collections.sort(contacts, pinyinComparator);
		}
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = contacts;
		handler.sendMessage(msg);
	}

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
						data.putExtra(SEND_MEDICAL_RECORD_PATIENT, contacts);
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

	/**
	 * Wraps the database read so it can be posted with a delay from refreshData.
	 */
	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
			getDataFromDB();
		}
	};

	protected void getbuddyDataFromNetWork() {
		// Without a network, the loading dialog is hidden and nothing is requested.
		if (!NetWorkUtils.checkNetWork(true)) {
			hideDialog();
			return;
		}

		// The stored increment info for "contactList" is sent with the request, so the server can
		// return only the next part of the list.
		String incmntInfoString = TableIncrementLoadInfoSqlManager
				.query("contactList");
		APIService.getInstance().getContactList(this, incmntInfoString,
				new HttpHandler() {
					@Override
					public void onEnd(String resultCode, String resultMsg,
							JSONObject resultJo) {
						super.onEnd(resultCode, resultMsg, resultJo);
						// "000" is treated as success. Any other code, or a failure, shows a toast
						// with that code.
						if ("000".equals(resultCode)) {
							parsingContactsJSON(resultJo);
						} else {
							ToastUtil.showMessage("数据加载失败(" + resultCode + ")");
						}
					}

					@Override
					public void onFailure(String resultCode, String reason) {
						super.onFailure(resultCode, reason);
						ToastUtil.showMessage("数据加载失败(" + resultCode + ")");
					}

					@Override
					public void onFinish() {
						// The dialog is hidden when the request ends, even though a successful
						// response is still being parsed on another thread.
						hideDialog();
						super.onFinish();
					}
				});
	}

	protected void parsingContactsJSON(final JSONObject resultJo) {
		// Parsing and database writes run on a new thread, so the network callback returns at
		// once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("list");
				List<ECContacts> contacts = new ArrayList<ECContacts>();
				ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
				JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				if (tagListJSON != null) {
					JSONObject object = null;
					int length = tagListJSON.length();
					String name;
					String headImg;
					String phone;
					String patientId;
					String wechatid;
					String voipAccount;
					String relationStatus;
					String ownRemark;
					String reqRemark;
					int addType;
					for (int i = 0; i < length; i++) {
						try {
							object = tagListJSON.getJSONObject(i);
							name = object.optString("name");
							headImg = object.optString("headImg");
							phone = object.optString("phone");
							patientId = object.optString("patientId");
							wechatid = object.optString("wechatid");
							voipAccount = object.optString("voipAccount");
							relationStatus = object.optString("relationStatus");
							ownRemark = object.optString("ownRemark");
							reqRemark = object.optString("reqRemark");
							// The key is read as "addtType", as spelled in the response.
							addType = object.optInt("addtType");
							ECContacts contact = new ECContacts(voipAccount);
							contact.setType(addType);
							contact.setWechatid(wechatid);
							contact.setNickname(name);
							contact.setHeadurl(headImg);
							contact.setPhone(phone);
							contact.setPatientsId(patientId);
							contact.setRelationStatus(relationStatus);
							contact.setDoctorId(UserManager.getInstance()
									.getSaveID());
							contact.setOwnRemark(ownRemark);
							// Entries with relationStatus "2" are stored as pending add-buddy
							// requests with type 0 and state 0. Every other entry is stored as a
							// personal contact.
							if ("2".equals(relationStatus)) {
								RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
								addBuddyBean.setPatientName(name);
								addBuddyBean.setDoctorId(UserManager
										.getInstance().getSaveID());
								addBuddyBean.setPicURL(headImg);
								addBuddyBean.setPatientId(patientId);
								addBuddyBean.setType(0);
								addBuddyBean.setState(0);
								addBuddyBean.setRemark(reqRemark);
								addBuddyBeans.add(addBuddyBean);
							} else {
								contacts.add(contact);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
					ContactsPatientsSqlManager.insertContacts(contacts);
					// The new increment info is stored under the same key that the next request
					// reads, so each fetch continues where the last one stopped.
					TableIncrementLoadInfoSqlManager.insert(
							"contactList", infoJSON.toString());
					// When "fin" is false, message 2 starts the next page request from the main
					// thread. When it is true, the database is reread here and the result reaches
					// the list through message 1.
					if (!infoJSON.optBoolean("fin")) {
						handler.sendEmptyMessage(2);
					} else {
						getDataFromDB();
					}
				}
			}
		}).start();
	}

	/**
	 * Message 1 carries a database read result; message 2 triggers another network page.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<ECContacts> contacts = (List<ECContacts>) msg.obj;
				if (contacts != null && contacts.size() > 0
						&& sortAdapter != null) {
					emptyImage.setVisibility(View.GONE);
					sortAdapter.setList(contacts);
					hideDialog();
				} else {
					// An empty result after the network round shows the empty view; the first
					// empty result starts that round instead.
					if (isHttpLoad) {
						emptyImage.setVisibility(View.VISIBLE);
					} else {
						isHttpLoad = true;
						getbuddyDataFromNetWork();
					}
				}
				break;
			case 2:
				getbuddyDataFromNetWork();
				break;
			default:
				break;
			}
		}
	};
}

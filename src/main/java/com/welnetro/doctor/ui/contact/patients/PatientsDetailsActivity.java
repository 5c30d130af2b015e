/*
 * Shows one patient's profile to a doctor, either as a personal contact or, when a groupId extra
 * is present, as a patient of a work group. Intent extras fill the contact and the flags, and
 * initView decides which rows are visible. refreshData first shows the contact it already holds,
 * then asks the server for fresh patient details and the next scheduled visit. Server replies and
 * a background database lookup reach the views through one Handler. Row taps open related screens
 * or start requests for a call, a chat, remark or tag editing, visit arrangement or removal, and
 * the arrangement screen reports back through both onActivityResult and the CallBack registered on
 * it.
 */
package com.welnetro.doctor.ui.contact.patients;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.PatientAndTagRelationSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.tag.activity.TagPersonalChooseActivity;
import com.welnetro.doctor.ui.dialog.CusCallDialog;
import com.welnetro.doctor.ui.dialog.CusListDialog;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.CallBack;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeCofrimActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.PatientsArrangementsActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;
import com.welnetro.doctor.ui.toolkit.illnessrecords.ChartFileActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QunairePatientActivity;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者基本信息
 */
public class PatientsDetailsActivity extends BaseActivity implements
		View.OnClickListener, CallBack {
	/**
	 * Message codes for handler: GET_PATIENTS_SUCCESS carries a refreshed ECContacts,
	 * GET_NEXT_TIME asks it to show the date held in hospitalArrangeBean, and GET_DOCTOR_ID
	 * carries the ID of the doctor who added the patient to the group.
	 */
	private static final int GET_PATIENTS_SUCCESS = 1;
	private static final int GET_NEXT_TIME = 2;
	private static final int GET_DOCTOR_ID = 3;
	private TextView patientsName, patientPhone, tumorType, birthday, city;
	private TextView remark, persnalRemark, arrangeData;
	private ImageView PhoneImageView, informationImag, sexImage,
			patientHeadImag;
	private RelativeLayout remarkLayout, medicalRecords, hospitalArrange,
			patientDetails, questionnaire;
	private Button sendMsg;
	/**
	 * Set when opened from a chat; it forces the chat, arrangement and chart rows visible and
	 * makes the send button close this screen instead of opening another chat.
	 */
	private boolean fromChattingActivity;

	private boolean isGroup;
	private String groupId;
	private TitleViewBlue title;

	/**
	 * Stays true unless the needDelBtn extra says otherwise; it controls the editing rows and, for
	 * a personal contact, the title's right-hand delete button.
	 */
	private boolean needShowDelBtn = true;

	/**
	 * Cleared when reqGroupInfo starts a request and set back to true on each failure path.
	 */
	private boolean isGroupMember = true;

	/**
	 * The patient being shown; it starts as the HPATIENTS extra or an empty ECContacts, is filled
	 * in place by getUserInfoByD and is replaced by the object sent with GET_PATIENTS_SUCCESS.
	 */
	private ECContacts contacts;

	// 详情中显示手机号码的标记
	private String patientPhoneString;

	private String doctorTel;

	private HospitalArrangeBean hospitalArrangeBean;// 预约对象

	/**
	 * Patient ID sent by the call, detail and next-visit requests; it is taken from the extra and
	 * replaced by setPatientData whenever the contact has a non-empty ID.
	 */
	private String patientId;

	/**
	 * Each optional extra is read only when present, so fields otherwise keep their defaults:
	 * contacts becomes an empty ECContacts rather than null, and needShowDelBtn stays true.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("HPATIENTS")) {
			contacts = (ECContacts) intent.getSerializableExtra("HPATIENTS");
		} else {
			contacts = new ECContacts();
		}
		if (intent.hasExtra("doctorTel"))
			doctorTel = intent.getStringExtra("doctorTel");

		if (intent.hasExtra("needDelBtn"))
			needShowDelBtn = intent.getBooleanExtra("needDelBtn", true);

		if (intent.hasExtra("patientId"))
			patientId = intent.getStringExtra("patientId");

		if (intent.hasExtra("fromChattingActivity"))
			fromChattingActivity = intent.getBooleanExtra(
					"fromChattingActivity", false);

		if (intent.hasExtra("isGroup")) {
			isGroup = intent.getBooleanExtra("isGroup", false);
		}

		if (intent.hasExtra("groupId")) {
			groupId = intent.getStringExtra("groupId");
		}

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_patients_details;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// Runs before any view field below is touched.
		ViewAttacher.attach(this);
		// 隐藏
		informationImag.setVisibility(View.GONE);
		// 动态设置的高度和宽度
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.hz_head_104);
		// The placeholder drawable is decoded only to read its pixel height and is then recycled.
		// The avatar view becomes a square of that size, so a drawable 208 px tall gives a 208 by
		// 208 avatar.
		int height = bitMap.getHeight();
		if (!bitMap.isRecycled()) {// 回收
			bitMap.recycle();
		}

		// 头像
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) patientHeadImag
				.getLayoutParams();
		lp.height = height;
		lp.width = height;
		patientHeadImag.setLayoutParams(lp);

		// Without needDelBtn the remark, send, arrangement, chart and questionnaire rows are
		// hidden.
		if (needShowDelBtn) {
			remarkLayout.setVisibility(View.VISIBLE);
			sendMsg.setVisibility(View.VISIBLE);
			medicalRecords.setVisibility(View.VISIBLE);
			hospitalArrange.setVisibility(View.VISIBLE);
			questionnaire.setVisibility(View.VISIBLE);
		} else {
			remarkLayout.setVisibility(View.GONE);
			sendMsg.setVisibility(View.GONE);
			medicalRecords.setVisibility(View.GONE);
			hospitalArrange.setVisibility(View.GONE);
			questionnaire.setVisibility(View.GONE);
		}

		// Applied after the block above so that a chat origin overrides it. With needDelBtn false
		// and fromChattingActivity true, the arrangement, chart and send views come back while the
		// remark and questionnaire rows stay hidden.
		if (fromChattingActivity) {
			medicalRecords.setVisibility(View.VISIBLE);
			hospitalArrange.setVisibility(View.VISIBLE);
			sendMsg.setVisibility(View.VISIBLE);
		}

		PhoneImageView.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		medicalRecords.setOnClickListener(this);
		hospitalArrange.setOnClickListener(this);

		sendMsg.setOnClickListener(this);
		patientDetails.setOnClickListener(this);
		questionnaire.setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int leftViewID) {
				finish();
			}

			@Override
			public void onRightClick(int rightViewID) {
				// The right title button leads into the delete-patient flow; refreshData and the
				// GET_DOCTOR_ID message decide whether it is shown.
				popWindonwShow();

			}
		});
		Intent intent = getIntent();
		// For a group patient, the group's doctor list is fetched and stored locally.
		if (intent.hasExtra("groupId")) {
			String groupId = intent.getStringExtra("groupId");
			// 获取服务端数据 然后更新本地
			reqGroupInfo(groupId, false);
		}
	}

	// 请求组信息
	private void reqGroupInfo(final String groupId, final boolean isGroupChangeAdmin) {
		// Nothing is sent when checkNetWork fails. Only a result code of 000 reaches pareseInfo;
		// every other outcome shows a toast and restores isGroupMember.
		if (checkNetWork()) {
			showDialog();
			isGroupMember = false;
			APIService.getInstance().reqGroupInfo(ECApplication.getInstance(), groupId,
					new HttpHandler() {
						@Override
						public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
							super.onEnd(resultCode, resultMessage, resultJo);
							if ("000".equals(resultCode)) {
								pareseInfo(resultJo, isGroupChangeAdmin);
							} else {
								isGroupMember = true;
								ToastUtil.showMessage("加载数据失败(" + resultCode
										+ ")");
							}
							
						}
						@Override
						public void onFailure(String errorCode, String error) {
							super.onFailure(errorCode, error);
							isGroupMember = true;
							if("2008".equals(errorCode)){
								ToastUtil.showMessage("加载数据失败(" + errorCode
										+ ")");
							}else if("3006".equals(errorCode)){
								ToastUtil.showMessage("工作组关系数据不存在(" + errorCode
										+ ")");
							}else {
								ToastUtil.showMessage("工作组数据不存在(" + errorCode
										+ ")");
							}
						}
						@Override
						public void onError() {
								isGroupMember = true;
								ToastUtil.showMessage("加载数据失败"
										+ "(onError)");
								super.onError();
						}
						@Override
						public void onFinish() {
							super.onFinish();
							hideDialog();
						}
					});
		}
	

	}

	/**
	 * Turns each entry of the doctorList array into an ECGroupMemberBean tagged with this screen's
	 * groupId field, then writes the whole list with one insertGroupMembers call. A parse error
	 * leaves the loop early, and in that case nothing is inserted.
	 */
	@SuppressWarnings("unchecked")
	private void pareseInfo(JSONObject resultJo, final boolean isGroupChangeAdmin) {
		try {
			JSONArray jsonArray = resultJo.optJSONArray("doctorList");
			List<ECGroupMemberBean> list = new ArrayList<ECGroupMemberBean>();
			for (int i = 0, length = jsonArray.length(); i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ECGroupMemberBean actityInfo = new ECGroupMemberBean();
				actityInfo.setTel(jsonObject.optString("doctorTel"));
				String doctorId = jsonObject.optString("doctorId");
				actityInfo.setDoctorId(doctorId);
				actityInfo.setHeadImage(jsonObject.optString("headImg"));
				actityInfo.setDisplayName(jsonObject.optString("doctorName"));
				actityInfo.setVoipAccount(jsonObject.optString("voipAccount"));
				String joinTime = jsonObject.optString("joinTime");
				actityInfo.setBelong(groupId);
				list.add(actityInfo);
			}
			GroupMemberSqlManagerNew.insertGroupMembers(list);	
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the call dialog; its neutral button closes the dialog and then asks the server,
	 * through callBack, to start a call to the patient.
	 */
	@SuppressWarnings({ "deprecation" })
	private void showPhoneAlertDialog() {
		CusCallDialog mDialog = new CusCallDialog(this);
		mDialog.setNeutralButton( new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callBack();
			}
		});
	}

	/**
	 * A personal contact shows the right title button only when needShowDelBtn is set, and the row
	 * is labelled as a private remark. A group patient starts with the button hidden until
	 * isDetelePatient finds that the signed-in doctor added the patient, and the row is relabelled
	 * for tag setting.
	 */
	@Override
	protected void refreshData() {
		// 判断是否是自己工作组
		if (StringUtils.isEmpty(groupId)) {
			if (needShowDelBtn) {
				title.setRightShow();
			} else {
				title.setRightInShow();
			}
			persnalRemark.setText("私人备注");
		} else {
			title.setRightInShow();
			persnalRemark.setText("设置标签");
			isDetelePatient();
		}
		// setPatientData runs first because it copies the contact's ID into patientId, which the
		// two server requests that follow then send.
		setPatientData(contacts);
		getUserInfoByD();
		getNextRemind(patientId);
	}

	@Override
	public void onClick(View v) {
		if (isClickBlocked()) {
			return;
		}

		switch (v.getId()) {
		// 打电话
		case R.id.PhoneImageView:
			MobclickAgent.onEvent(this, "patient_call");
			showPhoneAlertDialog();

			break;

		// 发送消息
		case R.id.sendMsg:
			MobclickAgent.onEvent(this, "patient_chat");
			// When opened from a chat, closing this screen returns to that chat instead of
			// stacking a second one.
			if (fromChattingActivity) {
				finish();
			} else {
				if (StringUtils.isEmpty(groupId)) {
					// A personal chat is addressed by the contact's contactid, which
					// getUserInfoByD fills from the server's voipAccount.
					Intent mIntent = new Intent(getApplicationContext(),
							ChattingActivity.class);
					// 个人会话
					mIntent.putExtra("recipients", contacts.getContactid());
					mIntent.putExtra("contact_user", contacts.getNickname());
					startActivity(mIntent);
				} else {
					// 工作组会话
					// 组会话
					reqChatgroupCreate();
				}
			}
			break;
		// 备注 / 标签
		case R.id.remarkLayout:
			// A personal contact edits a private remark under request code 2, which
			// onActivityResult reads back. A group patient goes to tag selection, and that screen
			// returns nothing here.
			if (StringUtils.isEmpty(groupId)) {
				MobclickAgent.onEvent(this, "patient_setremark");
				Intent mIntent = new Intent(this, RemarkActivity.class);
				mIntent.putExtra("patientId", contacts.getPatientsId());
				mIntent.putExtra("remark", contacts.getOwnRemark());
				startActivityForResult(mIntent, 2);
			} else {
				MobclickAgent.onEvent(this, "patient_settag");
				// 设置标签
				Intent intent = new Intent(this,
						TagPersonalChooseActivity.class);
				intent.putExtra("tagpersonalchooseactivitygroupid", groupId);
				intent.putExtra("tagpersonalchooseactivitypatientid",
						contacts.getPatientsId());
				startActivity(intent);
			}
			break;
		// 医院安排
		case R.id.medicalRecords:
			MobclickAgent.onEvent(this, "patient_calendar");
			// The view held in medicalRecords opens the arrangement screens. An empty date label
			// means no next visit is known, so a new arrangement starts under request code 3.
			// Otherwise the bean filled by getNextRemind or onRefershData is shown for
			// confirmation under request code 1.
			if (needShowDelBtn || fromChattingActivity) {
				String hospitalArrangeData = arrangeData.getText().toString();
				if (StringUtils.isEmpty(hospitalArrangeData)) {
					Intent intent = new Intent(this,
							PatientsArrangementsActivity.class);
					contacts.setGroupId(groupId);
					intent.putExtra("contacts", contacts);
					intent.putExtra("isPatientsDetailsActivity", true);
					startActivityForResult(intent, 3);
				} else {
					Intent intent = new Intent(this,
							HospitalArrangeCofrimActivity.class);
					hospitalArrangeBean.setPatientsName(contacts.getNickname());
					// 设置GroupId
					String GroupId = contacts.getGroupId();
					if (!StringUtils.isEmpty(GroupId)) {
						hospitalArrangeBean.setGroupId(GroupId);
					}
					intent.putExtra("hospitalArrangeBean", hospitalArrangeBean);
					intent.putExtra("isPatientsDetailsActivity", true);
					startActivityForResult(intent, 1);
				}
				// 表示是PatientsDetails界面跳转到HospitalArrangeCofrimActivity;
				HospitalArrangeCofrimActivity.setmPatientsDetailback(this);
			} else {
				finish();
			}
			break;
		// 就诊记录
		case R.id.hospitalArrange:
			// The view held in hospitalArrange opens the chart file screen for this contact.
			MobclickAgent.onEvent(this, "patient_record");
			// 点击就诊记录 跳转到就诊记录界面
			Intent chartIntent = new Intent(this, ChartFileActivity.class);
			chartIntent.putExtra("HPATIENTS", contacts);
			startActivity(chartIntent);
			break;
		// 基本信息
		case R.id.patientDetails:
			MobclickAgent.onEvent(this, "patient_info");
			Intent basicInfo = new Intent(this, PatientBasicInfoActivity.class);
			basicInfo.putExtra("contacts", contacts);
			startActivity(basicInfo);
			break;
		// 随访记录
		case R.id.questionnaire:
			MobclickAgent.onEvent(this, "patient_questionary");
			Intent qintent = new Intent(this, QunairePatientActivity.class);
			qintent.putExtra("patientId", contacts.getPatientsId());
			startActivity(qintent);
			break;

		default:
			break;
		}
	}

	/**
	 * 拨打
	 */
	private void callBack() {
		// Sends patientId and the contact's phone number. The success toast tells the doctor to
		// wait for an incoming call, a failure code or network error shows its own toast, and
		// onFinish hides the progress dialog.
		if (checkNetWork()) {
		showDialog();
		APIService.getInstance().callback(this, patientId,
				contacts.getPhone(), new HttpHandler() {
					@Override
					public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
						super.onEnd(resultCode, resultMessage, resultJo);
						if ("000".equals(resultCode)) {
							ToastUtil.showMessage("拨打成功，请等待来电");
						}
					}
					
					@Override
					public void onFailure(String errorCode, String error) {
						super.onFailure(errorCode, error);
						ToastUtil.showMessage("拨打失败，请稍候再拨");
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						hideDialog();
					}
					
					@Override
					public void onError() {
						super.onError();
						ToastUtil.showMessage(R.string.net_not_available);
					}
				});
		}
	}

	/**
	 * Does nothing for a null contact or one with an empty patient ID, so the empty ECContacts
	 * built in initData leaves the layout defaults. The remark is written only when it is
	 * non-empty, and a sex value other than 0 or 1 leaves the sex icon unchanged. The method ends
	 * by adopting the contact's ID as patientId.
	 */
	public void setPatientData(ECContacts contact) {
		if (contact != null && !TextUtils.isEmpty(contact.getPatientsId())) {
			// displayName
			patientsName.setText(contact.getNickname());
			// tel
			patientPhoneString = contact.getPhone();
			patientPhone.setText(patientPhoneString);
			// tumourType
			tumorType.setText(contact.getCancerTypeName());
			// birthday
			birthday.setText(contact.getBirthday());
			// city
			city.setText(contact.getCity());
			// ownRemark
			if (!TextUtils.isEmpty(contact.getOwnRemark()))
				remark.setText(contact.getOwnRemark());
			// sex
			if ("0".equals(contact.getSex())) {
				sexImage.setImageResource(R.drawable.woman);
			} else if ("1".equals(contact.getSex())) {
				sexImage.setImageResource(R.drawable.man);
			}
			// headImag
			String url = UrlUtil.getAvatarUrl(APIService.IMAGE,
					contact.getHeadurl());
			ImageLoader.getInstance().displayImage(url, patientHeadImag,
					ImageLoaderConfig.opPatientHeadImg104);
			patientId = contact.getPatientsId();
		}
	}

	// 处理后台查询的结果
	private Handler handler = new Handler() {
		// The Handler is created along with the activity on the main thread, so background
		// database work and server replies post here to update views. GET_NEXT_TIME reads
		// hospitalArrangeBean, which getNextRemind assigns before sending the message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PATIENTS_SUCCESS:
				contacts = (ECContacts) msg.obj;
				if (contacts != null) {
					setPatientData(contacts);
				}
				break;
			case GET_NEXT_TIME:
				arrangeData.setText(hospitalArrangeBean.getDate());
				break;
			case GET_DOCTOR_ID:
				String doctorId = (String) msg.obj;
				// The delete button is shown only when the doctor who added this patient to the
				// group is the signed-in doctor.
				if (StringUtils.isEquals(doctorId, UserManager.getInstance()
						.getSaveID())) {
					title.setRightShow();
				} else {
					title.setRightInShow();
				}
				break;
			}
		}
	};

	// 查询添加该患者的医生
	private void isDetelePatient() {
		// The group-contact lookup runs on a new thread, and the adding doctor's ID comes back to
		// handler as GET_DOCTOR_ID, which keeps the database read off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				String PatientDoctorID = GroupContactSqlManager.getFromDoctorId(
						groupId, contacts.getPatientsId());
				Message msg = handler.obtainMessage(GET_DOCTOR_ID);
				msg.obj = PatientDoctorID;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 加载右标题控件
	 */
	private void popWindonwShow() {
		// Whichever item in the list dialog is tapped, the delete confirmation opens and the
		// patient_del event is logged.
		CusListDialog dialog = new CusListDialog(this);
		dialog.setMsgText(R.string.detele_patient);
		dialog.setOnItemClickListener(new CusListDialog.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				patientDelete();
				MobclickAgent.onEvent(PatientsDetailsActivity.this, "patient_del");
			}
		});
	}

	/**
	 * The confirmation text and the action both depend on groupId. Without it the patient is
	 * removed as a friend through deletePatient; with it the patient is removed only from the work
	 * group through reqDeleteGroupPatient.
	 */
	private void patientDelete() {
		CustomDialog dialog = new CustomDialog(this);		
		String string = StringUtils.isEmpty(groupId)?"删除后将和患者失去好友关系":getString(R.string.group_patient_detele,contacts.getNickname());
		dialog.setMsgText(string);
		dialog.setPositiveButton(R.string.dialog_btn_confim,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (StringUtils.isEmpty(groupId)) {
							// 刪除患者
							deletePatient(contacts.getPatientsId());
						} else {
							reqDeleteGroupPatient(contacts.getPatientsId());
						}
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
	 * Asks the server for the chat group of this work group and patient. On success the returned
	 * name and IDs are stored as a GroupsBean with relation status 0 for the signed-in doctor. The
	 * chat then opens addressed to the returned rlGroupId, with the work group and chat IDs as
	 * extras. Any other code only shows a toast.
	 */
	private void reqChatgroupCreate() {
		if (checkNetWork()) {
			showDialog();
			APIService.getInstance().reqChatgroupCreate(this, groupId, patientId, new HttpHandler() {
			@Override
			public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
					super.onEnd(resultCode, resultMessage, resultJo);
					hideDialog();
					if ("000".equals(resultCode)) {
						GroupsBean groups = new GroupsBean();
						String groupName = resultJo.optString("groupName");
						String rlGroupId = resultJo.optString("rlGroupId");
						String groupsChatId = resultJo.optString("groupsChatId");
						groups.setGroupId(groupId);
						groups.setGroupsChatId(groupsChatId);
						groups.setName(groupName);
						groups.setRlGroupId(rlGroupId);
						groups.setIsGroupChat("B");
						groups.setDoctorid(UserManager.getInstance().getSaveID());
						groups.setRelationStatus("0");
						GroupSqlManagerNew.insertGroup(groups, true, false);
						Intent mIntent = new Intent(getApplicationContext(),
								ChattingActivity.class);
						mIntent.putExtra("recipients", rlGroupId);
						mIntent.putExtra("contact_user", groupName);
						mIntent.putExtra("group_id_ser", groupId);
						mIntent.putExtra("group_chat_id", groupsChatId);
						startActivity(mIntent);
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + resultCode + ")");
					}
					
			}
			@Override
			public void onFailure(String errorCode, String error) {
				super.onFailure(errorCode, error);
				hideDialog();
				// The error code selects the toast text, and unknown codes fall back to the
				// generic retry message.
				if (errorCode.equals("2000")) {
					ToastUtil.showMessage("用户不存在(" + errorCode + ")");
				} else if (errorCode.equals("2003")) {
					ToastUtil.showMessage("无操作权限(" + errorCode + ")");
				} else if (errorCode.equals("2008")) {
					ToastUtil.showMessage("工作组不存在(" + errorCode + ")");
				} else {
					ToastUtil.showMessage("操作失败,请重试(" + errorCode + ")");
				}		
			}	
		});
		}
	}

	/**
	 * Needs a network and a non-empty patient ID, so a contact without an ID never queries. On
	 * success a fresh HospitalArrangeBean replaces any earlier one and GET_NEXT_TIME shows its
	 * date. A 001 reply clears the label, so the next tap on the arrangement row starts a new
	 * arrangement.
	 */
	private void getNextRemind(final String patientsId) {
		if (checkNetWork() && !StringUtils.isEmpty(patientsId)) {

			showDialog();

			APIService.getInstance().getRemindNext(this, groupId, patientsId,
					new HttpHandler() {
						@Override
						public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
							super.onEnd(resultCode, resultMessage, resultJo);
							hideDialog();
							if ("000".equals(resultCode)) {
								String remindId = resultJo
										.optString("remindId");
								String date = resultJo.optString("date");
								int stateId = resultJo.optInt("stateId");
								String dayTime = resultJo.optString("dayTime");
								String startDate = resultJo
										.optString("startDate");
								int countMsg = resultJo.optInt("countMsg");
								// 更新
								hospitalArrangeBean = new HospitalArrangeBean();
								hospitalArrangeBean.setStateId(stateId);
								hospitalArrangeBean.setDate(date);
								hospitalArrangeBean.setPeriodTime(dayTime);
								hospitalArrangeBean.setRemindId(remindId);
								hospitalArrangeBean.setPatientsId(patientsId);
								hospitalArrangeBean.setStartDate(startDate);
								hospitalArrangeBean.setCountMsg(countMsg);

								Message msg = handler.obtainMessage();
								msg.what = GET_NEXT_TIME;
								handler.sendMessage(msg);
							} else if ("001".equals(resultCode)) {
								// 返回数据为空 表示 没有安排 显示默认
								arrangeData.setText("");
							}
						}
						@Override
						public void onFinish() {
							super.onFinish();
							hideDialog();
						}
					});
		}
	}

	/**
	 * getUserInfo by Doctor 通过医生获取的部分信息
	 */
	private void getUserInfoByD() {
		// Fetches the full patient record and copies it into contacts. That row is stored locally
		// with this groupId and the signed-in doctor's ID, and contacts is then handed to handler
		// so that setPatientData redraws the screen.
		if (checkNetWork()){
			showDialog();
			APIService.getInstance().getPatientDetail(this, patientId,
					new HttpHandler() {
						@Override
						public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
							super.onEnd(resultCode, resultMessage, resultJo);
							if ("000".equals(resultCode)) {
								// 解析返回的数据 更新数据
								String id = resultJo.optString("patientId");// 获取服务器ID
								String wechatid = resultJo.optString("wechatid");
								String voipAccount = resultJo
										.optString("voipAccount");

								String name = resultJo.optString("name");
								String tumourType = resultJo
										.optString("tumourType");// 肿瘤类型
								String cancerTypeName = resultJo
										.optString("cancerTypeName");// 肿瘤的具体类型的文字描述

								String birthday = resultJo
										.optString("birthday");

								String sex = resultJo.optString("sex");

								String userType = resultJo
										.optString("userType");

								String addressProvince = resultJo
										.optString("addressProvince");
								String addressCity = resultJo
										.optString("addressCity");

								String headimg = resultJo.optString("headImg");// 头像

								String phone = resultJo.optString("phone");// 电话
								String hospitalNo = resultJo
										.optString("hospitalNo");
								contacts.setPatientsId(id);
								contacts.setWechatid(wechatid);
								contacts.setContactid(voipAccount);
								contacts.setNickname(name);
								contacts.setTumorType(tumourType);
								contacts.setCancerTypeName(cancerTypeName);
								contacts.setBirthday(birthday);
								contacts.setSex(sex);
								contacts.setIdentity(userType);
								// Province and city are joined with no separator. optString yields
								// an empty string for a missing key, so a reply holding only
								// addressCity B gives B, and one holding A and B gives AB.
								contacts.setCity(addressProvince + addressCity);
								contacts.setRelationStatus("0");
								contacts.setHeadurl(headimg);
								contacts.setPhone(phone);
								contacts.setHospitalNo(hospitalNo);
								// 对组的处理
								contacts.setGroupId(groupId);
								contacts.setDoctorId(UserManager.getInstance()
										.getSaveID());// 所属医生的id
														// 这里要用医生id进行关联
								ContactsPatientsSqlManager
										.insertContact(contacts);

								Message msg = handler.obtainMessage();
								msg.obj = contacts;
								msg.what = GET_PATIENTS_SUCCESS;
								handler.sendMessage(msg);
							} else {
								ToastUtil.showMessage("加载数据失败(" + resultCode + ")");
							}
						}
						@Override
						public void onFailure(String errorCode, String error) {
							super.onFailure(errorCode, error);
							if ("000".equals(errorCode)) {
								ToastUtil.showMessage("工作组数据不存在(" + errorCode
										+ ")");
							} else if ("3006".equals(errorCode)) {
								ToastUtil.showMessage("工作组关系数据不存在(" + errorCode
										+ ")");
							} else {
								ToastUtil.showMessage("加载数据失败(" + errorCode
										+ ")");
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

	/**
	 * patientDelete
	 * 
	 * @param id
	 *            好友的id
	 */
	private void deletePatient(String id) {		
		// Removes the friend relation on the server. Only on success does it drop the local chat
		// session keyed by the contact's contactid, broadcast the buddy-change action and close
		// the screen; otherwise a toast appears and the screen stays open.
		showDialog();
		
		APIService.getInstance().delbuddy(this, id,
				new HttpHandler() {
					@Override
					public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
						super.onEnd(resultCode, resultMessage, resultJo);
						if (!"000".equals(resultCode)) {
							ToastUtil.showMessage("未删除成功");
							return;
						}
						Intent mIntent = new Intent("com.tumor.delokandAddBUddy");
						IMessageSqlManager.delSessiond(contacts.getContactid());
						sendBroadcast(mIntent);
						finish();
					}
					@Override
					public void onError() {
						super.onError();
						ToastUtil.showMessage("未删除成功");
					}
					@Override
					public void onFailure(String errorCode, String error) {
						ToastUtil.showMessage("未删除成功");
						super.onFailure(errorCode, error);
					}
					@Override
					public void onFinish() {
						hideDialog();
						super.onFinish();
					}
				});
	}

	// 请求从工作组删除患者
	private void reqDeleteGroupPatient(final String patientsId) {
		// Removes the patient from groupId on the server. On success the local group-contact link
		// and the patient's tag relations in that group are deleted. RESULT_OK is then set for the
		// caller, and the showInContacts broadcast is sent before the screen closes.
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().reqDeletePatient(ECApplication.getInstance(), patientsId,
					groupId, new HttpHandler() {						
					@Override
					public void onEnd(String resultCode, String resultMessage, JSONObject resultJo) {
						super.onEnd(resultCode, resultMessage, resultJo);	
						hideDialog();
						if ("000".equals(resultCode)) {
							GroupContactSqlManager.delGroupAddContacts(
									groupId, patientsId);
							// 用于删除标签
							PatientAndTagRelationSqlManager
									.deleteByPatientIdAndGroupId(patientsId,
											groupId);
							ToastUtil.showMessage("删除成功!");
							PatientsDetailsActivity.this.setResult(RESULT_OK);
							Intent mIntent = new Intent("showInContacts");
							sendBroadcast(mIntent);
							finish();
						} else {
							ToastUtil.showMessage("操作失败,请重试(" + resultCode
									+ ")");
						}			
					}
					@Override
					public void onFailure(String errorCode, String error) {
						super.onFailure(errorCode, error);
						if ("2003".equals(errorCode)) {
							ToastUtil.showMessage("患者不是您医生邀请加入工作组的("
									+ errorCode + ")");
						} else {
							ToastUtil.showMessage("操作失败,请重试(" + errorCode
									+ ")");
						}
						hideDialog();
					}	
				});
		}
	}

	/**
	 * Request code 2 is the remark editor, and its remark extra updates both the label and
	 * contacts. Any other request reloads the next visit when the returned result code is 3 or 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("remark")) {
					String mRemarkName = data.getStringExtra("remark");// 获取返回的redmark
					remark.setText(mRemarkName);// 更改界面大数据
					contacts.setOwnRemark(mRemarkName);

				}
			}
		} else {
			if (resultCode == 3 || resultCode == 1) {
				getNextRemind(patientId);
			}
		}
	}


	/**
	 * The CallBack entry point. A non-empty date is shown at once, and the bean is created if
	 * needed, before getNextRemind reloads the full arrangement from the server.
	 */
	@Override
	public void onRefershData(String date, int stateId) {
		if (!StringUtils.isEmpty(date)) {
			if (hospitalArrangeBean == null) {
				hospitalArrangeBean = new HospitalArrangeBean();
			}
			hospitalArrangeBean.setDate(date);
			arrangeData.setText(date);
		}
		// A stateId of 2: the visit was confirmed into the calendar (arranged). The bean is only created above when date
		// is non-empty, so reaching this line with an empty date and no prior schedule leaves
		// hospitalArrangeBean null.
		if (stateId == 2) {
			// 取消更新stateId 为2
			hospitalArrangeBean.setStateId(stateId);
		}
		// On a successful reply this bean is replaced by a fresh one built from the server data.
		getNextRemind(patientId);
	}
}

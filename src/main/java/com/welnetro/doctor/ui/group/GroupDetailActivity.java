/*
 * Shows one work group's details (name, member grid, patient count, consult price, QR code) and
 * lets the current doctor chat, leave, or, as admin, rename the group, set its price and transfer
 * the admin role. refreshData first fills the screen from local tables, then calls reqGroupInfo,
 * whose response pareseInfo parses, writes back to the member and group tables, and hands to the
 * main-thread handler as message 2. On a normal refresh the handler then gets message 3, which
 * starts a paged patient-list sync: each page is stored off the main thread and re-posts message 3
 * until the server reports fin, with message 4 recounting patients after each page. Child screens
 * report back through onActivityResult by request codes 1 to 5, and owner "1" marks the current
 * user as admin.
 */
package com.welnetro.doctor.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.common.RedPointPreferences;
import com.welnetro.doctor.ui.contact.adapter.GroupGridViewAdapter;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.contact.creategroup.DepartmentDoctorActivity;
import com.welnetro.doctor.ui.dialog.CusListDialog;
import com.welnetro.doctor.ui.dialog.CusMidDialog;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.pay.activity.SetConsultPriceActivity;
import com.welnetro.doctor.ui.pay.bean.ConsultPrice;
import com.welnetro.doctor.ui.pay.bean.GroupPrice;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作组详情界面
 */
public class GroupDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 从工作组聊天界面跳转过来
	 */
	public static final int FROM_CHATTING_IN_GROUP = 1;

	/**
	 * 从哪里进入
	 */
	public static final String FROM_WHERE = "from_where";
	/** 传递组Bean的键 **/
	public static final String GROUPDETAIL = "groupDetail";
	/***
	 * 工作组通讯按钮被点击了
	 */
	public static final String CHATTING_IN_GROUP_BUTTON_CLICKED = "chatting_in_group_button_clicked";
	private TitleViewBlue title;
	private TextView groupName;
	public Button groupCommBtn;
	private String groupStr;
	private String groupId;
	private String groupNum;
	private String groupQRcode;
	private String groupQRcodeUrl;
	private String rlGroupId;
	private String groupPriceId;
	/**
	 * Both prices come from the group info response; groupPriceRMB is shown through
	 * StringUtils.changeF2Y with a per-visit suffix, and both are passed to the price screen.
	 */
	private int groupPrice;
	private int groupPriceRMB;
	private RelativeLayout groupNumLayout;
	private TextView groupNumText;
	private RelativeLayout groupNameLL;
	private RelativeLayout zxingLayout;
	private RelativeLayout priceLayout;
	private TextView priceView;
	private String groupStart;
	/**
	 * Set to "1" when the server's adminId equals the saved user id, otherwise "0"; it starts as
	 * "0", so the adapter is built in non-admin form until data arrives.
	 */
	private String owner = "0";
	public MyGridView gv;
	public GroupGridViewAdapter gridViewAdapter;
	private ImageView pointImage;
	public boolean booGroup;
	/**
	 * Counts taps on the remove cell: an even count turns delete mode on and an odd count turns it
	 * off.
	 */
	private int clickNumber = 0;
	private GroupsBean groupbean;
	private RelativeLayout isPublicInfoRL;
	/**
	 * Read from the current user's own entry in doctorList, or from the patient list screen's
	 * result; passed on when that screen is opened.
	 */
	private String showInContacts = "0";
	private boolean isGroupMember = true; // 初始化为true，防止刚打开页面，还没有请求数据，就弹出不是群成员的对话框
	/**
	 * FROM_CHATTING_IN_GROUP hides the chat button, takes groupId from the "groupId" extra, and
	 * after a successful quit also closes the open chat screen.
	 */
	private int flagEnterFromWhere;
	/**
	 * Set once leaving is confirmed, so the broadcast receiver stops refreshing while the quit
	 * request runs; failure callbacks reset it.
	 */
	private boolean isQuit;
	private MyRecvive myRecvive;

	/**
	 * Brings work back to the main thread: 2 redraws members after server info is parsed, 3
	 * fetches the next patient page, 4 recounts patients; pareseList's background thread relies on
	 * 3 and 4.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				priceView.setText(StringUtils.changeF2Y(groupPriceRMB) + "元/次");
				List<ECGroupMemberBean> groupMembers = (List<ECGroupMemberBean>) msg.obj;
				gridViewAdapter.setGroupMembers(groupMembers);
				gridViewAdapter.notifyDataSetChanged();

				hideDialog();
				break;
			// The owner flag is pushed to the adapter before the list, then members are reloaded
			// from the local table and the patient count re-read.
			case 2:
				priceView.setText(StringUtils.changeF2Y(groupPriceRMB) + "元/次");
				List<ECGroupMemberBean> list = (List<ECGroupMemberBean>) msg.obj;
				gridViewAdapter.setOwner(owner);
				gridViewAdapter.setGroupMembers(list);
				gridViewAdapter.notifyDataSetChanged();
				getDataFromDB();
				getPatientsNum();
				hideDialog();
				break;
			case 3:
				groupPatientReq();
				break;
			case 4:
				getPatientsNum();
				break;
			}
		};
	};

	/**
	 * Runs before the views are filled: it records the entry point, keeps the passed group bean
	 * (null if the extra is absent), and registers the receiver that onDestroy unregisters.
	 */
	@Override
	protected void initData() {

		if (getIntent().hasExtra(FROM_WHERE)) {
			flagEnterFromWhere = getIntent().getIntExtra(FROM_WHERE, 0);
		}

		groupbean = (GroupsBean) getIntent().getParcelableExtra(GROUPDETAIL);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter
				.addAction("com.tumor.patientAddToGroupOkToGroupDetailActivity");
		myRecvive = new MyRecvive();
		SystemVersionUtils.registerAppReceiver(this, myRecvive, intentfilter);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_group_detail;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		groupCommBtn.setOnClickListener(this);
		groupNumLayout.setOnClickListener(this);
		groupNameLL.setOnClickListener(this);
		zxingLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		isPublicInfoRL.setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int leftId) {
				finish();
			}

			@Override
			public void onRightClick(int rightId) {
				popWindonwShow();
			}
		});

		// 避免gridview滑动到最底部时再滑动出现阴影
		gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Built with the initial owner "0"; message 2 later updates it with the real value.
		gridViewAdapter = new GroupGridViewAdapter(this, owner);
		gv.setAdapter(gridViewAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The grid shows the members followed by two extra cells. With 3 members,
				// positions 0 to 2 are members, 3 opens the doctor picker with request 4, and 4
				// toggles delete mode.
				List<ECGroupMemberBean> groupMembersParent = gridViewAdapter
						.getGroupMembers();
				int size = groupMembersParent.size();
				if (position == size) {
					Intent intent = new Intent(GroupDetailActivity.this,
							DepartmentDoctorActivity.class);
					intent.putExtra("rlGroupId", rlGroupId);
					intent.putExtra("groupid", groupId);
					startActivityForResult(intent, 4);

					MobclickAgent.onEvent(GroupDetailActivity.this,
							"address_teaminfo_add");

				} else if (position == size + 1) {
					// Example: the first tap sees 0, turns delete mode on and leaves the count at
					// 1; the second tap sees 1 and turns it off.
					if (clickNumber % 2 == 0) {
						gridViewAdapter.setNeedFobiden(true);
						MobclickAgent.onEvent(GroupDetailActivity.this,
								"address_teaminfo_del");
					} else {
						gridViewAdapter.setNeedFobiden(false);
					}
					clickNumber++;
				}
			}
		});
	}

	/**
	 * The red dot stays visible until the patient list has been opened once. Values from the
	 * passed bean are shown first, local data next, and then reqGroupInfo(false), so the patient
	 * sync follows the server reply.
	 */
	@Override
	protected void refreshData() {
		if (!RedPointPreferences.hasDisplayed(this,
				"red_point_groupdetail_grouppatient")) {
			pointImage.setVisibility(View.VISIBLE);
		} else {
			pointImage.setVisibility(View.GONE);
		}
		if (groupbean != null) {
			groupId = groupbean.getGroupId();
			groupName.setText(groupbean.getName());
			priceView.setText(StringUtils.changeF2Y(groupPriceRMB) + "元/次");
			owner = groupbean.getOwner();
			if ("1".equals(owner)) {
				isPublicInfoRL.setVisibility(View.VISIBLE);
			} else {
				isPublicInfoRL.setVisibility(View.GONE);
			}
		}
		// This runs after the bean block, so when entering from chat the intent's groupId wins
		// over the bean's.
		if (flagEnterFromWhere == FROM_CHATTING_IN_GROUP) {
			groupCommBtn.setVisibility(View.GONE);
			groupId = getIntent().getStringExtra("groupId");
		}
		getDataFromDB();
		getPatientsNum();
		reqGroupInfo(false);
	}

	@Override
	public void onClick(View v) {
		// Drops taps while the base class reports clicks as blocked, so one tap cannot open a
		// screen twice.
		if (isClickBlocked()) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		// The patient list uses request code 2; opening it the first time also marks the red dot
		// as seen and hides it.
		case R.id.groupNumLayout:
			if (!isGroupMember) {
				ToastUtil.showMessage("您已不是该工作组成员");
				return;
			}
			intent = new Intent(this, GroupPatientListActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("rlGroupId", rlGroupId);
			intent.putExtra("showInContacts", showInContacts);
			startActivityForResult(intent, 2);

			MobclickAgent.onEvent(this, "address_teaminfo_allpatient");
			if (!RedPointPreferences.hasDisplayed(this,
					"red_point_groupdetail_grouppatient")) {
				RedPointPreferences.setHadDisplayed(this,
						"red_point_groupdetail_grouppatient");
				pointImage.setVisibility(View.GONE);
			}
			break;
		case R.id.groupNameLL:
			// Owner is a numeric string, and only "1" gets through; the rename screen returns
			// through request code 5.
			if (Integer.valueOf(owner) != 1) {
				ToastUtil.showMessage("没有操作权限");
				return;
			}
			intent = new Intent(this, GroupNameActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", groupName.getText().toString());
			startActivityForResult(intent, 5);
			MobclickAgent.onEvent(this, "address_teaminfo_name");
			break;
		case R.id.zxingLayout:
			Intent intentZxing = new Intent(this, GroupZxingActivity.class);
			intentZxing.putExtra("groupDetail", groupbean);
			intentZxing.putExtra("groupQRcode", groupQRcode);
			startActivity(intentZxing);
			MobclickAgent.onEvent(this, "address_teaminfo_qrcode");
			break;
		case R.id.priceLayout:
			if (Integer.valueOf(owner) != 1) {
				ToastUtil.showMessage("没有操作权限");
				return;
			}
			Intent intentPrice = new Intent(this, SetConsultPriceActivity.class);
			intentPrice
					.putExtra("com.welnetro.doctor.ui.pay.activity.SetConsultPriceActivity.type", "group");

			ConsultPrice price = new ConsultPrice();
			price.setPriceId(groupPriceId);
			// Here groupPrice is still the int field; the local GroupPrice of the same name
			// declared below hides the field only from its own declaration on.
			price.setPriceVirtual(groupPrice);
			price.setPriceRMB(groupPriceRMB);

			GroupPrice groupPrice = new GroupPrice();
			groupPrice.setGroupId(groupId);
			groupPrice.setPrice(price);

			intentPrice.putExtra("groupPrice", groupPrice);

			startActivityForResult(intentPrice, 1);
			MobclickAgent.onEvent(this, "address_teaminfo_setprice");
			break;
		// Passes the current grid list to the transfer screen; a RESULT_OK under request code 3
		// reloads info with isGroupChangeAdmin true.
		case R.id.isPublicInfoRL:
			Intent intentTransfer = new Intent(this,
					GroupTransferActivity.class);
			intentTransfer.putExtra("groupId", groupId);

			ArrayList<ECGroupMemberBean> list = (ArrayList<ECGroupMemberBean>) gridViewAdapter
					.getGroupMembers();
			intentTransfer.putParcelableArrayListExtra("mECGroupMemberBeanGroup", list);

			startActivityForResult(intentTransfer, 3);
			MobclickAgent.onEvent(this, "address_teaminfo_transferadmin");
			break;
		// Uses ids and name from groupbean, so it needs the bean to be set. After opening the chat
		// it broadcasts CHATTING_IN_GROUP_BUTTON_CLICKED and closes this screen.
		case R.id.groupCommBtn:
			Intent intentCommunication = new Intent(this, ChattingActivity.class);
			intentCommunication.putExtra("isgroupWithin", true);
			intentCommunication.putExtra("recipients", groupbean.getRlGroupId());
			intentCommunication.putExtra("contact_user", groupbean.getName());
			intentCommunication.putExtra("group_id_ser",
					groupbean.getGroupId());
			startActivity(intentCommunication);

			MobclickAgent.onEvent(this, "address_teaminfo_inchat");
			
			
			Intent i = new Intent();
			i.setAction(CHATTING_IN_GROUP_BUTTON_CLICKED);
			sendBroadcast(i);
			finish();
			break;
		}
	}
	/**
	 * Opened by the title's right button; its single item is quit, and a doctor already marked as
	 * non-member gets a toast instead of the confirm dialog.
	 */
	private void popWindonwShow() {
		CusListDialog dialog = new CusListDialog(this);
		dialog.setMsgText(R.string.group_quit);
		dialog.setOnItemClickListener(new CusListDialog.ItemClickListener() {

			@Override
			public void onItemClick(int which) {
				
				if (!isGroupMember) {
					ToastUtil.showMessage("您已不是该工作组成员");
					return;
				}
				sureQuitDialog();
				
			}
		});
	}

	/**
	 * Confirming starts the quit request and only then sets isQuit; canceling just dismisses.
	 */
	private void sureQuitDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMsgText("退出后将不再收到该工作组消息，确定退出吗？");
		dialog.setPositiveButton(R.string.dialog_btn_confim,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
							groupMemberQuit();
						isQuit = true;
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
	 * 设置工作组患者数
	 * 
	 * @param patientNum 患者数
	 */
	private void setGroupNum(int patientNum) {
		// Example: 5 fills the formatted label with "5"; 0 or less shows the plain label.
		if (patientNum > 0) {
			groupNumText.setText(this.getString(R.string.group_patient_manage1,
					String.valueOf(patientNum)));
		} else {
			groupNumText.setText(R.string.group_patient_manage);
		}
	}

	/**
	 * 从本地加载工作组成员
	 */
	private void getDataFromDB() {
		// An empty or null result leaves the grid as it is, so members already shown are not
		// cleared.
		ArrayList<ECGroupMemberBean> groupMembers = GroupMemberSqlManagerNew
				.getGroupMembers(groupId);
		if (groupMembers != null && !groupMembers.isEmpty()) {
			gridViewAdapter.setGroupMembers(groupMembers);
			gridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从本地加载工作组患者数
	 */
	private void getPatientsNum() {
		// Counts from the local group-contacts table, which the patient sync fills page by page.
		int groupPatientNum = GroupContactSqlManager
				.getGroupPatientNum(groupId);
		setGroupNum(groupPatientNum);
	}

	/**
	 * 请求网络界面信息
	 */
	private void reqGroupInfo(final boolean isGroupChangeAdmin) {
		// Does nothing without a network. isGroupChangeAdmin is true after an admin transfer or
		// added members: it skips the patient sync and instead broadcasts "groupChangeAdmin" once
		// parsing finishes.
		if (checkNetWork()) {
			showDialog();

			isGroupMember = false; // 请求返回后，在成员列表中找到自己才重新置为true
			APIService.getInstance().reqGroupInfo(ECApplication.getInstance(),
					groupId, new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							if ("000".equals(code)) {
								pareseInfo(resultJo, isGroupChangeAdmin);
							} else {
								isGroupMember = true; // 没有加载到数据时，不按非成员处理
								ToastUtil.showMessage("加载数据失败(" + code + ")");
							}
							// Message 3 is posted after any onEnd code, including failures, but
							// not from onFailure or onError.
							if (!isGroupChangeAdmin) {
								handler.sendMessage(handler.obtainMessage(3));
							}
						}

						@Override
						public void onFailure(String code, String message) {
							super.onFailure(code, message);
							isGroupMember = true;
							if ("2008".equals(code)) {
								ToastUtil.showMessage("加载数据失败(" + code + ")");
							} else if ("3006".equals(code)) {
								// 3006：关系数据不存在
								ToastUtil.showMessage("工作组关系数据不存在(" + code + ")");
							} else {
								ToastUtil.showMessage("工作组数据不存在(" + code + ")");
							}
						}

						@Override
						public void onError() {
							isGroupMember = true;
							ToastUtil.showMessage("加载数据失败(onError)");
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
	 * 网络请求返回后，解析界面详细信息
	 */
	private void pareseInfo(JSONObject resultJo, boolean isGroupChangeAdmin) {
		// The adminId is compared with the saved user id to set owner and show the admin-only row.
		// Members are rebuilt with the admin first, the stored members are replaced, the group row
		// is updated and message 2 is posted; a doctor missing from doctorList gets the non-member
		// dialog instead.
		try {
			groupStr = resultJo.optString("groupName");
			groupName.setText(groupStr);
			groupId = resultJo.optString("groupId");
			rlGroupId = resultJo.optString("rlGroupId");
			String owner_ser = resultJo.optString("adminId");
			
			if (owner_ser.equals(UserManager.getInstance().getSaveID())) {
				owner = "1";
			} else {
				owner = "0";
			}
			
			if(owner.equals("1")){
				isPublicInfoRL.setVisibility(View.VISIBLE);
			}else{
				isPublicInfoRL.setVisibility(View.GONE);
			}
			groupNum = resultJo.optString("groupNum");
			groupQRcode = resultJo.optString("groupQRcode");
			groupQRcodeUrl = resultJo.optString("groupQRcodeUrl");
			groupPriceId = resultJo.optString("groupPriceId");
			groupPrice = resultJo.optInt("groupPrice");
			groupPriceRMB = resultJo.optInt("groupPriceRMB");
			JSONArray jsonArray = resultJo.optJSONArray("doctorList");
			List<ECGroupMemberBean> list = new ArrayList<ECGroupMemberBean>();
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ECGroupMemberBean ecGroupMemberBean = new ECGroupMemberBean();
				ecGroupMemberBean.setTel(jsonObject.optString("doctorTel"));
				String doctorId = jsonObject.optString("doctorId");
				ecGroupMemberBean.setDoctorId(doctorId);
				ecGroupMemberBean.setHeadImage(jsonObject
						.optString("headImg"));
				ecGroupMemberBean.setDisplayName(jsonObject
						.optString("doctorName"));
				ecGroupMemberBean
						.setVoipAccount(jsonObject.optString("voipAccount"));
				jsonObject.optString("joinTime");

				if (doctorId.equals(UserManager.getInstance().getSaveID())) {
					isGroupMember = true; // 在成员列表中找到自己，表示是群成员
					showInContacts = jsonObject.optString("showInContacts");
				}
				ecGroupMemberBean.setBelong(groupId);
				ecGroupMemberBean.setGroupStart(groupStart);
				// Example: doctorList A, B, C with C as admin gives the list C, A, B.
				if (StringUtils.isEquals(doctorId, owner_ser)) {
					list.add(0, ecGroupMemberBean);
				} else {
					list.add(ecGroupMemberBean);
				}
			}
			// Old member rows are deleted before the insert below, so removed members disappear;
			// when the user is not a member the rows stay deleted.
			GroupMemberSqlManagerNew.delAllMemberNew(groupId);
			if (groupbean == null) {
				groupbean = new GroupsBean();
			}
			groupbean.setOwner(owner);
			groupbean.setGroupId(groupId);
			groupbean.setRlGroupId(rlGroupId);
			groupbean.setShowInContacts(showInContacts);
			groupbean.setName(groupStr);
			groupbean.setGroupNum(groupNum);
			groupbean.setGroupQRcode(groupQRcode);
			// The stored group is always written with relation status "0" and the current user as
			// its doctor id.
			groupbean.setRelationStatus("0");
			groupbean.setGroupQRcodeUrl(groupQRcodeUrl);
			groupbean.setDoctorid(UserManager.getInstance().getSaveID());
			GroupSqlManagerNew.updateGroup(groupbean);

			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = list;

			handler.sendMessage(msg);
			if (isGroupChangeAdmin) {
				Intent intent = new Intent("groupChangeAdmin");
				sendBroadcast(intent);
			}
			if (isGroupMember) {
				GroupMemberSqlManagerNew.insertGroupMembers(list);
			} else {
				noGroupMember();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A single-button dialog whose button closes this screen, so a removed doctor cannot keep
	 * using it.
	 */
	private void noGroupMember(){
		final CusMidDialog mDialog = new CusMidDialog(GroupDetailActivity.this);
		mDialog.setMsgText("您已不是该工作组成员");
		mDialog.setNeutralButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * 工作组成员退出
	 */
	private void groupMemberQuit() {
		// On "000" it clears the group's members, group row, patient links, incremental-load
		// record and chat session, broadcasts "changeGroupName" and finishes, also closing the
		// chat screen when entered from it. Any other code resets isQuit.
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			
			MobclickAgent.onEvent(this, "address_teaminfo_quit");
			
			APIService.getInstance().groupMemberQuit(
					ECApplication.getInstance(), groupId, new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							if ("000".equals(code)) {
								GroupMemberSqlManagerNew
										.delAllMemberNew(groupId);
								GroupSqlManagerNew
										.delGroup(groupId, rlGroupId);
								GroupContactSqlManager
										.delGroupAddContacts(groupId);
								// Dropping this record means a later patient sync for this group
								// does not continue from the old stored position.
								TableIncrementLoadInfoSqlManager
										.delete("group_patient_list_"
												+ groupId);

								Intent intent = new Intent("changeGroupName");
								IMessageSqlManager.delSessiond(rlGroupId);
								
								sendBroadcast(intent);
								ToastUtil.showMessage("成功退出!");
								GroupDetailActivity.this.finish();
								if (flagEnterFromWhere == FROM_CHATTING_IN_GROUP) {
									ChattingActivity ca = ChattingActivity
											.getInstance();
									if (ca != null) {
										ca.finish();
									}
								}
							} else {
								isQuit = false;
								ToastUtil.showMessage("操作失败,请重试(" + code + ")");
							}
						}

						@Override
						public void onFailure(String code, String message) {
							ToastUtil.showMessage("操作失败,请重试(" + code + ")");
							super.onFailure(code, message);
							isQuit = false;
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
	 * 工作组患者列表
	 */
	private void groupPatientReq() {
		// Sends the stored incremental-load record for key "group_patient_list_" plus groupId.
		// Only code "000" leads to parsing, so any other result ends the paging loop.
		boolean hasNetWork;
		hasNetWork = NetWorkUtils.checkNetWork(false);
		if (hasNetWork) {
			String incmntInfo = TableIncrementLoadInfoSqlManager
					.query("group_patient_list_"
							+ groupId);
			APIService.getInstance().reqGroupPatient(
					ECApplication.getInstance(), groupId, incmntInfo,
					new HttpHandler() {

						@Override
						public void onEnd(String code, String message,
								final JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							if ("000".equals(code)) {
								pareseList(resultJo);
							}
						}

						@Override
						public void onFailure(String code, String message) {
							super.onFailure(code, message);
						}
					});
		}
	}

	/**
	 * 解析工作组患者列表
	 */
	private void pareseList(final JSONObject resultJo) {
		// The parsing and table writes run on a new thread, and results reach the UI only through
		// the handler. Each page is written to three tables and its incmntInfo is stored; if fin
		// is false message 3 asks for the next page, and message 4 is posted either way.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject incmnt = resultJo.optJSONObject("incmntInfo");
					String incmntStr = incmnt.toString();
					JSONArray jsonArray = resultJo.optJSONArray("list");
					List<GroupECContacts> groupMembers = new ArrayList<GroupECContacts>();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						GroupECContacts groupMember = new GroupECContacts();
						// The owning doctor id is the current user, not a value from the JSON
						// entry.
						groupMember.setDoctorId(UserManager.getInstance()
								.getSaveID());
						groupMember.setNickname(jsonObject.optString("name"));
						groupMember.setHeadurl(jsonObject
								.optString("headImg"));
						groupMember.setPhone(jsonObject.optString("phone"));
						groupMember.setPatientsId(jsonObject
								.optString("patientId"));
						groupMember
								.setWechatid(jsonObject.optString("wechatid"));
						groupMember.setContactid(jsonObject
								.optString("voipAccount"));
						groupMember.setGroupId(jsonObject.optString("groupId"));
						groupMember.setGroupName(jsonObject
								.optString("groupName"));
						groupMember.setFromDoctorId(jsonObject
								.optString("fromDoctorId"));
						groupMember.setFromDoctorName(jsonObject
								.optString("fromDoctorName"));
						groupMember.setDelectFalg(jsonObject
								.optString("relationStatus"));
						groupMember.setOwnRemark(jsonObject
								.optString("ownRemark"));
						String userType = jsonObject.optString("userType");
						groupMember.setIdentity(userType);
						groupMember.setRlGroupId(jsonObject
								.optString("rlGroupId"));
						groupMembers.add(groupMember);
					}
					GroupContactSqlManager.insertContacts(groupMembers);
					// 更新通讯录表中的患者数据
					ContactsPatientsSqlManager
							.insertGroupContacts(groupMembers);
					// 批量写入请求加好友的表
					RequestAddBuddySqlManager.insertContacts2(groupMembers, 1);

					// The new position is stored after the rows are written, so the next request
					// continues from this page.
					TableIncrementLoadInfoSqlManager
							.insert("group_patient_list_"
									+ groupId, incmntStr);
					boolean fin = incmnt.optBoolean("fin");
					if (!fin) {
						handler.sendMessage(handler.obtainMessage(3));
					}
					handler.sendMessage(handler.obtainMessage(4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 price, 2 patient list, 3 admin transfer, 4 added doctors, 5 rename.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("price")) {
				GroupPrice price = data.getParcelableExtra("price");
				if (price != null) {
					// Only the RMB value and price id are taken back; the groupPrice field is left
					// as it was.
					groupPriceRMB = price.getPrice().getPriceRMB();
					groupPriceId = price.getPrice().getPriceId();
					priceView.setText(StringUtils.changeF2Y(groupPriceRMB)
							+ "元/次");
				}
			}
			break;
		case 2:// 查看工作组患者
			if (resultCode == RESULT_OK) {
				// showInContacts is updated only when patientNum is present; the count itself is
				// re-read from the local table, not from the extra.
				if (data != null && data.hasExtra("patientNum")) {
					showInContacts = data.getStringExtra("showInContacts");
					getPatientsNum();
				}
			}
			break;
		case 3:
			if(resultCode == RESULT_OK){
				reqGroupInfo(true);
			}
			break;
		case 4:
			if(resultCode == RESULT_OK){
				reqGroupInfo(true);
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				// The group row is updated from a fresh bean holding only id, rlGroupId and name;
				// "changeGroupName" is broadcast so the other screens that listen for it can
				// update.
				final String name = data.getStringExtra("groupName");
				GroupsBean group = new GroupsBean();
				group.setGroupId(groupId);
				group.setRlGroupId(rlGroupId);
				group.setName(name);
				GroupSqlManagerNew.updateGroup(group);
				groupbean.setName(name);

				Intent intent = new Intent("changeGroupName");
				sendBroadcast(intent);
				groupName.setText(name);
			}
			break;
		}
	}

	/**
	 * 广播接收者
	 */
	private class MyRecvive extends BroadcastReceiver {

		/**
		 * On the patient-added action it reloads info with isGroupChangeAdmin false, which also
		 * restarts the patient sync, unless leaving is in progress.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.tumor.patientAddToGroupOkToGroupDetailActivity")) {
				// 用在群组详情界面
				if (!isQuit) {
					reqGroupInfo(false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initData registered.
		if (myRecvive != null) {
			unregisterReceiver(myRecvive);
		}
	}
}

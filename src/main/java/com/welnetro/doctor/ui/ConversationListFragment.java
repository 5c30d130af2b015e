/*
 * Drives the doctor's recent-conversation screen. It shows a conversation list backed by
 * ConversationAdapter, shortcut rows for new patients, appointments and working groups, a
 * connection-warning banner, and server-supplied ads cached in BennerBeanSqlManager2.
 * onActivityCreated binds the views, then starts the banner download, registers the receiver,
 * counts pending add requests, pages the group list and draws ads from the database. Results from
 * network callbacks and worker threads reach the UI through the Handler or through broadcasts to
 * MyRecvive; its ad actions call getBennerFromDB2, which then queues getBenner. Paged syncs of
 * groups, contacts and group-join requests store a server cursor in
 * TableIncrementLoadInfoSqlManager and call themselves again until the returned incmntInfo has fin
 * true.
 */
package com.welnetro.doctor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.modify.HospitalArrangeTipsSqlManagerReferral;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.ADGallery;
import com.welnetro.doctor.common.view.NetWarnBannerView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.core.SDKCoreHelper;
import com.welnetro.doctor.storage.BennerBeanSqlManager2;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.HospitalArrangeTipsSqlManager;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.mode.Conversation;
import com.welnetro.doctor.ui.contact.activity.GroupsListActivity;
import com.welnetro.doctor.ui.contact.addbuddy.AddbuddyActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.patients.NewPatientsActivity;
import com.welnetro.doctor.ui.contact.wight.MyListView;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeTipsBean;
import com.welnetro.doctor.ui.toolkit.massassistant.MassAssistantHistoryActivity;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近会话列表界面
 */
public class ConversationListFragment extends BaseFragment implements CCPListAdapter.OnListAdapterCallBackListener ,ContactListFragment.DelMeberCallback,View.OnClickListener,ADGallery.ScrollListener {
	/**
	 * Static, so one listener is shared by every instance, and each addListener call replaces the
	 * previous one.
	 */
	private static OnMsgUnreadCountsListener countsListener;
	private static DelMeberCallback mCallback;
	private static final String TAG = ConversationListFragment.class.getSimpleName();
	private View view;
	private NetWarnBannerView mBannerView;
	private LocalBroadcastManager broadcastManager;
	private TitleViewBlue title;
	private RelativeLayout new_contacts, arrange_appoint, arrange_working;
	private TextView newContactsNumTV;
	private TumourLauncher mActivity;
	private TumourLauncher mTumourLauncher;
	private MeFragment.MyBroadcastReceiver mReceiver;
	private View rootView;
	private ImageView con_can_img, conver_image,first_small_cancel, first_small_horn;
	private TextView first_small_tv;

	private RelativeLayout parent_adg,fisrt_small_adr;
	private int mScreenHeight,mScreenWidth;
	private LinearLayout mBannerTipsView;
	private ImageView prompt;
	private RelativeLayout arrngeTipsRelativeLayout;
	private ADInfoBean2 adInfoBean;
	private List<ADInfoBean2> adInfoBeans,adInfoBeansCenter;
	/**
	 * Preferences file "timeUpdate", holding the last banner updateTime under a key per user
	 * phone.
	 */
	private SharedPreferences sp;
	/**
	 * timeblg2 is the stored timestamp sent with the banner request, and timeblg is the new one
	 * the server returns.
	 */
	private String timeblg,timeblg2;
	private int atime;
	/**
	 * Written on the UI thread by setScrollFlag and onResume, and read in the ScrollThread loop;
	 * volatile so the thread sees each change.
	 */
	private volatile boolean isPause;
	/**
	 * Loop condition of ScrollThread; onDestroy clears it so the thread can leave its loop.
	 */
	private boolean isStart;
	/**
	 * Created once in onResume; later resumes reuse it and wake it with notify on its own monitor.
	 */
	private ScrollThread mThread;

	/**
	 * The two overloads are picked by argument type; either one overwrites the stored static
	 * listener.
	 */
	static void addListener(OnMsgUnreadCountsListener callback) {
		countsListener = callback;
	}

	static void addListener(DelMeberCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		sp = mActivity.getSharedPreferences("timeUpdate", 0);
		// The key ends with the user's phone so each account keeps its own banner timestamp; on
		// first run it is "", which is sent as-is.
		timeblg2 = sp.getString("timeblg" + UserManager.getInstance().getUser().getPhone(), "");
		getBannerFromSer();//网络接口获取广告
		receiveAdDownload();
		getAddBuddyData();
		getGroupList();
		getAction();
		getBennerFromDB2();//获取到的广告存在在数据库
	}

	/**
	 * Pages through group-join requests from the server. The stored cursor
	 * "groupPatientRelationTWOTWO" is sent with the request, and the reply's incmntInfo replaces
	 * it for the next page. The method returns at once when NetWorkUtils reports no network.
	 */
	void getGroupMemberRequestList() {
		if (!NetWorkUtils.checkNetWork(false)) {
			return;
		}
		final String incmntInfoString = TableIncrementLoadInfoSqlManager.query("groupPatientRelationTWOTWO");
		APIService.getInstance().getGroupMemberList(mActivity, incmntInfoString, "0", "2", new HttpHandler() {
			@Override
			public void onEnd(String code, String message, final JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Only code "000" is acted on; "001" and any other code are ignored here.
				if ("000".equals(code)) {
					final JSONArray tagListJSON = resultJo.optJSONArray("list");
					final JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
					ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<>();
					// Each entry becomes a RequestAddBuddyBean with type 1 and state 0, whereas
					// contact entries in parsingContactsJSON use type 0. A JSONException skips
					// only that entry.
					if (tagListJSON != null) {
						int length = tagListJSON.length();
						for (int i = 0; i < length; i++) {
							try {
								JSONObject object = tagListJSON.getJSONObject(i);
								String name = object.optString("name");
								String headImg = object.optString("headImg");
								String phone = object.optString("phone");
								String patientId = object.optString("patientId");
								String wechatid = object.optString("wechatid");
								String voipAccount = object.optString("voipAccount");
								String relationStatus = object.optString("relationStatus");
								String ownRemark = object.optString("ownRemark");
								String reqRemark = object.optString("reqRemark");
								String rlGroupId = object.optString("rlGroupId");
								String groupId = object.optString("groupId");
								String groupName = object.optString("groupName");


								RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
								addBuddyBean.setPatientName(name);
								addBuddyBean.setDoctorId(UserManager.getInstance().getSaveID());
								addBuddyBean.setPicURL(headImg);
								addBuddyBean.setPatientId(patientId);
								addBuddyBean.setGroupId(groupId);
								addBuddyBean.setType(1);
								addBuddyBean.setState(0);
								addBuddyBean.setRemark(reqRemark);
								addBuddyBean.setGroupId(groupId);
								addBuddyBean.setGroupName(groupName);
								addBuddyBeans.add(addBuddyBean);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
						}
					}
					// With no stored cursor this was the first page, so the row is inserted; later
					// pages update the same row.
					if (StringUtils.isEmpty(incmntInfoString)) {
						TableIncrementLoadInfoSqlManager.insert("groupPatientRelationTWOTWO", infoJSON.toString());
					} else {
						TableIncrementLoadInfoSqlManager.update("groupPatientRelationTWOTWO", infoJSON.toString());
					}
					// fin false fetches the next page straight from this callback. fin true ends
					// the chain by recounting pending requests for the badge.
					if (!infoJSON.optBoolean("fin")) {
						getGroupMemberRequestList();
					} else {
						getAddBuddyData();
					}
				} else if ("001".equals(code)) {
				}
			}

			@Override
			public void onFailure(final String code, final String message) {
				super.onFailure(code, message);
				// Shows the server code in the toast, e.g. "数据加载失败(500)".
				ToastUtil.showMessage("数据加载失败(" + code + ")");
			}
		});
	}
	/**
	 * Set once the contact sync stops (no network, error or last page); hidLoadDialog hides the
	 * dialog only when this and getGroupMemberListKO are both true.
	 */
	private boolean getContactListKO=false;
	/**
	 * Redraws the small text bar from benners2, the list last loaded by getBennerFromDB2. The bar
	 * starts hidden and appears only for "103" rows of the current user while the center ad
	 * container parent_adg is GONE. Each matching row overwrites the text, so the last one wins.
	 * With showPos 0 the row needs smalladvertis 0; other positions need smallVisible "true". A
	 * closeState of "true" also shows the cancel icon.
	 */
	protected void getBenner() {
		fisrt_small_adr.setVisibility(View.GONE);
		first_small_cancel.setVisibility(View.GONE);
		for (int i = 0; i < benners2.size(); i++) {
			// A row belongs to this user when equalIduserPhone equals equalId plus phone, as built
			// in getBannerFromSer: id 42 with phone "555" gives "42555".
			if (benners2.get(i).getShowType().equals("103")&&benners2.get(i).getEqualIduserPhone().equals(benners2.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())&&parent_adg.getVisibility()==View.GONE) {
				if(benners2.get(i).getShowPos()==0){
					if(benners2.get(i).getSmalladvertis()==0&&benners2.get(i).getVisible().equals("true")){
						if (benners2.get(i).getCloseState().equals("true")) {
							first_small_tv.setText(benners2.get(i).getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.VISIBLE);
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						}else {
							first_small_tv.setText(benners2.get(i).getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.GONE);
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						}
					}
				} else{
					if(benners2.get(i).getSmallVisible().equals("true")&& benners2.get(i).getVisible().equals("true") ){
						if (benners2.get(i).getCloseState().equals("true")) {
							first_small_tv.setText(benners2.get(i).getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.VISIBLE);
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						}else {
							first_small_tv.setText(benners2.get(i).getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.GONE);
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						}
					}
				}
			}
		}
	}
	/**
	 * Counts pending add requests on a worker thread and hands the count to the Handler as message
	 * 2, boxed as an Integer in obj. A null list counts as 0.
	 */
	private void getAddBuddyData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<RequestAddBuddyBean> addBuddyBeansFromDataBase = RequestAddBuddySqlManager.getReqeustAddBuddys(false);
				int size = 0;
				if (addBuddyBeansFromDataBase != null) {
					size = addBuddyBeansFromDataBase.size();
				}
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = size;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * A click on the center image goes through every stored "102" row with showPos 1 for this
	 * user. Each one for which DateUtil.compare_date of the current date against etime returns -1
	 * opens its own AdvWedsitePath page and reports the click through getAdvertisassisted.
	 */
	private void getAction() {
		conver_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ADInfoBean2> benners =  BennerBeanSqlManager2.queryAll();
				if (benners != null&&!benners.isEmpty()) {
					for(int i = 0; i < benners.size(); i++){
						if (benners.get(i).getShowType().equals("102")&&benners.get(i).getShowPos()==1&&benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
							if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1) {
								Intent intent = new Intent(mActivity, AdvWedsitePath.class);
								intent.putExtra("sitePath", benners.get(i).getSitePath());
								intent.putExtra("title", benners.get(i).getTitleName());
								intent.putExtra("Summary", benners.get(i).getRemark());
								mActivity.startActivity(intent);

								APIService.getInstance().getAdvertisassisted(mActivity, benners.get(i).getEqualId(), new HttpHandler());
							}
						}
					}
				} else {
					return;
				}
			}
		});
	}
	private  MyRecvive myRecvive;
	/**
	 * Registers the same myRecvive with the local broadcast manager for the ad actions,
	 * "getServer", "newPatientNumber" and "conversationListFragment". initView must have created
	 * myRecvive first, and onDestroy unregisters it.
	 */
	private void receiveAdDownload() {
		broadcastManager = LocalBroadcastManager.getInstance(mActivity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("small_adver_flg2");
		intentFilter.addAction("small_adver_flg1");
		intentFilter.addAction("small_adver_flg3");
		intentFilter.addAction("small_adver_flg4");
		intentFilter.addAction("center_adver_flg1");
		intentFilter.addAction("getServer");
		intentFilter.addAction("newPatientNumber");
		intentFilter.addAction("conversationListFragment");
		broadcastManager.registerReceiver(myRecvive, intentFilter);
	}

	/**
	 * benners2 holds page 1 of the stored banners. getBenner reads it, so it changes only when
	 * getBennerFromDB2 runs.
	 */
	private List<ADInfoBean2> benners,benners2;
	/**
	 * Fetches banners changed since timeblg2. On code "000" it saves the new updateTime for this
	 * user and builds one ADInfoBean2 per entry. It then replaces stored rows that have the same
	 * id, inserts the batch, and broadcasts "getServer" so the receiver redraws from the database.
	 */
	private void getBannerFromSer() {
		if (NetWorkUtils.checkNetWork(true)) {
			APIService.getInstance().getTGBannerList2(mActivity, 2, timeblg2, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if ("000".equals(code)) {
						// titleName lives outside the loop and changes only for showType "103".
						// Any other entry therefore takes the most recent "103" title, or this
						// initial value if no "103" entry came before it.
						String titleName = "232";
						adInfoBeans = new ArrayList<ADInfoBean2>();
						adInfoBeansCenter = new ArrayList<ADInfoBean2>();
						JSONArray dateList = resultJo.optJSONArray("list");
						// Snapshot of the stored rows, taken before any delete or insert below.
						List<ADInfoBean2> ListAll = BennerBeanSqlManager2.queryAll();
						int length = dateList.length();
						try {
							// getString throws when updateTime is missing. The stored timestamp is
							// then left as it was, but parsing still goes on.
							timeblg = resultJo.getString("updateTime");
							SharedPreferences.Editor editor1 = mActivity.getSharedPreferences("timeUpdate", 0).edit();
							editor1.putString("timeblg" + UserManager.getInstance().getUser().getPhone(), timeblg);
							editor1.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = dateList.optJSONObject(i);
							int id = jsonObject.optInt("id");
							String closeState = jsonObject.optString("closeState");
							String clientType = jsonObject.optString("clientType");
							String imgPath = jsonObject.optString("imgPath");
							String ctime = jsonObject.optString("ctime");
							String etime = jsonObject.optString("etime");
							String mtime = jsonObject.optString("mtime");
							String btime = jsonObject.optString("btime");
							String filterType = jsonObject.optString("filterType");
							String sitePath = jsonObject.optString("sitePath");
							String preEvalUsersCount = jsonObject.optString("preEvalUsersCount");
							String remark = jsonObject.optString("remark");
							int showPos = jsonObject.optInt("showPos");
							int userId = jsonObject.optInt("userId");
							String showType = jsonObject.optString("showType");
							String visible = jsonObject.optString("visible");
							if (showType.equals("103")) {
								titleName = jsonObject.optString("title");
							}
							adInfoBean = new ADInfoBean2();
							adInfoBean.setTitleName(titleName);
							adInfoBean.setCloseState(closeState);
							adInfoBean.setBtime(btime);
							adInfoBean.setClientType(clientType);
							adInfoBean.setEtime(etime);
							adInfoBean.setImgPath(imgPath);
							adInfoBean.setVisible(visible);
							adInfoBean.setShowPos(showPos);
							adInfoBean.setCtime(ctime);
							adInfoBean.setShowType(showType);
							adInfoBean.setMtime(mtime);
							adInfoBean.setRemark(remark);
							adInfoBean.setSitePath(sitePath);
							adInfoBean.setUserId(userId);
							adInfoBean.setPreEvalUsersCount(preEvalUsersCount);
							adInfoBean.setFilterType(filterType);
							// Every new row gets the fragment's default flags (0, 0, 0, "true").
							// Because a matching old row is deleted before the insert, flags
							// stored on it are not carried over.
							adInfoBean.setBigadvertis(bigadvertis);
							adInfoBean.setCenteradvertis(centeradvertis);
							adInfoBean.setSmalladvertis(smalladvertis);
							adInfoBean.setSmallVisible(smallVisible);
							adInfoBean.setEqualId(id);
							adInfoBean.setUserPhone(UserManager.getInstance().getUser().getPhone());
							adInfoBean.setEqualIduserPhone(id + UserManager.getInstance().getUser().getPhone());
							adInfoBeans.add(adInfoBean);
						}
						// An empty list leaves the database untouched; the broadcast below is
						// still sent.
						if (adInfoBeans.isEmpty()) {

						} else {
							// Compares every stored row with every fetched one by equalId, so a
							// fetched banner replaces its stored copy instead of sitting beside
							// it. Stored rows absent from the response stay.
							for (int i = 0; i < ListAll.size(); i++) {
								for (int j = 0; j < adInfoBeans.size(); j++) {
									if (ListAll.get(i).getEqualId() == adInfoBeans.get(j).getEqualId()) {
										BennerBeanSqlManager2.delete(adInfoBeans.get(j).getEqualId());
									}
								}
							}
							BennerBeanSqlManager2.insert(adInfoBeans);
						}
						// Sent for any "000" reply. LocalBroadcastManager delivers it later on the
						// main thread, where MyRecvive calls getBennerFromDB2.
						Intent intent = new Intent();
						intent.setAction("getServer");
						LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
					} else if ("001".equals(code)) {

					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}
	/**
	 * Reloads page 1 of stored banners and first hides the center container, image and close icon.
	 * A "102" row for this user with showPos 1, visible "true", centeradvertis 0 and compare_date
	 * returning -1 shows the image, and the close icon as well when closeState is "true". Matching
	 * "101" rows add a guide page.
	 */
	protected void getBennerFromDB2() {
		benners2 =  BennerBeanSqlManager2.queryADInfoCurrentPage(1);
		parent_adg.setVisibility(View.GONE);
		conver_image.setVisibility(View.GONE);
		con_can_img.setVisibility(View.GONE);
		if (benners2 != null&&!benners2.isEmpty()) {
			for (int i = 0; i < benners2.size(); i++) {
				if (benners2.get(i).getShowType().equals("102")&&benners2.get(i).getEqualIduserPhone().equals(benners2.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
					if (benners2.get(i).getShowPos()==1){
						if(benners2.get(i).getVisible().equals("true")) {
							if (DateUtil.compare_date(DateUtil.getSystemData(), benners2.get(i).getEtime()) == -1) {
								if(benners2.get(i).getCenteradvertis()==0){
									if (benners2.get(i).getCloseState().equals("true")) {
										con_can_img.setVisibility(View.VISIBLE);
										conver_image.setVisibility(View.VISIBLE);
										Picasso.with(mActivity).load(benners2.get(i).getImgPath()).into(conver_image);
										parent_adg.setVisibility(View.VISIBLE);
									} else {
										con_can_img.setVisibility(View.GONE);
										conver_image.setVisibility(View.VISIBLE);
										Picasso.with(mActivity).load(benners2.get(i).getImgPath()).into(conver_image);
										parent_adg.setVisibility(View.VISIBLE);
									}
								}
							}else {
								con_can_img.setVisibility(View.GONE);
							}
						}else{
							con_can_img.setVisibility(View.GONE);
						}
					}else{
						con_can_img.setVisibility(View.GONE);
					}
				}
				if (benners2.get(i).getShowType().equals("101")&&benners2.get(i).getBigadvertis()==0&&DateUtil.compare_date(DateUtil.getSystemData(), benners2.get(i).getEtime()) == -1&&benners2.get(i).getVisible().equals("true")&&benners2.get(i).getEqualIduserPhone().equals(benners2.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
					setGuideResId(R.layout.activity_folt_adver);
					addGuidePage2(title, benners2.get(i).getImgPath(), benners2.get(i).getRemark(), benners2.get(i));
				}
			}
			// Message 4 runs getBenner on a later pass of the UI loop, after the center
			// container's visibility is settled here; getBenner shows the small bar only while
			// that container is GONE.
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
		} else {
			return;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		updateConnectState();
		IMessageSqlManager.registerMsgObserver(mAdapter);
		mAdapter.notifyChange();
		isStart=true;
		isPause=false;
		if(mThread==null){
           mThread=new ScrollThread();
	      mThread.start();
		}else{
			synchronized(mThread){
				lastScrollTime = System.currentTimeMillis();
				mThread.notify();
			}
		}
	}
	@Override
	public void onAttach(Activity activity) {
		LogUtil.d(TAG, "onAttach excuted.");
		super.onAttach(activity);
		try {
			mAttachListener = (OnUpdateMsgUnreadCountsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnUpdateMsgUnreadCountsListener");
		}
		ContactListFragment.addListener(this);
	}
	private OnUpdateMsgUnreadCountsListener mAttachListener;
	/**
	 * Implemented by the host activity; OnListAdapterCallBack forwards to it.
	 */
	interface OnUpdateMsgUnreadCountsListener {
		/**
		 * 通知Activity刷新会话列表未读消息数
		 */
		public void OnUpdateMsgUnreadCounts();
	}
	interface OnMsgUnreadCountsListener {
		/**
		 * 通知Activity刷新联系人页签新联系人提示信息
		 *
		 * @param isShow
		 */
		public void contactTips(boolean isShow);
	}
	interface DelMeberCallback {
		void onUpdateConversationUI();
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			IMessageSqlManager.unregisterMsgObserver(mAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.conversation, container, false);
		}
        if(getActivity()!=null){
			mActivity = (TumourLauncher)getActivity();
		}
		return rootView;
	}

	private MyListView mListView;

	private LinearLayout pop_add_frient, pop_add_group;

	private ConversationAdapter mAdapter;




	/**
	 * Binds views, registers myRecvive for app-wide actions, sets up the list, adapter and banner,
	 * and wires every click handler. It runs from onActivityCreated, so it can run again on the
	 * reused rootView.
	 */
	private void initView() {
		conver_image = (ImageView) rootView.findViewById(R.id.conver_image);
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// The screen width is used by popupWindowShow to place the menu.
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		adInfoBeansCenter = new ArrayList<ADInfoBean2>();
		sp = mActivity.getSharedPreferences("timeUpdate", 0);
		fisrt_small_adr = (RelativeLayout) rootView.findViewById(R.id.fisrt_small_adr);
		first_small_tv = (TextView) rootView.findViewById(R.id.first_small_tv);
		first_small_cancel = (ImageView) rootView.findViewById(R.id.first_small_cancel);
		title = (TitleViewBlue) rootView.findViewById(R.id.title);
		new_contacts = (RelativeLayout) rootView.findViewById(R.id.new_contacts);
		arrange_appoint = (RelativeLayout) rootView.findViewById(R.id.arrange_appoint);
		arrange_working = (RelativeLayout) rootView.findViewById(R.id.arrange_working);
		con_can_img = (ImageView) rootView.findViewById(R.id.con_can_img);
		parent_adg = (RelativeLayout) rootView.findViewById(R.id.parent_adg);
		newContactsNumTV = (TextView) rootView.findViewById(R.id.new_contacts_num);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.tumor.ConversationList.refresh");
		intentfilter.addAction("com.tumor.ConversationList.updateConnectState");
		intentfilter.addAction("com.tumor.newHospitalArrange");
		intentfilter.addAction("com.tumor.newHospitaltransfer");
		intentfilter.addAction("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter");
		intentfilter.addAction("com.tumor.addbuddy");
		intentfilter.addAction("com.tumor.patientAddToGroup");
		myRecvive = new MyRecvive();
		// This receiver is registered on the activity for these global actions and unregistered in
		// onDestroy. The same object is also registered with the local broadcast manager, and is
		// unregistered from it in onDestroy too.
		SystemVersionUtils.registerAppReceiver(mActivity, myRecvive, intentfilter);
		// When the view is reused, mListView still refers to the old list; its adapter is detached
		// before a new one is made.
		if (mListView != null) {
			mListView.setAdapter(null);
		}
		mBannerTipsView = (LinearLayout) rootView.findViewById(R.id.mBannerTipsView);

		//提示患者要就诊
		prompt = (ImageView) rootView.findViewById(R.id.prompt);
		// The arrange check below hides the tip only when no referral tip is stored either.
		if (HospitalArrangeTipsSqlManagerReferral.query() != null) {//这个是转诊提示
			prompt.setVisibility(View.VISIBLE);
		} else if (prompt.getVisibility() != View.VISIBLE) {
			prompt.setVisibility(View.GONE);
		}

		if (HospitalArrangeTipsSqlManager.query() != null) {
			prompt.setVisibility(View.VISIBLE);
		} else if (HospitalArrangeTipsSqlManagerReferral.query() == null) {
			prompt.setVisibility(View.GONE);
		}
		mListView = (MyListView) rootView.findViewById(R.id.main_chatting_lv);
		View mEmptyView = rootView.findViewById(R.id.empty_conversation_tv);
		mListView.setEmptyView(mEmptyView);
		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnItemClickListener(mItemClickListener);
		// A new NetWarnBannerView is made on each call; any earlier one is removed from
		// mBannerTipsView first, so only one is shown.
		mBannerView = new NetWarnBannerView(mActivity);
		if (mBannerTipsView != null) {
			mBannerTipsView.removeAllViews();
		}
		mBannerTipsView.addView(mBannerView);
		// 创建adapter
		mAdapter = new ConversationAdapter(mActivity, this);
		if (mListView != null && mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions include header views, so the header count is subtracted: with 1
				// header, position 3 maps to adapter item 2. Returning true consumes the long
				// press, so no item click follows it.
				int headerViewsCount = mListView.getHeaderViewsCount();
				if (position >= headerViewsCount) {
					int _position = position - headerViewsCount;
					if (mAdapter == null || mAdapter.getItem(_position) == null) {
						return true;
					}
					Conversation conversation = (Conversation) mAdapter.getItem(_position);
					final String sessiond = conversation.getSessionId();
					showAlertDialog(sessiond, "删除会话", "确定");
				}
				return true;
			}
		});
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int back) {
			}

			@Override
			public void onRightClick(int add) {
				popupWindowShow();
			}
		});
		new_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unverified users are sent to VerifyFragment.actionStart instead of the
				// new-patients screen.
				if (UserManager.getInstance().isVerified()) {
					Intent intent = new Intent(mActivity, NewPatientsActivity.class);
					// Request code 1 comes back in onActivityResult.
					startActivityForResult(intent, 1);
					MobclickAgent.onEvent(mActivity, "address_new");
					// Clearing mNewContacts keeps the badge hidden on later refreshes (handler
					// case 2) until "com.tumor.addbuddy" or "com.tumor.patientAddToGroup" shows it again.
					SharedPreferences sp = mActivity.getSharedPreferences("delSQLData", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("mNewContacts", false);
					ed.commit();
					newContactsNumTV.setVisibility(View.GONE);
					MobclickAgent.onEvent(mActivity,"click_number_new_patients");
				} else {
					VerifyFragment.actionStart(mActivity);
				}
			}
		});
		arrange_appoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isVerified()) {
					// Opening the appointment screen deletes both the arrange and referral tip
					// rows, so the prompt dot also stays hidden the next time initView runs.
					Intent intent = new Intent(mActivity, HospitalArrangeActivity.class);
					startActivity(intent);
					prompt.setVisibility(View.GONE);
					HospitalArrangeTipsSqlManager.delete();
					HospitalArrangeTipsSqlManagerReferral.delete();
					MobclickAgent.onEvent(mActivity,"click_patients_booking_number");
				} else {
					VerifyFragment.actionStart(mActivity);
				}
			}
		});
		arrange_working.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,GroupsListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(mActivity,"click_numberworking_party");
			}
		});

		// Closing the center ad hides it, broadcasts "center_adver_flg1" and marks each unexpired
		// matching "102"/showPos 1 row with updateCenter. The local broadcast is delivered after
		// this handler returns, so the reload in getBennerFromDB2 already sees the updated rows.
		con_can_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent_adg.setVisibility(View.GONE);
				con_can_img.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setAction("center_adver_flg1");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

				List<ADInfoBean2> benners =  BennerBeanSqlManager2.queryAll();
				if (benners != null&&!benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {
						if (benners.get(i).getShowType().equals("102")&&benners.get(i).getShowPos()==1&&benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
							if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1) {
								BennerBeanSqlManager2.updateCenter(benners.get(i).getEqualId());
							}
						}
					}
				} else {
					return;
				}
			}
		});
		// Closing the small bar hides it and broadcasts "small_adver_flg1". It then marks each
		// unexpired "103" row of this user: update for showPos 0, updateSmallOnly for other
		// positions. The redraw from the broadcast runs after these updates.
		first_small_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("small_adver_flg1");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				fisrt_small_adr.setVisibility(View.GONE);
				List<ADInfoBean2> benners =  BennerBeanSqlManager2.queryADInfoCurrentPage(1);
				if (benners != null&&!benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {
						if (benners.get(i).getShowType().equals("103")) {
							if (benners.get(i).getShowPos()==0) {
								if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1&&benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
									BennerBeanSqlManager2.update(benners.get(i).getEqualId());}
							}else {
								if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1&&benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
									BennerBeanSqlManager2.updateSmallOnly(benners.get(i).getEqualId());}
							}
						}
					}
				} else {
					return;
				}
			}
		});
		// Opens an AdvWedsitePath page for every unexpired "103" row of this user and reports each
		// one, so several matching rows open several pages.
		first_small_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ADInfoBean2> benners=BennerBeanSqlManager2.queryADInfoCurrentPage(1);
				if (benners != null&&!benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {
						if (benners.get(i).getShowType().equals("103")&&DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1&&benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser().getPhone())) {
								Intent intent = new Intent(getActivity(), AdvWedsitePath.class);
								intent.putExtra("sitePath", benners.get(i).getSitePath());
								getActivity().startActivity(intent);
								APIService.getInstance().getAdvertisassisted(mActivity, benners.get(i).getEqualId(), new HttpHandler());
						}
					}
				}else {
					return;
				}
			}
		});
	}

	/**
	 * Builds a new focusable popup menu on each title right-click. The background drawable lets
	 * touches outside the popup dismiss it.
	 */
	protected void popupWindowShow() {
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.activity_popup_increa_window, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// The popup is built focusable, so this branch never consumes the touch, and
					// outside touches go on to dismiss it.
					if (!popupWindow.isFocusable()) {
						return true;
					}
				}
				return false;
			}

		});
		pop_add_frient = (LinearLayout) contentView.findViewById(R.id.pop_add_frient);
		pop_add_group = (LinearLayout) contentView.findViewById(R.id.pop_add_group);
		//添加患者
		pop_add_frient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isVerified()) {
					Intent intent = new Intent(mActivity, AddbuddyActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(mActivity,"add_number_of_patients");
				}else {
					VerifyFragment.actionStart(mActivity);
				}
				popupWindow.dismiss();
			}
		});
		//创建群组
		pop_add_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isVerified()) {
					startActivity(new Intent(mActivity, CreateNewGroupModifyActivity.class));
					MobclickAgent.onEvent(mActivity,"click_new_group_number");
				}else {
					VerifyFragment.actionStart(mActivity);
				}
				popupWindow.dismiss();
			}
		});
		// Placed in pixels: x is screen width minus 138 minus the content width, y is title height
		// plus 65. contentView has not been laid out yet, so getWidth returns 0: a 1080-pixel
		// screen gives x 942.
		popupWindow.showAtLocation(title, Gravity.NO_GRAVITY,mScreenWidth
				-138-contentView.getWidth(), title.getHeight()+65);
	}

	/**
	 * 长按进行删除会话和群组
	 * @param sessiond
	 * @param statement
	 * @param btnStr
	 */
	private void showAlertDialog(final String sessiond,final String statement,String btnStr) {
		final CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setMsgText(statement);
		dialog.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IMessageSqlManager.delSessiond(sessiond);
				mAdapter.notifyChange();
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

	/*
	* 更新界面连接状态提示信息
	* */
	private void updateConnectState() {
		// getString needs the fragment to be attached, so a detached fragment returns early.
		if(!isAdded()){
			return;
		}
		// States other than the three checked leave the banner as it is.
		ECDevice.ECConnectState connect = SDKCoreHelper.getConnectState();
		if (connect == ECDevice.ECConnectState.CONNECTING) {
			mBannerView.setNetWarnText(getString(R.string.connecting_server));
			mBannerView.reconnect(true);
		} else if (connect == ECDevice.ECConnectState.CONNECT_FAILED) {
			mBannerView.setNetWarnText(getString(R.string.connect_server_error));
			mBannerView.reconnect(false);
		} else if (connect == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			mBannerView.hideWarnBannerView();
		}
		LogUtil.d(TAG,"updateConnectState connect :" + connect.name());
	}

	@Override
	public void OnListAdapterCallBack() {
		if(mAttachListener!=null){
			mAttachListener.OnUpdateMsgUnreadCounts();
		}
	}

	@Override
	public void onUpdateConversationUI() {
		mAdapter.notifyChange();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(myRecvive);
		broadcastManager.unregisterReceiver(myRecvive);
		isStart = false;
		if (mThread != null) {
			synchronized (mThread) {
				mThread.notify();
			}
		}
	}

	/**
	 * Pages the group list with the cursor stored under "group_list_flag". It uses the application
	 * context, so the request does not hold on to the activity. Parsing runs in pareseList.
	 */
	private void getGroupList() {

		if (!NetWorkUtils.checkNetWork(false)) {
			return;
		}
		final String incmntInfo = TableIncrementLoadInfoSqlManager.query("group_list_flag");
		APIService.getInstance().reqGroupList(ECApplication.getInstance(), incmntInfo, "1", new HttpHandler() {
			@Override
			public void onEnd(String code, String message, final JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if ("000".equals(code)) {
					pareseList(resultJo);
				} else if ("001".equals(code)) {
				}
			}

			@Override
			public void onFailure(final String code, String message) {
				super.onFailure(code, message);
			}
		});
	}

	/**
	 * Parses on a worker thread. Each group is stored with isGroupChat "A", the same value the
	 * item click checks to open a chat as a group. While fin is false, message 1 asks the UI
	 * thread to fetch the next page. A JSONException drops the rest of the page, including the
	 * cursor write.
	 */
	private void pareseList(final JSONObject resultJo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject incmnObject = resultJo.optJSONObject("incmntInfo");
					String incmntStr = incmnObject.toString();
					JSONArray jsonArray = resultJo.optJSONArray("list");
					List<GroupsBean> list = new ArrayList<GroupsBean>();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						GroupsBean info = new GroupsBean();
						String groupId = jsonObject.optString("groupId");
						info.setGroupId(groupId);
						String rlGroupId = jsonObject.optString("rlGroupId");
						info.setRlGroupId(rlGroupId);
						info.setName(jsonObject.optString("groupName"));
						info.setOwner(jsonObject.optString("adminType"));
						String deleteFlag = jsonObject.optString("relationStatus");
						info.setRelationStatus(deleteFlag);
						info.setIsGroupChat("A");
						info.setShowInContacts(jsonObject.optString("showInContacts"));
						// joinTime is converted by DateUtil.getMS and stored as a decimal string.
						info.setDateCreated(DateUtil.getMS(jsonObject.optString("joinTime")) + "");
						info.setDoctorid(UserManager.getInstance().getSaveID());
						list.add(info);
					}
					if (list.size() > 0) {
						GroupSqlManagerNew.insertGroupInfos(list,1);
					}
					TableIncrementLoadInfoSqlManager.insert("group_list_flag", incmntStr);
					if (!incmnObject.optBoolean("fin")) {
						handler.sendMessage(handler.obtainMessage(1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Message codes: 1 fetches the next group page, 2 updates the new-contacts badge with an
	 * Integer count, and 4 redraws the small banner. Code 3, which the scroll thread sends,
	 * has no case and is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					getGroupList();
					break;
				case 2:
					// obj is the Integer boxed by getAddBuddyData. A non-zero count is written to
					// the badge but shown only while "mNewContacts" is true: with 3 pending and
					// the flag false, the text becomes "3" but stays hidden.
					int size = (int) msg.obj;
					if (size != 0) {
						newContactsNumTV.setText(size + "");
						SharedPreferences sp = mActivity.getSharedPreferences("delSQLData", Activity.MODE_PRIVATE);
						boolean firstLaunch = sp.getBoolean("mNewContacts", true);
						if (firstLaunch) {
							newContactsNumTV.setVisibility(View.VISIBLE);
						} else {
							newContactsNumTV.setVisibility(View.GONE);
						}
					} else {
						newContactsNumTV.setVisibility(View.GONE);
						newContactsNumTV.setText("");
					}
					break;
				case 4:
					getBenner();
					break;
				default:
					break;
			}
		}
	};




	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void setScrollFlag(boolean flag) {
		isPause=flag;
		if(!isPause){
		synchronized(mThread){
			lastScrollTime = System.currentTimeMillis();
			mThread.notify();
		}
		}
	}

	/**
	 * Shared by the UI thread and ScrollThread; set to the current time after each tick and on
	 * every wake-up.
	 */
	private long lastScrollTime = 0l;
	/**
	 * While isStart holds, a paused thread waits on its own monitor until setScrollFlag(false),
	 * onResume or onDestroy notifies it. When not paused it checks the clock on each pass and
	 * sends message 3 once at least 3000 ms have passed since lastScrollTime: a reset at time t
	 * gives the next tick at t+3000.
	 */
	public class ScrollThread extends Thread {
		@Override
		public void run() {
			while(isStart){
				if(isPause){
					synchronized(this){
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(!isPause && (System.currentTimeMillis() - lastScrollTime >= 3000L)){
					handler.sendEmptyMessage(3);
					lastScrollTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Defaults copied into every banner built in getBannerFromSer; nothing in the shown code
	 * changes them.
	 */
	private int bigadvertis = 0;
	private int centeradvertis = 0;
	private int smalladvertis = 0;
	private String smallVisible = "true";
	private boolean getGroupMemberListKO=false;

	/**
	 * Maps the tapped position past the header views, as the long-click handler does. A fixed
	 * session id opens MassAssistantHistoryActivity instead of a chat. Otherwise ChattingActivity
	 * starts with the session id as recipients, the username, isgroupWithin when isChatGroup is
	 * "A", and isDispaly false.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mAdapter != null) {
				// 获取点击会话会话信息
				int headerViewsCount = mListView.getHeaderViewsCount();
				if (position >= headerViewsCount) {
					int _position = position - headerViewsCount;
					if (mAdapter == null || mAdapter.getItem(_position) == null) {
						return ;
					}
					Conversation conversation = (Conversation) mAdapter.getItem(_position);
					if(conversation.getSessionId().equals("847582000051940qfzs")){//大助手
						Intent intent = new Intent(mActivity, MassAssistantHistoryActivity.class);
						startActivity(intent);
						return;
					}
					Intent intent = new Intent(mActivity, ChattingActivity.class);
					intent.putExtra("recipients", conversation.getSessionId());
					intent.putExtra("contact_user", conversation.getUsername());
					String isGroupChat = conversation.getIsChatGroup();
					if ("A".equals(isGroupChat)) {
						intent.putExtra("isgroupWithin", true);
					}
					intent.putExtra("isDispaly", false);
					MobclickAgent.onEvent(mActivity,"click_medicaid_number_letters");
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Pages the contact list with the "contactList" cursor. Every way it can stop early (no
	 * network, a code other than "000", failure, error) marks the contact side done and tries to
	 * hide the loading dialog.
	 */
	void getContactList() {
		if (!NetWorkUtils.checkNetWork(true)) {
			getContactListKO = true;
			hidLoadDialog();
			return;
		}
		final String incmntInfoString = TableIncrementLoadInfoSqlManager.query("contactList");
		APIService.getInstance().getContactList(mActivity, incmntInfoString, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, final JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if ("000".equals(code)) {
					parsingContactsJSON(incmntInfoString, resultJo);
				} else {
					getContactListKO = true;
					hidLoadDialog();
				}
			}

			@Override
			public void onFailure(final String code, final String message) {
				super.onFailure(code, message);
				ToastUtil.showMessage("数据加载失败(" + code + ")");
				getContactListKO = true;
				hidLoadDialog();
			}

			@Override
			public void onError() {
				getContactListKO = true;
				hidLoadDialog();
				super.onError();
			}
		});
	}

	/**
	 * hideDialog is called only after both the contact and group-member flags are true.
	 */
	private void hidLoadDialog() {
		if (getContactListKO && getGroupMemberListKO)
			hideDialog();
	}
	/**
	 * Parses on a worker thread. Entries with relationStatus "2" become pending add requests of
	 * type 0; all others are stored as contacts and passed to insertContacts1 as well. For
	 * statuses "1", "2", "1" that gives 2 contacts and 1 request. The inserts run whenever the
	 * list is present, even when it is empty.
	 */
	private void parsingContactsJSON(final String incmntInfoString,
									 final JSONObject resultJo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray tagListJSON = resultJo.optJSONArray("list");
				List<ECContacts> contacts = new ArrayList<>();
				ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<>();
				final JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
				if (tagListJSON != null) {
					int length = tagListJSON.length();
					for (int i = 0; i < length; i++) {
						try {
							JSONObject object = tagListJSON.getJSONObject(i);
							String name = object.optString("name");
							String headImg = object.optString("headImg");
							String phone = object.optString("phone");
							String patientId = object.optString("patientId");
							String wechatid = object.optString("wechatid");
							String voipAccount = object.optString("voipAccount");
							String relationStatus = object.optString("relationStatus");
							String ownRemark = object.optString("ownRemark");
							String reqRemark = object.optString("reqRemark");
							String userType = object.optString("userType");
							int addType = object.optInt("addtType");

							ECContacts contact = new ECContacts(voipAccount);
							contact.setType(addType);
							contact.setWechatid(wechatid);
							contact.setNickname(name);//当前昵称
							contact.setIdentity(userType);
							contact.setHeadurl(headImg);
							contact.setPhone(phone);
							contact.setPatientsId(patientId);
							contact.setRelationStatus(relationStatus);
							contact.setDoctorId(UserManager.getInstance().getSaveID());
							contact.setOwnRemark(ownRemark);
							contact.setReqRemark(reqRemark);

							if ("2".equals(relationStatus)) {
								RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
								addBuddyBean.setPatientName(name);
								addBuddyBean.setDoctorId(UserManager.getInstance().getSaveID());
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
					ContactsPatientsSqlManager.insertContacts(contacts);
					RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
					RequestAddBuddySqlManager.insertContacts1(contacts, 0);
				}

				// The first page, with no stored cursor, inserts the row; later pages update it.
				if (StringUtils.isEmpty(incmntInfoString)) {
					TableIncrementLoadInfoSqlManager.insert("contactList", infoJSON.toString());
				} else {
					TableIncrementLoadInfoSqlManager.update("contactList", infoJSON.toString());
				}

				if (!infoJSON.optBoolean("fin")) {
					// A fin of false requests the next page on the handler's thread. On a fin of
					// true the final branch runs.
					handler.post(new Runnable() {
						@Override
						public void run() {
							getContactList();
						}
					});
				} else {
					// On the last page the badge count is refreshed, the contact side is marked
					// done and message 4 redraws the small ad bar.
					getAddBuddyData();
					getContactListKO = true;
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == -1) {
					if (data != null) {
						boolean personalFlag = data.getBooleanExtra("personalFlag", false);

						boolean groupFlag = data.getBooleanExtra("groupFlag", false);
						if (personalFlag) {
							if (groupFlag) {
								getAddBuddyData();
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * One instance serves both the app-wide and the local registrations. The first three checks
	 * are independent; the refresh, connection, arrange, login and transfer actions form one
	 * else-if chain. All ad actions and "getServer" reload the ads from the database.
	 */
	private class MyRecvive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.tumor.addbuddy")){
				// The badge is shown at once; the count it displays is updated when the contact
				// sync reaches its last page and calls getAddBuddyData.
				newContactsNumTV.setVisibility(View.VISIBLE);
				// 新患者的请求：同步联系人，新患者列表才有它
				getContactList();
			}
			if(action.equals("com.tumor.patientAddToGroup")){
				newContactsNumTV.setVisibility(View.VISIBLE);
				getGroupMemberRequestList();
			}
			if(action.equals("newPatientNumber")){
				getAddBuddyData();
			}
			if (action.equals("com.tumor.ConversationList.refresh")) {//刷新会话
				mAdapter.notifyChange();
			} else if (action.equals("com.tumor.ConversationList.updateConnectState")) {
				updateConnectState();
			} else if (action.equals("com.tumor.newHospitalArrange")) {//就诊提示的红点
				prompt.setVisibility(View.VISIBLE);
				// A tip row with state "1" is stored so initView shows the prompt again after the
				// view is recreated, until the appointment row's click deletes it.
				HospitalArrangeTipsBean arrangeTipsBean = new HospitalArrangeTipsBean();
				arrangeTipsBean.setState("1");
				arrangeTipsBean.setDoctorId(UserManager.getInstance()
						.getSaveID());
				HospitalArrangeTipsSqlManager.insert(arrangeTipsBean);
			} else if(action.equals("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter")){
				if(mAdapter!=null){
					mAdapter.notifyChange();
				}
			}else if (action.equals("com.tumor.newHospitaltransfer")) {//转诊提示的红点
				prompt.setVisibility(View.VISIBLE);
				HospitalArrangeTipsBean arrangeTipsBeanreferral = new HospitalArrangeTipsBean();
				arrangeTipsBeanreferral.setState("1");
				arrangeTipsBeanreferral.setDoctorId(UserManager.getInstance()
						.getSaveID());
				HospitalArrangeTipsSqlManagerReferral.insert(arrangeTipsBeanreferral);
			}
			if (action.equals("center_adver_flg1")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg2")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg3")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg4")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg1")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("conversationListFragment")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("getServer")) {
				getBennerFromDB2();
			}
		}
	}

}

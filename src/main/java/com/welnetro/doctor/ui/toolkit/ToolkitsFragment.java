package com.welnetro.doctor.ui.toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.ADGallery;
import com.welnetro.doctor.common.view.JDAdverView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.BennerBeanSqlManager2;
import com.welnetro.doctor.storage.ToolkitsNoticeSqlManager;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.CreateNewGroupModifyActivity;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.common.RedPointPreferences;
import com.welnetro.doctor.ui.contact.addbuddy.AddbuddyActivity;
import com.welnetro.doctor.ui.me.activity.ModelActivity;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.DiagnosisInstructionActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.HospitalArrangeAndCalendarActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.FamousDoctorActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.JDViewAdapter;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.ui.toolkit.massassistant.activity.ChooseContactsActivity;
import com.welnetro.doctor.ui.toolkit.medicaltools.activity.MedicalToolActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.MyPatientEducationActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.ToolktisAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.AnnouncementInfo;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QunaireListActivity;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitsFragment extends BaseFragment implements ADGallery.ScrollListener {
	private TitleViewBlue title;
	private ImageView conver_image;
	private ImageView con_can_img;
	private LinearLayout parent_RL;
	private MyGridView mToolkitGridView;
	private RelativeLayout fisrt_small_adr;
	private TextView first_small_tv;
	private ImageView first_small_cancel;
	private RelativeLayout banner_parent;
	private List<ADInfoBean2> benners, benners2;
	private TumourLauncher mActivity;
	private LocalBroadcastManager broadcastManager;
	private MyBroadcastReceiver mReceiver;
	private LinearLayout pop_add_frient;
	private LinearLayout pop_add_group;
	private ToolktisAdapter mToolktisAdapter;
	private List<ADInfoBean2> adInfoBeansCenter;
	private List<ADInfoBean2> adInfoBean2s;
	private View rootView;
	private boolean isStart;

	private int mScreenWidth;
	private int mScreenHeight;
	private JDViewAdapter jdviewAdapter;

	protected static final int HOME_PAGE_NOTICE_REFRESH = 0x30;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreation, so initParentView's findViewById
		// lookups stay valid for the life of the fragment.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_toolkit, container,
					false);
		}

		if (getActivity() != null) {
			mActivity = (TumourLauncher) getActivity();
		}
		return rootView;
	}

	/**
	 * Decides whether the small text strip is shown, using the rows loaded into benners2. It must
	 * run after getBennerFromDB2 has set banner_parent, because the strip shows only while the
	 * centre banner is GONE. The loop does not stop at the first match, so a later matching row
	 * overwrites the text set by an earlier one.
	 */
	protected void getBenne() {
		fisrt_small_adr.setVisibility(View.GONE);
		first_small_cancel.setVisibility(View.GONE);

		for (int i = 0; i < benners2.size(); i++) {
			if (benners2.get(i).getShowType().equals("103")
					&& benners2.get(i).getVisible().equals("true")) {
				// ShowPos 0 also requires that the small ad was not dismissed (getSmalladvertis()
				// == 0). Other positions depend instead on getSmallVisible being "true".
				if (benners2.get(i).getShowPos() == 0) {
					// An entry counts only if its end time is still after the current time
					// (compare_date returns -1) and its combined key equals its id followed by the
					// current user's phone, which limits it to this user.
					if (DateUtil.compare_date(DateUtil.getSystemData(),
							benners2.get(i).getEtime()) == -1
							&& benners2.get(i)
									.getEqualIduserPhone()
									.equals(benners2.get(i).getEqualId()
											+ UserManager.getInstance()
													.getUser().getPhone())
							&& banner_parent.getVisibility() == View.GONE
							&& benners2.get(i).getSmalladvertis() == 0
							&& benners2.get(i).getVisible().equals("true")
							) {

						// CloseState "true" means the user may dismiss the strip, so the cancel
						// icon is shown. Otherwise the strip shows without a way to close it.
						if (benners2.get(i).getCloseState().equals("true")) {
							first_small_tv.setText(benners2.get(i)
									.getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.VISIBLE);

							// Focus is requested on the text each time it is set.
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						} else {
							first_small_tv.setText(benners2.get(i)
									.getTitleName());
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.GONE);

							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
						}
					}
				} else {
					if (DateUtil.compare_date(DateUtil.getSystemData(),
							benners2.get(i).getEtime()) == -1
							&& benners2.get(i)
									.getEqualIduserPhone()
									.equals(benners2.get(i).getEqualId()
											+ UserManager.getInstance()
													.getUser().getPhone())
							&& banner_parent.getVisibility() == View.GONE
							&& benners2.get(i).getSmallVisible().equals("true")) {

						if (benners2.get(i).getCloseState().equals("true")) {
							first_small_tv.setText(benners2.get(i)
									.getTitleName());
							first_small_tv.setFocusable(true);
							first_small_tv.requestFocus();
							fisrt_small_adr.setVisibility(View.VISIBLE);
							first_small_cancel.setVisibility(View.VISIBLE);

						} else {
							first_small_tv.setText(benners2.get(i)
									.getTitleName());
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化轮播图控件
		initParentView();
		getBennerFromDB2();
		// 注册广播
		receiveAdDownload();
		// 轮播图和公告数据的获取从数据库
		getHomeNoticeDB();
		// 轮播图和公告数据从网络获取
		getHomeNoticeSer();
		// 跳转按钮监听
		getAction();

	}

	private void getAction() {
		// 点击图片事件
		conver_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ADInfoBean2> benners = BennerBeanSqlManager2.queryAll();
				if (benners != null && !benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {

						if (benners.get(i).getShowType()
								.equals("102")
								&& benners.get(i).getShowPos() == 3
								&& benners
										.get(i)
										.getEqualIduserPhone()
										.equals(benners.get(i).getEqualId()
												+ UserManager.getInstance()
														.getUser().getPhone())
								&& DateUtil.compare_date(
										DateUtil.getSystemData(), benners
												.get(i).getEtime()) == -1) {
							Intent intent = new Intent(getActivity(),
									AdvWedsitePath.class);
							intent.putExtra("sitePath", benners.get(i)
									.getSitePath());
							getActivity().startActivity(intent);
							APIService.getInstance().getAdvertisassisted(
									mActivity, benners.get(i).getEqualId(),
									new HttpHandler());
						}

					}
				}
			}
		});

	}

	/**
	 * Every action below just reloads the banners from the database. The receiver is unregistered
	 * in onDestroy, not in onStop.
	 */
	private void receiveAdDownload() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("small_adver_flg1");
		intentFilter.addAction("small_adver_flg4");
		intentFilter.addAction("small_adver_flg2");
		intentFilter.addAction("small_adver_flg3");
		intentFilter.addAction("center_adver_flg3");
		intentFilter.addAction("ToolkitsFragment");
		mReceiver = new MyBroadcastReceiver();
		broadcastManager.registerReceiver(mReceiver, intentFilter);

	}

	private void initParentView() {
		adInfoBean2s = new ArrayList<ADInfoBean2>();
		// The screen width is used later to place the popup from the right edge.
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);

		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		fisrt_small_adr = (RelativeLayout) rootView
				.findViewById(R.id.fisrt_small_adr);
		first_small_cancel = (ImageView) rootView
				.findViewById(R.id.first_small_cancel);
		first_small_tv = (TextView) rootView.findViewById(R.id.first_small_tv);
		banner_parent = (RelativeLayout) rootView
				.findViewById(R.id.banner_parent);
		con_can_img = (ImageView) rootView.findViewById(R.id.con_can_img);
		title = (TitleViewBlue) rootView.findViewById(R.id.title);
		jdadverView = (JDAdverView) rootView.findViewById(R.id.jdadverView);
		mToolkitGridView = (MyGridView) rootView
				.findViewById(R.id.toolkit_grid_view);
		mToolkitGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		conver_image = (ImageView) rootView.findViewById(R.id.conver_image);
		mToolktisAdapter = new ToolktisAdapter(mActivity);
		mToolkitGridView.setAdapter(mToolktisAdapter);
		adInfoBeansCenter = new ArrayList<ADInfoBean2>();
		mToolkitGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						startToActivity(position);

					}

				});

		// The red-point indexes must match the grid positions in startToActivity: 5 for medical
		// tools, 1 for the questionnaire and 7 for the group assistant.
		if (!RedPointPreferences.hasDisplayed(mActivity,
				"red_point_toolkitframent_medical_tool")) {
			mToolktisAdapter.setRedPoint(5, true);
		}
		if (!RedPointPreferences.hasDisplayed(mActivity,
				"red_point_toolkitframent_questionnaire")) {
			mToolktisAdapter.setRedPoint(1, true);
		}
		if (!RedPointPreferences.hasDisplayed(mActivity,
				"red_point_toolkitframent_mass_assistant")) {
			mToolktisAdapter.setRedPoint(7, true);
		}

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
			}

			@Override
			public void onRightClick(int index) {
				popupWindowShow();
			}
		});
		// Closing the small strip sends small_adver_flg3. This fragment's own receiver also hears
		// it and reloads from the database, and so do other listeners. The row is then marked
		// closed, so the next reload keeps the strip hidden.
		first_small_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("small_adver_flg3");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						intent);
				fisrt_small_adr.setVisibility(View.GONE);
				List<ADInfoBean2> benners = BennerBeanSqlManager2
						.queryADInfoCurrentPage(3);
				if (benners != null && !benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {
						if (benners.get(i).getShowType()
								.equals("103")) {
							if (benners.get(i).getShowPos() == 0) {
								if (benners
										.get(i)
										.getEqualIduserPhone()
										.equals(benners.get(i).getEqualId()
												+ UserManager.getInstance()
														.getUser().getPhone())
										&& DateUtil.compare_date(
												DateUtil.getSystemData(),
												benners.get(i).getEtime()) == -1) {

									// 只标记为已关闭
									BennerBeanSqlManager2.update(benners.get(i)
											.getEqualId());
								}
							} else {
								if (benners.get(i).getSmallVisible()
										.equals("true")
										&& benners
												.get(i)
												.getEqualIduserPhone()
												.equals(benners.get(i).getEqualId()
														+ UserManager.getInstance()
																.getUser().getPhone())
										&& DateUtil.compare_date(
												DateUtil.getSystemData(),
												benners.get(i).getEtime()) == -1) {

									BennerBeanSqlManager2
											.updateSmallOnly(benners.get(i)
													.getEqualId());
								}
							}
						}
					}
				}
			}
		});
		// Hides the centre banner and broadcasts center_adver_flg3, then marks every matching
		// type-102, position-3 row as closed for this user.
		con_can_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				banner_parent.setVisibility(View.GONE);
				con_can_img.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setAction("center_adver_flg3");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						intent);

				List<ADInfoBean2> benners = BennerBeanSqlManager2.queryAll();
				if (benners != null && !benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {

						if (benners.get(i).getShowType()
								.equals("102")
								&& benners.get(i).getShowPos() == 3
								&& benners
										.get(i)
										.getEqualIduserPhone()
										.equals(benners.get(i).getEqualId()
												+ UserManager.getInstance()
														.getUser().getPhone())
								&& DateUtil.compare_date(
										DateUtil.getSystemData(), benners
												.get(i).getEtime()) == -1) {
							BennerBeanSqlManager2.updateCenter(benners.get(i)
									.getEqualId());
						}

					}
				}

			}
		});

		// Every matching type-103 row at position 0 or 3 opens its site and reports a hit, so
		// several matches open several pages.
		first_small_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ADInfoBean2> benners = BennerBeanSqlManager2.queryAll();
				if (benners != null && !benners.isEmpty()) {
					for (int i = 0; i < benners.size(); i++) {

						if (benners.get(i).getShowType()
								.equals("103")
								&& (benners.get(i).getShowPos() == 0 || benners
										.get(i).getShowPos() == 3)
								&& benners
										.get(i)
										.getEqualIduserPhone()
										.equals(benners.get(i).getEqualId()
												+ UserManager.getInstance()
														.getUser().getPhone())
								&& DateUtil.compare_date(
										DateUtil.getSystemData(), benners
												.get(i).getEtime()) == -1) {

							Intent intent = new Intent(mActivity,
									AdvWedsitePath.class);
							intent.putExtra("sitePath", benners.get(i)
									.getSitePath());
							mActivity.startActivity(intent);

							APIService.getInstance().getAdvertisassisted(
									mActivity, benners.get(i).getEqualId(),
									new HttpHandler());
						}

					}
				}
			}
		});

	}

	protected void popupWindowShow() {
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_popup_increa_window, null);

		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		// Giving the popup a background lets outside touches and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches are consumed only when the popup is not focusable. This popup is
				// created focusable, so they pass through and dismiss it.
				return event.getAction() == MotionEvent.ACTION_OUTSIDE
						&& !popupWindow.isFocusable();
			}
		});
		pop_add_frient = (LinearLayout) contentView
				.findViewById(R.id.pop_add_frient);
		pop_add_group = (LinearLayout) contentView
				.findViewById(R.id.pop_add_group);

		pop_add_frient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isVerified()) {
					Intent intent = new Intent(mActivity,
							AddbuddyActivity.class);
					startActivity(intent);

					MobclickAgent.onEvent(mActivity,
							"add_number_of_patients");
				} else {
					VerifyFragment.actionStart(mActivity);
				}
				popupWindow.dismiss();

			}
		});
		pop_add_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isVerified()) {
					startActivity(new Intent(mActivity,
							CreateNewGroupModifyActivity.class));
					MobclickAgent.onEvent(mActivity,
							"click_new_group_number");
				} else {
					VerifyFragment.actionStart(mActivity);
				}
				popupWindow.dismiss();
			}
		});

		// The x position is offset 138 px from the right edge. contentView has not been measured
		// yet, so getWidth() is usually 0 here.
		popupWindow.showAtLocation(title, Gravity.NO_GRAVITY,
				mScreenWidth - 138 - contentView.getWidth(),
				title.getHeight() + 50 + 15);
	}

	/**
	 * 0：名医堂 1：护理调查问卷 2：诊疗说明 3：入院安排 4：教育仓库 5：医疗工具 6：个人模板 7：群组助手
	 * 
	 */
	private void startToActivity(int id) {
		Intent intent = new Intent();

		switch (id) {
		case 0:
			intent.setClass(mActivity, FamousDoctorActivity.class);
			intent.putExtra(
					"FAMOUSDOCTOR",
					APIService.getNet()
							+ "/sres/famousDoctor/doctor/html/doctorList-1.html");
			mActivity.startActivity(intent);
			break;
		case 1:

			intent = new Intent(mActivity, QunaireListActivity.class);
			mActivity.startActivity(intent);
			mToolktisAdapter.setRedPoint(id, false);
			RedPointPreferences.setHadDisplayed(mActivity,
					"red_point_toolkitframent_questionnaire");
			mActivity.displayMedicalToolRedPoint();

			MobclickAgent.onEvent(mActivity, "tool_questionary");
			break;
		case 2:
			intent.setClass(mActivity, DiagnosisInstructionActivity.class);
			mActivity.startActivity(intent);

			MobclickAgent.onEvent(mActivity, "tool_warehouse");
			break;
		case 3:
			if (UserManager.getInstance().isVerified()) {
				MobclickAgent.onEvent(mActivity, "tool_calendar");
				intent.setClass(mActivity,
						HospitalArrangeAndCalendarActivity.class);
				mActivity.startActivity(intent);
			} else {
				VerifyFragment.actionStart(mActivity);
			}
			break;
		case 4:
			if (UserManager.getInstance().isVerified()) {
				intent.setClass(mActivity, MyPatientEducationActivity.class);
				mActivity.startActivity(intent);

				MobclickAgent.onEvent(mActivity, "tool_mywarehouse");
			} else {
				VerifyFragment.actionStart(mActivity);
			}
			break;
		case 5:
			Intent intent1 = new Intent(mActivity, MedicalToolActivity.class);
			mActivity.startActivity(intent1);
			mToolktisAdapter.setRedPoint(id, false);
			RedPointPreferences.setHadDisplayed(mActivity,
					"red_point_toolkitframent_medical_tool");
			mActivity.displayMedicalToolRedPoint();

			MobclickAgent.onEvent(mActivity, "tool_medicaltool");
			break;
		case 6:

			if (UserManager.getInstance().isVerified()) {
				intent1 = new Intent(mActivity, ModelActivity.class);
				mActivity.startActivity(intent1);

				MobclickAgent.onEvent(mActivity, "tool_templet");
			} else {
				VerifyFragment.actionStart(mActivity);
			}

			break;
		case 7:
			if (UserManager.getInstance().isVerified()) {
				intent.setClass(mActivity, ChooseContactsActivity.class);
				mActivity.startActivity(intent);

				MobclickAgent.onEvent(mActivity, "tool_multiplesend");
			} else {
				VerifyFragment.actionStart(mActivity);
			}
			// The group-assistant red point is cleared even when the user is sent to verification
			// instead of the tool.
			mToolktisAdapter.setRedPoint(id, false);
			RedPointPreferences.setHadDisplayed(mActivity,
					"red_point_toolkitframent_mass_assistant");
			mActivity.displayMedicalToolRedPoint();

			break;
		default:
			break;
		}

	}

	/**
	 * Reloads page-3 entries and rebuilds the centre banner. Every banner view is first hidden, so
	 * an entry that has expired or been closed disappears on the next reload. When any rows exist,
	 * it then queues message 4 so that getBenne runs after these visibility changes.
	 */
	private void getBennerFromDB2() {
		benners2 = BennerBeanSqlManager2.queryADInfoCurrentPage(3);
		banner_parent.setVisibility(View.GONE);
		conver_image.setVisibility(View.GONE);
		con_can_img.setVisibility(View.GONE);
		if (benners2 != null && !benners2.isEmpty()) {

			for (int i = 0; i < benners2.size(); i++) {
				if (benners2.get(i).getShowType()
						.equals("102")) {
					if (benners2
							.get(i)
							.getEqualIduserPhone()
							.equals(benners2.get(i).getEqualId()
									+ UserManager.getInstance().getUser()
											.getPhone())
							&& DateUtil.compare_date(DateUtil.getSystemData(),
									benners2.get(i).getEtime()) == -1
							&& benners2.get(i).getCenteradvertis() == 0
							&& benners2.get(i).getVisible().equals("true")
							) {

						if (benners2.get(i).getCloseState().equals("true")) {
							con_can_img.setVisibility(View.VISIBLE);
							conver_image.setVisibility(View.VISIBLE);
							Picasso.with(mActivity)
									.load(benners2.get(i).getImgPath())
									.into(conver_image);

							banner_parent.setVisibility(View.VISIBLE);
						} else {
							con_can_img.setVisibility(View.GONE);
							conver_image.setVisibility(View.VISIBLE);
							Picasso.with(mActivity)
									.load(benners2.get(i).getImgPath())
									.into(conver_image);
							banner_parent.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// This is posted through the handler, not called directly, so the small strip is
			// evaluated after the centre banner's visibility is final.
			Message msg = mViewPageHandler.obtainMessage();
			msg.what = 4;
			mViewPageHandler.sendMessage(msg);
		}
	}
	
	//////////////////////////////////////////////// 动态通知生成的代码//////////////////////////////////////////
	
	// gallery自动滚动控件对象
	private JDAdverView jdadverView;
	// 滚动状态标识符
	private static final byte AUTO_SCROLL = 0x01;
	// gallery自动滚动线程对象
	private ScrollThread mThread;
	// 标志线程是否被主动暂停或恢复
	private volatile boolean isPause;
	// 标识gallery最后一次滚动时间
	private long lastScrollTime = 0;


	/**
	 * Message 4 re-evaluates the small strip and message 3 refreshes the grid.
	 * HOME_PAGE_NOTICE_REFRESH replaces the notice list. The adapter is created and started once,
	 * and only its data is replaced after that.
	 */
	private Handler mViewPageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 4:
				getBenne();
				break;
			case 3:
				if (mToolktisAdapter != null) {
					mToolktisAdapter.notifyDataSetChanged();
				}
				break;
			case HOME_PAGE_NOTICE_REFRESH:
				List<AnnouncementInfo> list = (List<AnnouncementInfo>) msg.obj;
				// An empty or null list leaves the current notices unchanged.
				if (list != null && !list.isEmpty()) {
					if (jdviewAdapter == null) {
						jdviewAdapter = new JDViewAdapter(list);
						jdadverView.setAdapter(jdviewAdapter);
						jdadverView.start();
					} else {
						jdviewAdapter.setDatas(list);
						jdadverView.reSetupAdapter();
					}
				}
				break;
			case AUTO_SCROLL:
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 公告数据从数据库获取
	 */
	private void getHomeNoticeDB() {
		// The database read runs off the main thread. Only the result is handed to the handler,
		// which updates the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AnnouncementInfo> list = ToolkitsNoticeSqlManager
						.getNoticeInfos();
				if (list != null && !list.isEmpty()) {
					Message msg = mViewPageHandler.obtainMessage();
					msg.what = HOME_PAGE_NOTICE_REFRESH;
					msg.obj = list;
					mViewPageHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}

	/**
	 * Notices are cached only when at least one item parsed. An empty server response keeps the
	 * old cache, and the cache is then re-read so that it is displayed.
	 */
	public void getHomeNoticeSer() {
		if (checkNetWork()) {
			APIService.getInstance().reqHomeNotice(mActivity,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							// "000" is success. "001" is ignored on purpose, and "1001" shows a
							// server error together with the code.
							if ("000".equals(code)) {
								JSONArray dateList = resultJo
										.optJSONArray("noticeList");
								if (dateList != null) {
									List<AnnouncementInfo> subList = new ArrayList<AnnouncementInfo>();
									int size = dateList.length();
									for (int i = 0; i < size; i++) {
										// A malformed item is skipped and does not abort the whole
										// list.
										try {
											JSONObject object = dateList
													.getJSONObject(i);
											String patientName = object
													.optString("patientName");
											String doctorName = object
													.optString("doctorName");
											String appointmentType = object
													.optString("appointmentType");
											String content = object
													.optString("content");
											long orderTime = object
													.optLong("orderTime");
											AnnouncementInfo info = new AnnouncementInfo();
											info.setPatientName(patientName);
											info.setDoctorName(doctorName);
											info.setAppointmentType(appointmentType);
											info.setContent(content);
											info.setOrderTime(orderTime);
											subList.add(info);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (!subList.isEmpty()) {
										// The old notices are deleted before the batch insert, so
										// the table holds only the latest response.
										ToolkitsNoticeSqlManager.delAllNotice();
										ToolkitsNoticeSqlManager
												.batchInsertNotices(subList);
									}

									getHomeNoticeDB();
								}
							} else if ("001".equals(code)) {
							} else if ("1001".equals(code)) {
								ToastUtil.showMessage(mActivity.getString(R.string.errormsg_server)+"("+code+")");
							}
						}

						@Override
						public void onFailure(String code, String message) {
							super.onFailure(code, message);
						}
					});
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("small_adver_flg1")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg2")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg4")) {
				getBennerFromDB2();
			}

			if (intent.getAction().equals("center_adver_flg3")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("small_adver_flg3")) {
				getBennerFromDB2();
			}
			if (intent.getAction().equals("ToolkitsFragment")) {
				getBennerFromDB2();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isStart = true;
		isPause = false;
		if (mThread == null) {
			mThread = new ScrollThread();
			mThread.start(); // 只需执行一次
		} else {
			// Resetting lastScrollTime under the lock means the first message after resuming comes
			// a full 3000 ms later, not at once.
			synchronized (mThread) {
				lastScrollTime = System.currentTimeMillis();
				mThread.notify();
			}
		}
	}

	@Override
	public void setScrollFlag(boolean flag) {
		this.isPause = flag;
		if (!isPause) {
			// mThread is created in onResume, so this call assumes onResume has already run. If it
			// is called before that, there is no monitor to notify.
			synchronized (mThread) {
				lastScrollTime = System.currentTimeMillis();
				mThread.notify();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isPause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStart = false;
		// Wakes the scroll thread if it waits (paused since onStop), so that it ends.
		if (mThread != null)
			mThread.interrupt();
		if (mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * Polls once the fragment is resumed and stops after onDestroy clears isStart and interrupts it.
	 * While paused it waits on its own monitor, and onResume and setScrollFlag(false) wake it through
	 * the same monitor. While running it posts AUTO_SCROLL at most once every 3000 ms, and the handler
	 * treats that message as a no-op.
	 */
	public class ScrollThread extends Thread {
		@Override
		public void run() {
			// When not paused it checks the timestamps every 200 ms, so it does not spin.
			while (isStart) {
				if (isPause) {
					synchronized (this) {
						try {
							// This wait has no timeout. The thread resumes on a notify on this
							// same object, so isPause must be set to false before notifying, as
							// onResume and setScrollFlag do, or on onDestroy's interrupt.
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// isPause is checked again after waking, so a wake-up while still paused posts
				// nothing.
				if (!isPause) {
					// Example: if lastScrollTime is 10000 and the current time is 13000, the gap
					// is 3000, so one message is posted and lastScrollTime becomes 13000.
					if (System.currentTimeMillis() - lastScrollTime >= 3000) {
						mViewPageHandler.sendEmptyMessage(AUTO_SCROLL);
						lastScrollTime = System.currentTimeMillis();
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

	}
}

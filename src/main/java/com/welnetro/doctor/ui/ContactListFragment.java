/*
 * Shows the signed-in doctor's patient contacts as a list sorted with PinyinComparator, with a
 * side letter index and a patient-count footer, plus a small advert bar fed from the local advert
 * table. On start it reads contacts from the local database on a worker thread. If the network is
 * up, it then pulls two incremental server feeds: personal contacts and one-to-one group
 * relations. Each page is parsed on a worker thread and saved to the database, and another request
 * follows until the server marks the feed finished. Worker threads hand results back through the
 * shared handler, and two KO flags let the loading dialog close only after both feeds have ended,
 * whether they succeeded or failed. Broadcast receivers refresh the list or the advert bar when
 * other screens change contacts, groups or adverts, and a title-bar popup leads verified users to
 * add a patient or create a group.
 */
package com.welnetro.doctor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.MyPreferences;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.BennerBeanSqlManager2;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.contact.addbuddy.AddbuddyActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.contact.wight.SortAdapter;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host activity must be a TumourLauncher; the real setup happens in
 * onActivityCreated, after onCreateView has produced the view, and the static listener fields at
 * the end are shared by every instance.
 */
public class ContactListFragment extends BaseFragment {

    private LayoutInflater mLayoutInflater;
    private TitleViewBlue title;
    private ListView mContactListView;
    private RelativeLayout mGroups;// 群聊
    private SortAdapter mSortAdapter;
    private SideBar sideBar;// 右侧字母索引栏
    /**
     * Host activity, cast in onCreateView; used as the Context for inflating, registering
     * receivers, API calls and starting activities, so it stays null until onCreateView runs with
     * an attached activity.
     */
    private TumourLauncher mTumourLauncher;
    private TextView dialog;
    private PinyinComparator pinyinComparator;
    /**
     * Kept so that a repeated initData can unregister the old receiver before registering a new
     * one, and so that onDestroy can unregister it.
     */
    private MyRecvive myRecvive;
    /**
     * Set to null in onDestroy after unregistering, so a null value means no local registration is
     * active.
     */
    private MyRecvive adRecvive;
    private LinearLayout pop_add_frient;
    private LinearLayout pop_add_group;
    private View rootView;
    /**
     * Screen size in pixels read in initView; only the width is used, to place the popup menu
     * measured from the right edge.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    // 病人总数
    private TextView totalPatient;

    /**
     * Both flags start false and are only ever set to true in this class; hidLoadDialog closes the
     * dialog once both are true, so each feed sets its flag on every exit path: no network, a
     * non-"000" code, failure, error, or final page.
     */
    private boolean getContactListKO = false;// 联系人接口是否调用成功
    private boolean getGroupMemberListKO = false;// 群组成员接口是否调用成功

    // 新增加的广播
    private LocalBroadcastManager broadcastManager;
    // 小的广告
    private RelativeLayout fisrt_small_adr;
    private ImageView first_small_cancel;
    private TextView first_small_tv;
    // bean类
    private List<ADInfoBean2> benners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and returned again on later calls, so the widgets looked
        // up in initView remain the same objects.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        }
        if (getActivity() != null) {
            // Throws ClassCastException if the host is not a TumourLauncher; every later step
            // relies on this field.
            mTumourLauncher = (TumourLauncher) getActivity();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: it looks up the advert widgets and builds the adapter that the
        // following calls write to.
        initView();
        receiveAdDownload();
        // initData creates pinyinComparator, which the worker thread started by getDataFromDB
        // sorts with, so it has to come before that call.
        initData();
        getBennerFromDB();
        // Shows whatever is already stored straight away; the network refresh below writes to the
        // same tables and calls getDataFromDB again when each feed finishes.
        getDataFromDB();
        if (checkNetWork()) {
            // The dialog stays up until both feeds report back through hidLoadDialog; LOAD_DATA is
            // posted on the handler after 300 ms, and setUserVisibleHint(false) removes it if the
            // page is left first.
            showDialog();
            handler.postDelayed(LOAD_DATA, 300);
        }
        // The guide page is shown only while the guided flag for this fragment's class name is
        // unset.
        if (!MyPreferences.activityIsGuided(mTumourLauncher, getClass().getName())) {
            setGuideResId(R.layout.guide_page_popup_window_group);
            addGuidePage(title, R.drawable.ys_add, R.drawable.ys_txl_text02);
        }

        // LocalBroadcastManager delivers asynchronously on the main looper, so the receiver's
        // getBennerFromDB reload runs only after the database updates below have finished within
        // this same click.
        first_small_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("small_adver_flg2");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                if (benners != null && !benners.isEmpty()) {
                    for (int i = 
                            0; i < benners.size(); i++) {
                        // Only show type "103" rows are touched, and only when their key matches
                        // the current user and DateUtil.compare_date of now against the end time
                        // gives -1.
                        if (benners.get(i).getShowType().equals("103")) {
                            // Position 0 with smalladvertis 0 goes through update, and any other
                            // position with smallVisible "true" goes through updateSmallOnly;
                            // these are the same two branches getBennerFromDB uses to decide the
                            // bar is shown.
                            if (benners.get(i).getShowPos() == 0) {
                                if (benners.get(i).getSmalladvertis() == 0) {
                                    if (benners.get(i).getEqualIduserPhone()
                                                   .equals(benners.get(i)
                                                                  .getEqualId() + UserManager.getInstance().getUser().getPhone())
                                            && DateUtil.compare_date(DateUtil.getSystemData(), benners
                                            .get(i).getEtime()) == -1) {
                                        BennerBeanSqlManager2
                                                .update(benners.get(i).getEqualId());
                                    }
                                }
                            } else {
                                if (benners.get(i).getSmallVisible().equals("true")) {
                                    if (benners.get(i).getEqualIduserPhone()
                                               .equals(benners.get(i)
                                                              .getEqualId() + UserManager.getInstance().getUser().getPhone())
                                            && DateUtil.compare_date(DateUtil.getSystemData(), benners
                                            .get(i).getEtime()) == -1) {
                                        BennerBeanSqlManager2.updateSmallOnly(
                                                benners.get(i).getEqualId());
                                    }
                                }
                            }
                        }
                    }
                }
                // Hidden even when no row matched, so the bar disappears at once and the reload
                // triggered by the broadcast decides whether it comes back.
                fisrt_small_adr.setVisibility(View.GONE);
            }
        });

        first_small_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no adverts loaded, a tap on the text does nothing.
                if (benners == null || benners.isEmpty()) {
                    return;
                } else {
                    for (int i = 0; i < benners.size(); i++) {
                        if (benners.get(i).getShowType().equals("103")) {
                            // Unlike the close path, positions 0 and 2 both qualify here and no
                            // visibility flag is checked; every matching row starts its own
                            // AdvWedsitePath activity and sends its own getAdvertisassisted
                            // request.
                            if (benners.get(i).getShowPos() == 0 || benners.get(i).getShowPos() == 2) {
                                if (benners.get(i).getEqualIduserPhone()
                                           .equals(benners.get(i)
                                                          .getEqualId() + UserManager.getInstance().getUser().getPhone())
                                        && DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i)
                                                                                                  .getEtime()) == -1) {

                                    Intent intent2 = new Intent(
                                            mTumourLauncher,
                                            AdvWedsitePath.class);
                                    intent2.putExtra("sitePath",
                                                     benners.get(i).getSitePath());
                                    mTumourLauncher.startActivity(intent2);
                                    // A plain HttpHandler is passed, so this class does nothing
                                    // with the response.
                                    APIService
                                            .getInstance()
                                            .getAdvertisassisted(
                                                    mTumourLauncher,
                                                    benners.get(i).getEqualId(),
                                                    new HttpHandler());
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    // 接收广告更新
    private void receiveAdDownload() {
        // This receiver is registered with the local broadcast manager for the advert
        // actions and is kept in its own field, apart from the one registered on the activity.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The same MyRecvive class serves both registrations; only these five actions reach this
        // local instance, and each of them reloads the advert bar.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("small_adver_flg1");
        intentFilter.addAction("small_adver_flg3");
        intentFilter.addAction("small_adver_flg4");
        intentFilter.addAction("small_adver_flg2");
        intentFilter.addAction("ContactListFragment");
        // Unregistering the previous instance first keeps a repeated onActivityCreated from
        // leaving two local receivers that would each reload on every broadcast.
        if (adRecvive != null) {
            broadcastManager.unregisterReceiver(adRecvive);
        }
        adRecvive = new MyRecvive();
        broadcastManager.registerReceiver(adRecvive, intentFilter);
    }

    private void getBennerFromDB() {
        // Reads page 2 of the advert table; the loop below assumes the result is not null.
        benners = BennerBeanSqlManager2.queryADInfoCurrentPage(2);
        // The bar and its close button both start hidden and stay hidden unless a row below
        // matches; when several rows match, the last one's title is the one shown, because each
        // match overwrites the text.
        fisrt_small_adr.setVisibility(View.GONE);
        first_small_cancel.setVisibility(View.GONE);
        for (int i = 0; i < benners.size(); i++) {
            if (benners.get(i).getShowType().equals("103")) {// 代表是联系人界面的
                // Ties a row to the signed-in user: its stored key must be equalId followed by the
                // current phone, e.g. equalId "7" and phone P must give "7" then P, and visible
                // must be "true".
                if (benners.get(i).getEqualIduserPhone()
                           .equals(benners.get(i)
                                          .getEqualId()
                                   + UserManager.getInstance().getUser().getPhone())
                        && benners.get(i).getVisible().equals("true")) {// 代表有小广告
                    // Show position 0 needs smalladvertis 0, while any other position needs
                    // smallVisible "true" instead; in both cases closeState "true" is what makes
                    // the close button visible.
                    if (benners.get(i).getShowPos() == 0) {
                        if (benners.get(i).getSmalladvertis() == 0) {
                            if (benners.get(i).getCloseState().equals("true")) {
                                first_small_tv.setText(benners.get(i)
                                                              .getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.VISIBLE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();

                            } else {
                                first_small_tv.setText(benners.get(i)
                                                              .getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.GONE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            }

                        }
                    } else {
                        // 显示仅仅这一次就可以了
                        if (benners.get(i).getSmallVisible().equals("true")) {
                            if (benners.get(i).getCloseState().equals("true")) {
                                first_small_tv.setText(benners.get(i)
                                                              .getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.VISIBLE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            } else {
                                first_small_tv.setText(benners.get(i)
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
    }


    private void initData() {
        // 注册一个广播
        IntentFilter intentfilter = new IntentFilter();
        // These actions come from outside this fragment's local manager, so this receiver goes
        // through SystemVersionUtils.registerAppReceiver on the activity and is later unregistered
        // on the activity as well.
        intentfilter.addAction("com.tumor.delokandAddBUddy");
        intentfilter.addAction("changeGroupName");
        intentfilter.addAction("showInContacts");
        intentfilter.addAction("com.tumor.patientAddToGroupOk");
        // Without this step, the old receiver would stay registered with no reference left to
        // remove it.
        if (myRecvive != null) {
            mTumourLauncher.unregisterReceiver(myRecvive);
        }
        myRecvive = new MyRecvive();
        SystemVersionUtils.registerAppReceiver(mTumourLauncher, myRecvive, intentfilter);
        pinyinComparator = new PinyinComparator();
    }

    private void initView() {

        // 获取窗口宽度
        WindowManager wm = (WindowManager) mTumourLauncher
                .getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth and getHeight give the display size in pixels.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        title = (TitleViewBlue) rootView.findViewById(R.id.title);
        mLayoutInflater = LayoutInflater.from(mTumourLauncher);
        fisrt_small_adr = (RelativeLayout) rootView
                .findViewById(R.id.fisrt_small_adr);
        first_small_cancel = (ImageView) rootView
                .findViewById(R.id.first_small_cancel);
        first_small_tv = (TextView) rootView.findViewById(R.id.first_small_tv);
        // Inflated with no parent; its totalPatient text is filled in by the handler's case 1.
        View footView = mLayoutInflater.inflate(R.layout.contacts_patients_foot_view, null);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        totalPatient = (TextView) footView.findViewById(R.id.totalPatient);
        mContactListView = (ListView) rootView.findViewById(R.id.contact_list_view);
        mContactListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContactListView.setFooterDividersEnabled(false);
        // 把病人总数的foot加进去
        mContactListView.addFooterView(footView);
        mSortAdapter = new SortAdapter(mTumourLauncher);
        mContactListView.setAdapter(mSortAdapter);
        mContactListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List positions count header views, so the header count is subtracted to
                        // get the adapter index; with no headers, row 3 maps to item 3.
                        ECContacts patient = (ECContacts) mSortAdapter.getItem(position - mContactListView.getHeaderViewsCount());
                        if (patient != null) {
                            // 当是群组的病人时，groupId不为空字符串
                            String groupId = patient.getGroupId();
                            Intent intent = new Intent(mTumourLauncher, PatientsDetailsActivity.class);
                            intent.putExtra("HPATIENTS", patient);
                            // A non-empty groupId is passed on and logged as a group patient;
                            // otherwise the tap is logged as the doctor's own patient.
                            if (!StringUtils.isEmpty(groupId)) {
                                intent.putExtra("groupId", groupId);
                                MobclickAgent.onEvent(mTumourLauncher, "address_patientfromteam");
                            } else {
                                MobclickAgent.onEvent(mTumourLauncher, "address_patientfromself");
                            }
                            startActivityForResult(intent, 2);
                        }
                    }
                });
        // 标题右边的点击事件
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int view_id) {
                // 出现弹出窗口
                popupWindowShow();
            }

            @Override
            public void OnLeftClick(int view_id) {

            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTouchingLetterChanged(final String s) { // 该字母首次出现的位置
                // Posted so that the selection change runs later on the list's message queue,
                // after the touch callback has returned.
                mContactListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The section is the first character of the touched letter; a result of -1
                        // means no item starts with it, and the list does not move.
                        int position = mSortAdapter
                                .getPositionForSection(s.charAt(0));
                        mContactListView.requestFocusFromTouch();
                        if (position != -1) {
                            int count = mContactListView.getCount();
                            int firstVisiblePosition = (position + mContactListView
                                    .getHeaderViewsCount());
                            // The target row plus the footer count must not exceed the row count;
                            // e.g. position 5 with no headers and one footer in a 20-row list
                            // gives 6 ≤ 20, so row 5 is selected.
                            if (firstVisiblePosition + mContactListView.getFooterViewsCount() <= count) {
                                mContactListView
                                        .setSelection(position
                                                + mContactListView
                                                .getHeaderViewsCount());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 快捷菜单
     */
    protected void popupWindowShow() {
        View contentView = LayoutInflater.from(mTumourLauncher).inflate(
                R.layout.activity_popup_increa_window, null);
        // The last argument makes the window focusable, so it takes focus while it is shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 修改弹出窗口的背景
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets touches outside the window dismiss it, which PopupWindow
        // needs on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Because the window is created focusable, isFocusable() is true here and the
                // interceptor returns false, leaving outside touches to the window's own handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && !popupWindow.isFocusable()) {
                    return true;
                }
                return false;
            }
        });
        pop_add_frient = (LinearLayout) contentView
                .findViewById(R.id.pop_add_frient);

        // 创建群组
        pop_add_group = (LinearLayout) contentView
                .findViewById(R.id.pop_add_group);
        // 添加病人
        pop_add_frient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both menu items require a verified user; unverified users are sent to
                // VerifyFragment instead, and the popup is dismissed either way.
                if (UserManager.getInstance().isVerified()) {
                    Intent intent = new Intent(mTumourLauncher,
                            AddbuddyActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(mTumourLauncher, "add_number_of_patients");
                } else {
                    VerifyFragment.actionStart(mTumourLauncher);
                }
                popupWindow.dismiss();
            }
        });

        // 创建群组
        pop_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isVerified()) {
                    startActivity(new Intent(mTumourLauncher,
                            CreateNewGroupModifyActivity.class));
                    MobclickAgent.onEvent(mTumourLauncher, "click_new_group_number");
                } else {
                    VerifyFragment.actionStart(mTumourLauncher);
                }
                popupWindow.dismiss();
            }
        });

        // contentView has not been measured when this runs, so getWidth() gives 0 and the x offset
        // is the screen width minus 138; e.g. a 1080-pixel screen gives 942, and a 144-pixel title
        // gives a y offset of 209.
        int xoffInPixels = mScreenWidth - 138 - contentView.getWidth();
        int yoffInPixels = title.getHeight() + 65;
        popupWindow.showAtLocation(title, Gravity.NO_GRAVITY, xoffInPixels, yoffInPixels);
    }

    /**
     * Reloads from the local database only; called at start, after each feed's last page, and from
     * the receiver.
     */
    private void getDataFromDB() {
        // 获取病人群组成员关系列表
        getPatientsData();
    }

    /**
     * 获取病人列表
     */
    private void getPatientsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread so that the database read and the sort stay off the UI
                // thread; the result, which may be null or empty, reaches the handler as message
                // 1.
                List<ECContacts> ecContacts = ContactsPatientsSqlManager.getContacts(UserManager.getInstance().getSaveID());
                if (ecContacts != null && !ecContacts.isEmpty())
                    Collections.sort(ecContacts, pinyinComparator);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = ecContacts;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取添加病人信息
     */
    private void getAddBuddyData() {
        new Thread(new Runnable() {
            @Override
            public void run() {// 获取所有的数量
                // Counts the request rows returned for the false argument, and posts that count to
                // the handler as message 2.
                ArrayList<RequestAddBuddyBean> requestAddBuddyBeans = RequestAddBuddySqlManager.getReqeustAddBuddys(false);
                int size = 0;
                if (requestAddBuddyBeans != null)
                    size = requestAddBuddyBeans.size();
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = size;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * created the fragment, and worker threads use it to get back there. Case 1 fills the list,
     * cases 3 and 5 fetch the next page of a feed, and case 4 only tries to close the dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 更新adapter
                    // Unchecked cast of the list sent by getPatientsData.
                    List<ECContacts> patients = (List<ECContacts>) msg.obj;
                    mSortAdapter.setEcContacts(patients);
                    // Null and empty both hide the count; otherwise, e.g., 12 contacts show
                    // "12位患者".
                    if (patients == null || patients.isEmpty()) {
                        totalPatient.setVisibility(View.GONE);
                    } else {
                        totalPatient.setText(patients.size() + "位患者");
                        totalPatient.setVisibility(View.VISIBLE);
                    }
                    // Closes the dialog only if both feeds have already finished.
                    hidLoadDialog();
                    break;
                case 3:
                    getContactList();// 获取联系人信息
                    break;
                case 4:
                    hidLoadDialog();
                    break;
                case 5:
                    getGroupMemberList();// 群组关系列表1对1
                    break;
            }
        }
    };

    /**
     * Starts both feeds back to back; they run independently and each one sets its own KO flag.
     */
    private Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {
            // 获取联系人信息
            getContactList();
            // 群组关系列表1对1
            getGroupMemberList();
        }
    };

    /**
     * 获取联系人接口
     */
    void getContactList() {
        // With no network, this feed counts as finished, so the dialog can still close.
        if (!NetWorkUtils.checkNetWork(true)) {
            getContactListKO = true;
            hidLoadDialog();
            return;
        }
        // 1.查询表中的增量信息
        final String incmntInfoString = TableIncrementLoadInfoSqlManager.query("contactList");
        // 2.开启异步访问网络
        APIService.getInstance().getContactList(mTumourLauncher, incmntInfoString, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // Only code "000" leads to parsing; on that path the flag is set by
                // parsingContactsJSON once the last page is stored, not here.
                if ("000".equals(code)) {
                    parsingContactsJSON(incmntInfoString, resultJo);
                } else {
                    getContactListKO = true;
                    hidLoadDialog();
                }
            }

            @Override
            public void onFailure(String code, String message) {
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

    private void hidLoadDialog() {

        // Needs both flags, so whichever feed finishes second closes the dialog; since the flags
        // are never reset, any later call hides it straight away.
        if (getContactListKO && getGroupMemberListKO)
            hideDialog();
    }

    /**
     * 解析联系人接口
     */
    private void parsingContactsJSON(final String incmntInfoString,
                                     final JSONObject resultJo) {
        // Parsing and database writes run on a new worker thread; results reach the UI only
        // through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                List<ECContacts> contacts = new ArrayList<ECContacts>();
                ArrayList<RequestAddBuddyBean> requestAddBuddys = new ArrayList<RequestAddBuddyBean>();
                JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
                if (tagListJSON != null) {
                    int length = tagListJSON.length();
                    // A malformed element skips only itself, because the JSONException is caught
                    // inside the loop.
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
                            // optInt gives 0 when addtType is missing.
                            int addtType = object.optInt("addtType");
                            ECContacts contact = new ECContacts(voipAccount);
                            contact.setType(addtType);
                            contact.setWechatid(wechatid);
                            contact.setNickname(name);
                            contact.setIdentity(userType);
                            contact.setHeadurl(headImg);
                            contact.setPhone(phone);
                            contact.setPatientsId(patientId);
                            contact.setRelationStatus(relationStatus);
                            contact.setDoctorId(UserManager.getInstance().getSaveID());
                            contact.setOwnRemark(ownRemark);
                            contact.setReqRemark(reqRemark);
                            // 2代表这个发送的请求
                            if ("2".equals(relationStatus)) {
                                RequestAddBuddyBean requestAddBuddy = new RequestAddBuddyBean();
                                requestAddBuddy.setPatientName(name);
                                // 添加时存自己id为用户关联标签
                                requestAddBuddy.setDoctorId(UserManager
                                        .getInstance().getSaveID());
                                requestAddBuddy.setPicURL(headImg);
                                requestAddBuddy.setPatientId(patientId);
                                requestAddBuddy.setType(0);
                                requestAddBuddy.setState(0);
                                requestAddBuddy.setRemark(reqRemark);
                                requestAddBuddys.add(requestAddBuddy);
                            } else {
                                contacts.add(contact);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 3.加入数据库表
                    ContactsPatientsSqlManager.insertContacts(contacts);
                    // 4.添加新的数据库
                    RequestAddBuddySqlManager.insertContacts(requestAddBuddys);
                    RequestAddBuddySqlManager.insertContacts1(contacts, 0);
                }
                // An empty stored value means this key has no row yet, so a row is inserted;
                // otherwise the row is overwritten with the newer incmntInfo.
                if (StringUtils.isEmpty(incmntInfoString)) {
                    TableIncrementLoadInfoSqlManager.insert("contactList",
                                                            infoJSON.toString());
                } else {
                    TableIncrementLoadInfoSqlManager.update("contactList",
                                                            infoJSON.toString());
                }
                // While fin is false, message 3 makes the handler call getContactList again, which
                // reads the incmntInfo just stored. For example, three pages mean three requests
                // before the final branch reloads the list, sets the flag and sends message 4.
                if (!infoJSON.optBoolean("fin")) {// 未加载完，继续请求
                    handler.sendEmptyMessage(3);

                } else {
                    getDataFromDB();
                    // The flag is set on the worker thread before message 4 asks the handler to
                    // try closing the dialog.
                    getContactListKO = true;
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    void getGroupMemberList() {

        if (!NetWorkUtils.checkNetWork(true)) {
            getGroupMemberListKO = true;
            hidLoadDialog();
            return;
        }

        final String incmntInfoString = TableIncrementLoadInfoSqlManager.query("groupPatientRelationONEONE");
        // Follows the same pattern as getContactList, with its own increment key and its own flag;
        // the two "1" arguments are passed as they stand.
        APIService.getInstance().getGroupMemberList(mTumourLauncher, incmntInfoString, "1", "1", new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    parsingGroupMemberJSON(incmntInfoString, resultJo);
                } else {
                    getGroupMemberListKO = true;
                    hidLoadDialog();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                ToastUtil.showMessage("数据加载失败(" + code + ")");
                getGroupMemberListKO = true;
                hidLoadDialog();
            }

            @Override
            public void onError() {
                getGroupMemberListKO = true;
                hidLoadDialog();
                super.onError();
            }

        });

    }

    private void parsingGroupMemberJSON(final String incmntInfoString,
                                        final JSONObject resultJo) {
        // Mirrors parsingContactsJSON but also reads the group fields; request rows get type 1 and
        // carry the group id and name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
                ArrayList<RequestAddBuddyBean> requestAddBuddyBeans = new ArrayList<RequestAddBuddyBean>();
                List<ECContacts> contacts = new ArrayList<ECContacts>();
                if (tagListJSON != null) {
                    int length = tagListJSON.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject object = tagListJSON
                                    .getJSONObject(i);
                            String name = object.optString("name");
                            String headImg = object.optString("headImg");
                            String phone = object.optString("phone");
                            String patientId = object.optString("patientId");
                            String wechatid = object.optString("wechatid");
                            String voipAccount = object
                                    .optString("voipAccount");
                            String relationStatus = object
                                    .optString("relationStatus");
                            String ownRemark = object.optString("ownRemark");
                            String reqRemark = object.optString("reqRemark");
                            String rlGroupId = object.optString("rlGroupId");
                            String groupId = object.optString("groupId");
                            String groupName = object.optString("groupName");
                            String fromDoctorId = object
                                    .optString("fromDoctorId");
                            String fromDoctorName = object
                                    .optString("fromDoctorName");
                            String userType = object.optString("userType");

                            ECContacts contact = new ECContacts(voipAccount);
                            contact.setIdentity(userType);
                            contact.setWechatid(wechatid);
                            contact.setNickname(name);
                            contact.setHeadurl(headImg);
                            contact.setPhone(phone);
                            contact.setPatientsId(patientId);
                            contact.setRelationStatus(relationStatus);
                            contact.setDoctorId(UserManager.getInstance()
                                                           .getSaveID());
                            contact.setOwnRemark(ownRemark);
                            contact.setGroupId(groupId);
                            contact.setRlGroupId(rlGroupId);
                            contact.setGroupName(groupName);
                            contact.setFromDoctorId(fromDoctorId);
                            contact.setFromDoctorName(fromDoctorName);
                            // 2代表这个发送的请求
                            if ("2".equals(relationStatus)) {
                                RequestAddBuddyBean requestAddBuddy = new RequestAddBuddyBean();
                                requestAddBuddy.setPatientName(name);
                                // 添加时存自己id为用户关联标签
                                requestAddBuddy.setDoctorId(UserManager
                                        .getInstance().getSaveID());
                                requestAddBuddy.setPicURL(headImg);
                                requestAddBuddy.setPatientId(patientId);
                                requestAddBuddy.setType(1);
                                requestAddBuddy.setState(0);
                                requestAddBuddy.setRemark(reqRemark);
                                requestAddBuddy.setGroupId(groupId);
                                requestAddBuddy.setGroupName(groupName);
                                requestAddBuddyBeans.add(requestAddBuddy);
                            } else {
                                contacts.add(contact);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestAddBuddySqlManager.insertContacts(requestAddBuddyBeans);
                        RequestAddBuddySqlManager.insertContacts1(contacts, 1);
                        // 添加到数据库表中
                        GroupContactSqlManager.insertCts(contacts);
                        // 添加到病人表
                        ContactsPatientsSqlManager.insertContacts(contacts);
                    }
                }

                if (StringUtils.isEmpty(incmntInfoString)) {
                    TableIncrementLoadInfoSqlManager.insert(
                            "groupPatientRelationONEONE", infoJSON.toString());
                } else {
                    TableIncrementLoadInfoSqlManager.update(
                            "groupPatientRelationONEONE", infoJSON.toString());
                }
                // While fin is false, message 5 re-runs getGroupMemberList with the stored
                // incmntInfo; on the last page the list is reloaded, the flag is set, message 4 is
                // sent and "newPatientNumber" is broadcast locally.
                if (!infoJSON.optBoolean("fin")) {// 未加载完，继续请求
                    handler.sendEmptyMessage(5);
                } else {
                    getDataFromDB();
                    getGroupMemberListKO = true;
                    handler.sendEmptyMessage(4);
                    // the requests just updated: the conversation tab counts those still asking
                    LocalBroadcastManager.getInstance(mTumourLauncher).sendBroadcast(new Intent("newPatientNumber"));
                }
            }
        }).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page before the 300 ms delay runs out drops the pending LOAD_DATA; feeds
        // that have already started keep running.
        if (isVisibleToUser == false) {
            handler.removeCallbacks(LOAD_DATA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; each flag in the result re-runs its own
        // feed, and the request count is reloaded only when both flags are set.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean personalFlag = data.getBooleanExtra("personalFlag",
                        false);
                boolean groupFlag = data.getBooleanExtra("groupFlag", false);
                if (personalFlag) {
                    getContactList();
                }
                if (groupFlag) {
                    getGroupMemberList();
                }
                if (personalFlag && groupFlag) {
                    getAddBuddyData();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity-level receiver is unregistered through the same activity it was registered
        // on; the local one is also cleared, so its null check afterwards reads as unregistered.
        if (myRecvive != null) {
            mTumourLauncher.unregisterReceiver(myRecvive);
        }
        if (adRecvive != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(adRecvive);
            adRecvive = null;
        }
    }

    /**
     * One class serves both registrations: the first chain handles the activity-level actions, and
     * the separate checks below handle the advert actions, which reach only the local instance.
     */
    private class MyRecvive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.tumor.delokandAddBUddy")) {
                // 获取联系人信息
                getContactList();
                // 刷新一下listview的adapter
                if (mCallback != null) {
                    // The delete/add action also tells the static DelMeberCallback, when one has
                    // been set, to refresh the conversation UI.
                    mCallback.onUpdateConversationUI();
                }
            } else if (action.equals("changeGroupName")) {
                getDataFromDB();
            } else if (action.equals("showInContacts")) {
                getDataFromDB();
            } else if (action.equals("com.tumor.patientAddToGroupOk")) {
                getGroupMemberList();
                // After the group relations are refreshed, a new action is sent through the
                // activity's sendBroadcast for the group detail screen.
                mTumourLauncher.sendBroadcast(new Intent("com.tumor.patientAddToGroupOkToGroupDetailActivity"));
            }
            if (intent.getAction().equals("small_adver_flg1")) {
                getBennerFromDB();

            }
            if (intent.getAction().equals("small_adver_flg3")) {
                getBennerFromDB();

            }

            if (intent.getAction().equals("small_adver_flg4")) {
                getBennerFromDB();

            }
            if (intent.getAction().equals("small_adver_flg2")) {
                getBennerFromDB();

            }
            if (intent.getAction().equals("ContactListFragment")) {
                getBennerFromDB();
            }
        }
    }

    ;

    /**
     * Stored in a static field, so the listener is shared by all instances and outlives any single
     * fragment.
     */
    static void addListener(OnMsgUnreadCountsListener mCallback) {
        ContactListFragment.countsListener = mCallback;
    }

    static interface OnMsgUnreadCountsListener {
        public void contactTips(boolean isShow);
    }

    /**
     * Stored statically as well; MyRecvive calls it after a contact delete/add broadcast.
     */
    static void addListener(ContactListFragment.DelMeberCallback mCallback) {
        ContactListFragment.mCallback = mCallback;
    }

    // 自定义群成员接口
    static interface DelMeberCallback {
        public void onUpdateConversationUI();
    }

    /**
     * Both fields are set only through the two addListener overloads and stay null until then.
     */
    private static ContactListFragment.OnMsgUnreadCountsListener countsListener;
    private static ContactListFragment.DelMeberCallback mCallback;
}

/*
 * Shows the doctor's patient list, sorted by pinyin initial and indexed by a letter side bar, plus
 * a banner for pending add-buddy requests. Database reads run on background threads and post their
 * results to the handler as message 1 (patients) or message 2 (requests). The handler replaces the
 * shared lists and then calls showLoad to choose between the empty view and the list. Two seconds
 * after the activity is created, and on each "patient_info_update" broadcast, it fetches from the
 * server the records changed since the newest stored update time, writes them to the databases and
 * reloads through initData. The static countsListener is told whether any requests are pending.
 */
package com.welnetro.doctor.ui.contact.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.ui.BaseFragmentBottom;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.patients.NewPatientsActivity;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.contact.wight.CharacterParser;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.contact.wight.SortAdapter;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者
 */
public class PatientsFragment extends BaseFragmentBottom {

    /**
     * Receives true when at least one add-buddy request is pending and false when none are, after
     * every message 2.
     */
    public interface OnMsgUnreadCountsListener {

        void OnMsgUnreadCounts(boolean hasUpread);
    }

    /**
     * Pending requests that back the banner. They are replaced on every message 2 and passed whole
     * to NewPatientsActivity as a parcelable list extra.
     */
    public ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * The list handed to the SortAdapter. Message 1 clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<ECContacts> SourceDateList = new ArrayList<ECContacts>();
    private SideBar sideBar;
    private TextView dialog, emptyView;
    private ListView mListView;
    private View rootView, totalPatientFootView;
    private FrameLayout contactsScrollview;
    private RelativeLayout newPatientsTips;
    private SortAdapter sortAdapter;
    private TextView totalPatient;
    /**
     * Static, so the one listener set through addListener is shared by every instance. While it is
     * null, nobody is notified.
     */
    private static OnMsgUnreadCountsListener countsListener;
    private MyBroadcastReceiver mBroadcastReceiver;
    private LoadingView ldv;

    /**
     * Shows the empty image only when both patients and requests are empty. Otherwise it shows the
     * list and writes the count into the footer; for example, 12 patients give "12位患者".
     */
    public void showLoad() {
        if ((SourceDateList.isEmpty())
                && addBuddyBeans.isEmpty()) {

            ldv.switchTo(R.id.emptyImage);

        } else {
            ldv.switchTo(R.id.contactsScrollview);
            totalPatient.setText(SourceDateList.size() + "位患者");
        }
    }


    /**
     * A Handler built with no looper argument is bound to the looper of the thread that constructs
     * the fragment. The background loaders' results are applied on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {

                // The object is the already sorted list from getPatientsData. It replaces the
                // current contents rather than being merged with them.
                case 1:
                    SourceDateList.clear();
                    SourceDateList.addAll((List<ECContacts>) msg.obj);
                    if (sortAdapter != null) {
                        sortAdapter.notifyDataSetChanged();
                    }
                    break;
                // A null object is treated as an empty request list, which hides the banner and
                // reports false.
                case 2:
                    addBuddyBeans.clear();
                    if (msg.obj != null) {
                        addBuddyBeans.addAll((List<RequestAddBuddyBean>) msg.obj);
                    }

                    // The banner visibility and the listener notification both follow the same
                    // emptiness test on the refreshed list.
                    if (addBuddyBeans.isEmpty()) {
                        newPatientsTips.setVisibility(View.GONE);
                    } else {
                        newPatientsTips.setVisibility(View.VISIBLE);
                    }
                    if (addBuddyBeans.isEmpty()) {

                        if(countsListener!=null){
                            countsListener.OnMsgUnreadCounts(false);
                        }

                    }else{

                        if(countsListener!=null){
                            countsListener.OnMsgUnreadCounts(true);
                        }

                    }

                    break;
                default:
                    break;
            }

            // Runs after every message, including unknown ones, so the visible state always
            // matches the lists as they now stand.
            showLoad();
        }

        ;
    };


    /**
     * The delayed network sync posted from onActivityCreated. setUserVisibleHint(false) cancels it
     * if it has not run yet.
     */
    private Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {

            getbuddyDataFromNetWork();

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // rootView is inflated once and reused whenever the fragment's view is recreated, so its
        // fields and lists survive.
        if (rootView == null) {

            rootView = createView(inflater, container, savedInstanceState);

        }
        // A reused rootView may still be attached to its old container, and a view with a parent
        // cannot be added elsewhere. It is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        // Runs on every call, even with a reused rootView, so the adapter, footer and listeners
        // are rebound each time.
        initView();

        return rootView;
    }


    /**
     * The footer is inflated without a parent because it is attached later through addFooterView,
     * which gives it its list layout.
     */
    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contacts_patients_view, container, false);
        totalPatientFootView = inflater.inflate(R.layout.contacts_patients_foot_view,
                null);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        // Local data is loaded at once. The network sync waits 2000 ms and goes through the
        // handler so that it can still be cancelled.
        handler.postDelayed(LOAD_DATA, 2000L);

    }

    /**
     * 初始化有关控件
     */
    private void initView() {
        // On a repeat call, the same ListView still holds the old adapter and footer. Both are
        // cleared so the footer is not added twice, and it can be re-added before setAdapter,
        // which older Android versions require.
        if (mListView != null) {

            mListView.setAdapter(null);
            if (totalPatientFootView != null) {
                mListView.removeFooterView(totalPatientFootView);

            }
        }
        // The patient count lives in the footer, not in rootView, so createView must already have
        // inflated totalPatientFootView.
        totalPatient = (TextView) totalPatientFootView.findViewById(R.id.totalPatient);
        mListView = (ListView) rootView.findViewById(R.id.address_contactlist);
        contactsScrollview = (FrameLayout) rootView.findViewById(R.id.contactsScrollview);
        emptyView = (TextView) rootView.findViewById(R.id.emptyImage);
        newPatientsTips = (RelativeLayout) rootView.findViewById(R.id.new_doctor_tips);

        ldv = (LoadingView) rootView.findViewById(R.id.ldv);

        newPatientsTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewPatientsActivity.class);
                intent.putParcelableArrayListExtra("addBuddys", addBuddyBeans);
                startActivity(intent);

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The adapter's item at the tapped position is sent to PatientsDetailsActivity as
                // the "HPATIENTS" extra.
                ECContacts contacts = (ECContacts) sortAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), PatientsDetailsActivity.class);
                intent.putExtra("HPATIENTS", contacts);
                startActivity(intent);
            }
        });
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);

        // Added before setAdapter below, matching the order that older ListView versions require
        // for footers.
        mListView.addFooterView(totalPatientFootView);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // A new adapter is created on each initView but is bound to the same SourceDateList, so
        // pending loads still reach it.
        sortAdapter = new SortAdapter(getActivity());
        sortAdapter.setEcContacts(SourceDateList);

        mListView.setAdapter(sortAdapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @SuppressLint("NewApi")
            public void onTouchingLetterChanged(final String s) {
                // 该字母首次出现的位置
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the first row whose section matches the touched letter. A
                        // result of -1 means no contact has that letter, and the list stays where
                        // it is. Running inside post defers the selection until the list processes
                        // its queue.
                        int position = sortAdapter.getPositionForSection(s.charAt(0));
                        mListView.requestFocusFromTouch();
                        if (position != -1) {
                            mListView.setSelection(position);
                        }
                    }
                });

            }
        });
    }

    /**
     * Starts both loaders independently. Messages 1 and 2 can arrive in either order, and showLoad
     * runs after each, so the view may change twice.
     */
    private void initData() {

        getAddBuddyData();

        getPatientsData();

    }

    /**
     * 从数据库获取新的好友申请
     */
    public void getAddBuddyData() {
        // Read off the main thread; the shared list is replaced when message 2 arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is posted unchanged as message 2, and the handler treats a null
                // result as empty.
                ArrayList<RequestAddBuddyBean> addBuddyBeansFromDataBase = RequestAddBuddySqlManager.getReqeustAddBuddys(false);

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = addBuddyBeansFromDataBase;
                handler.sendMessage(msg);

            }
        }).start();

    }

    /**
     * 加载本地数据库中获取患者
     */
    public void getPatientsData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built off the main thread; the adapter's list is replaced when message 1
                // arrives.
                List<ECContacts> loaded = new ArrayList<ECContacts>();
                // Patients are read for the saved user id. A null result still sends an empty
                // list, so message 1 clears what the view shows.
                String id = UserManager.getInstance().getSaveID();
                ArrayList<ECContacts> contactsFromData = ContactsPatientsSqlManager.getContacts(id);
                if (contactsFromData != null) {
                    // filledData sets a section letter on each database object and returns them
                    // sorted.
                    loaded.addAll(filledData(contactsFromData));
                }
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = loaded;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void insertData() {

    }

    /**
     * 为ListView填充数据
     */
    private List<ECContacts> filledData(List<ECContacts> contacts) {
        // Each contact gets the uppercase first letter of its nickname's pinyin, or "#" when there
        // is no pinyin or it starts with a non-letter. For example, pinyin "zhang" gives "Z", and
        // a name starting with a digit gives "#". The input objects are changed in place,
        // collected into a new list and sorted with PinyinComparator.
        List<ECContacts> mSortList = new ArrayList<ECContacts>();
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            ECContacts ecContacts = contacts.get(i);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(ecContacts.getNickname());
            String sortString = "";
            if (pinyin != null && pinyin.length() > 0) {
                // Only the first character is taken, so the A–Z test below checks just one letter.
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                ecContacts.setSortLetters(sortString.toUpperCase());
            } else {
                ecContacts.setSortLetters("#");
            }

            mSortList.add(ecContacts);
        }

        // 根据a-z进行排序
        Collections.sort(mSortList, pinyinComparator);
        return mSortList;
    }

    /**
     * Incremental sync: it sends the newest local update time, so the server returns only records
     * changed since then. An empty time string is sent when none is stored.
     */
    public void getbuddyDataFromNetWork() {
        long want_updata_time = 0;
        // The largest stored value is the sync point: sorting ascending and taking the last
        // element turns {1000, 3000, 2000} into 3000. A null array, or a largest value of 0,
        // leaves strTime empty.
        long[] times = ContactsPatientsSqlManager.getUpdataTime();
        String strTime = "";
        if (times != null) {
            Arrays.sort(times);
            want_updata_time = times[times.length - 1];
        }

        if (want_updata_time != 0) {
            strTime = DateUtil.getStringTime(want_updata_time);
        }
        // The loading indicator stays up until onEnd switches to the list, or until onFailure or
        // onError calls showLoad.
        ldv.switchToLoading();
        APIService.getInstance().requestQuerDoctorPatient(
                ECApplication.getInstance(), UserManager.getInstance()
                        .getSavePhone(), strTime, "1", new HttpHandler() {
                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        // The list is shown before the result is checked, so it appears even when
                        // the server reports "fail".
                        ldv.switchTo(R.id.contactsScrollview);
                        if ("success".equals(resultJo.opt("result"))) {

                            JSONArray jsonArray = resultJo.optJSONArray("list");
                            if (jsonArray != null) {
                                int size = jsonArray.length();

                                List<ECContacts> contacts = new ArrayList<ECContacts>();
                                ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
                                for (int i = 0; i < size; i++) {

                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    String voipAccount = jsonObject.optString("voipAccount");
                                    // Entries with no voipAccount are skipped completely; the
                                    // account is the contact's key for storing and deleting.
                                    if (!StringUtils.isEmpty(voipAccount)) {

                                        ECContacts contact = new ECContacts(voipAccount);
                                        String name = jsonObject.optString("name");
                                        String telNo = jsonObject.optString("telNo");
                                        String headimg = jsonObject.optString("headimg");
                                        String userId = jsonObject.optString("userId");
                                        String deleteFlag = jsonObject.optString("deleteFlag");
                                        String type = jsonObject.optString("addtType");
                                        String updateTime = jsonObject.optString("updateTime");
                                        String remark = jsonObject.optString("remark");
                                        String sex = jsonObject.optString("SEX");
                                        String tumorType = jsonObject.optString("CANCERTYPENAME");
                                        String birthday = jsonObject.optString("BIRTHDAY");
                                        String userType = jsonObject.optString("userType");
                                        String remark2 = jsonObject.optString("remark2");
                                        String city = jsonObject.optString("addressCity");
                                        String wechatid = jsonObject.optString("wechatid");

                                        // The server's updateTime string becomes the stored long.
                                        // The largest stored value becomes the next sync point.
                                        long time = DateUtil
                                                .getLongTime(updateTime);

                                        contact.setNickname(name);
                                        contact.setPhone(telNo);
                                        contact.setDoctorId(UserManager.getInstance()
                                                .getSaveID());
                                        contact.setHeadurl(headimg);
                                        contact.setPatientsId(userId);
                                        contact.setType(Integer.valueOf(type));
                                        contact.setDeleteflag(deleteFlag);
                                        contact.setUpdateTime(time);
                                        contact.setSex(sex);

                                        contact.setBirthday(birthday);
                                        contact.setTumorType(tumorType);

                                        contact.setIdentity(userType);
                                        contact.setRemark2(remark2);
                                        contact.setCity(city);
                                        contact.setWechatid(wechatid);
                                        // deleteFlag selects the outcome. "2" turns the entry into
                                        // a pending add-buddy request, "1" deletes the contact for
                                        // this doctor, and any other value stores it as a contact.
                                        // The ECContacts object built above is only saved in that
                                        // last case.
                                        if ("2".equals(deleteFlag)) {
                                            RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
                                            addBuddyBean.setNickname(name);
                                            addBuddyBean.setPhone(telNo);
                                            addBuddyBean.setDoctorId(UserManager
                                                    .getInstance()
                                                    .getSaveID());
                                            addBuddyBean.setPicURL(headimg);
                                            addBuddyBean.setContactid(voipAccount);
                                            addBuddyBean.setType(Integer
                                                    .valueOf(type));
                                            addBuddyBean.setRemark(remark);
                                            addBuddyBeans.add(addBuddyBean);
                                        } else if ("1".equals(deleteFlag)) {
                                            // 删除好友
                                            ContactsPatientsSqlManager.delContacts(voipAccount, UserManager.getInstance().getSaveID());
                                        } else {
                                            contacts.add(contact);

                                        }
                                    }
                                }

                                // 把好友验证信息插入到本地数据库
                                RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
                                // 更新通讯录表
                                ContactsPatientsSqlManager.insertContacts(contacts);

                                // Re-reads both tables, so the view shows the merged data through
                                // messages 1 and 2. The addBuddyBeans declared in this callback
                                // hides the field, which changes only when message 2 arrives.
                                initData();

                            }

                        } else if ("fail".equals(resultJo.opt("result"))) {
                            if (!"001".equals(code)) {
                                if ("2002".equals(code)) {
                                } else {
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        // Replaces the loading indicator with whatever the lists already hold,
                        // showing either the cached patients or the empty image.
                        showLoad();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        showLoad();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    /**
     * Replaces any earlier listener. Because the field is static, the listener stays in place
     * beyond any one fragment instance.
     */
    public static void addListener(OnMsgUnreadCountsListener callback) {
        countsListener = callback;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are received for the
        // fragment's whole lifetime, even while it is hidden.
        IntentFilter filter = new IntentFilter();
        filter.addAction("patient_info_update");
        mBroadcastReceiver = new MyBroadcastReceiver();
        SystemVersionUtils.registerAppReceiver(getActivity(), mBroadcastReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, using the activity it was registered with.
        getActivity().unregisterReceiver(mBroadcastReceiver);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only cancels a pending first sync. Becoming visible again does not re-post it, so a
        // later sync comes only from the broadcast.
        if (!isVisibleToUser) {
            handler.removeCallbacks(LOAD_DATA);
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every matching broadcast starts a full incremental sync, with the loading view and a
            // database reload.
            if (intent.getAction().equals("patient_info_update")) {


                getbuddyDataFromNetWork();

            }

        }
    }
}

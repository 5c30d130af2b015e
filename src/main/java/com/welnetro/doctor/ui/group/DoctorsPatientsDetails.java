/*
 * Shows one doctor's patients as a list sorted by pinyin initials, with a side bar for jumping to
 * a letter and a footer showing the patient count. initView reads the doctor's phone, name and id
 * from the starting intent and wires up the list. It then loads cached contacts for that doctor on
 * a background thread, and after 800 ms it starts a network query. The query rewrites the local
 * cache and triggers the same cache load again. Each load sorts its contacts off the main thread
 * and hands them to handler, which alone changes SourceDateList on the main thread. initView uses
 * views found in initData, so it relies on initData running first.
 */
package com.welnetro.doctor.ui.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.contact.wight.CharacterParser;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.contact.wight.SortAdapter;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorsPatientsDetails extends BaseActivity {
    /**
     * Intent extra keys that initView reads into doctorTel, doctorName and doctorId.
     */
    public static final String DOCTORTEL = "doctorTel";
    public static final String DOCTORNAME = "doctorName";
    public static final String DOCTORID = "doctorId";
    public ECGroupMemberBean eCGroupMemberBean;
    private ListView mListView;
    private SortAdapter sortAdapter;
    /**
     * The list given to sortAdapter in initView; its contents are replaced only inside handler, on
     * the main thread.
     */
    private List<ECContacts> SourceDateList = new ArrayList<>();
    private PinyinComparator pinyinComparator;
    private TextView dialog;
    private SideBar sideBar;
    public TitleView title;
    private String doctorTel, doctorName, doctorId;
    private CharacterParser characterParser;
    private TextView totalPatient;
    private View totalPatientFootView;


    /**
     * Built with no looper argument while the activity is created, so messages run on the main
     * thread; what 1 carries a sorted List of ECContacts from getPatientsData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SourceDateList.clear();
                    SourceDateList.addAll((List<ECContacts>) msg.obj);
                    // getPatientsData posts only non-empty lists, so after the clear and refill
                    // the adapter and the footer count are refreshed.
                    if (!SourceDateList.isEmpty()) {
                        sortAdapter.notifyDataSetChanged();
                        // Footer text is the patient count followed by the suffix, e.g. 12
                        // contacts give "12位患者".
                        totalPatient.setText(
                                new StringBuilder(String.valueOf(SourceDateList.size())).append("位患者").toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the contacts cached for doctorId on a new thread, without touching any views there.
     * Only a null contact and a non-empty cache lead to a message; an empty cache leaves the shown
     * list as it was.
     */
    public void getPatientsData(final ECContacts contact) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<ECContacts> contactsFromData = ContactsPatientsSqlManager.getContacts(doctorId);
                if (contact == null && contactsFromData != null && !contactsFromData.isEmpty()) {
                    // A new list is built on this background thread; the adapter's list is
                    // replaced with it only on the main thread.
                    List<ECContacts> sorted = filledData(contactsFromData);
                    Collections.sort(sorted, pinyinComparator);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = sorted;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Asks the server for this doctor's patients by doctorTel. On success it rebuilds the local
     * cache from the reply and then reloads the list from that cache. A failure or a non-success
     * result leaves the cache unchanged.
     */
    public void getDataFromNetWork() {
        APIService.getInstance().requestQuerDoctorPatient(this, doctorTel, "", "1",
                new HttpHandler() {

                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        if ("success".equals(resultJo.opt("result"))) {
                            JSONArray jsonArray = resultJo.optJSONArray("list");
                            // If the reply has no "list" array, optJSONArray returns null and this
                            // call throws.
                            int size = jsonArray.length();
                            List<ECContacts> contacts = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String voipAccount = jsonObject.optString("voipAccount");
                                // Entries with no voipAccount are skipped entirely: they are
                                // neither deleted from nor added to the cache.
                                if (!StringUtils.isEmpty(voipAccount)) {
                                    ECContacts contact = new ECContacts(voipAccount);
                                    String name = jsonObject.optString("name");
                                    String telNo = jsonObject.optString("telNo");
                                    String headimg = jsonObject.optString("headimg");
                                    String userId = jsonObject.optString("userId");
                                    String deleteFlag = jsonObject.optString("deleteFlag");
                                    String type = jsonObject.optString("addtType");
                                    String updateTime = jsonObject.optString("updateTime");
                                    long time = DateUtil.getLongTime(updateTime);
                                    jsonObject.optString("remark");
                                    String sex = jsonObject.optString("SEX");
                                    String tumorType = jsonObject.optString("CANCERTYPENAME");
                                    String birthday = jsonObject.optString("BIRTHDAY");
                                    String userType = jsonObject.optString("userType");

                                    // Read from the top-level reply, not from the entry, so every
                                    // contact in one reply gets the same city.
                                    String addressCity = resultJo.optString("addressCity");
                                    contact.setCity(addressCity);
                                    contact.setNickname(name);
                                    contact.setPhone(telNo);
                                    contact.setDoctorId(doctorId);
                                    contact.setHeadurl(headimg);
                                    contact.setPatientsId(userId);
                                    // An empty or non-numeric addtType makes Integer.valueOf throw
                                    // NumberFormatException, which ends the loop before the cache
                                    // insert.
                                    contact.setType(Integer.valueOf(type));
                                    contact.setDeleteflag(deleteFlag);
                                    contact.setUpdateTime(time);
                                    contact.setSex(sex);
                                    contact.setBirthday(birthday);
                                    contact.setTumorType(tumorType);
                                    // 用户属性
                                    contact.setIdentity(userType);
                                    // 已删除的好友不缓存，正常的好友保留
                                    if (!"1".equals(deleteFlag) && "0".equals(deleteFlag))
                                        contacts.add(contact);

                                    // Runs for every entry with an account, whatever its flag.
                                    // Flagged contacts therefore drop out of the cache, while kept
                                    // ones are removed here and added back by the batch insert
                                    // below.
                                    ContactsPatientsSqlManager.delContacts(voipAccount, doctorId);
                                }
                            }
                            ContactsPatientsSqlManager.insertContacts(contacts);
                            // Re-reads the refreshed cache, then sorts and shows it through the
                            // same background path that initView uses.
                            getPatientsData(null);

                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                    }
                });

    }

    /**
     * Posted to handler with an 800 ms delay from initView, so the network request is started on
     * the main thread.
     */
    private Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {
            getDataFromNetWork();
        }
    };

    /**
     * Gives each cached contact the index letter used by the side bar and by the sort.
     */
    private List<ECContacts> filledData(List<ECContacts> contacts) {
        List<ECContacts> mSortList = new ArrayList<>();
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            ECContacts contact = contacts.get(i);
            // The same object as the cached contact, not a copy, so the sort letter is set on the
            // input contacts themselves.
            ECContacts sortModel = contact;
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(contact.getNickname());
            String sortString = "";
            if (!TextUtils.isEmpty(pinyin)) {
                // Takes the first letter of the pinyin and uppercases it, e.g. "zhang" gives "Z";
                // empty pinyin leaves sortString as "".
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    protected void initData() {
        // These views must be found before initView runs, because initView uses mListView and
        // sideBar without null checks.
        mListView = (ListView) findViewById(R.id.patients_details_contactlist);
        sideBar = (SideBar) findViewById(R.id.patients_details_sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        title = (TitleView) findViewById(R.id.title);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                DoctorsPatientsDetails.this.finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_doctor_patients_details;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initView() {
        // 创建列表的尾View，显示患者总数
        totalPatientFootView = LayoutInflater.from(this).inflate(R.layout.contacts_patients_foot_view, null);
        // Clearing the adapter first lets addFooterView below work on platform versions that
        // reject a footer once an adapter is set.
        if (mListView != null) {
            mListView.setAdapter(null);
            if (totalPatientFootView != null)
                mListView.removeFooterView(totalPatientFootView);
        }
        totalPatient = (TextView) totalPatientFootView.findViewById(R.id.totalPatient);
        // The starting intent must carry an extras bundle, or getExtras() returns null and this
        // line throws; a missing key leaves its field null.
        doctorTel = getIntent().getExtras().getString(DOCTORTEL);
        doctorName = getIntent().getExtras().getString(DOCTORNAME);
        doctorId = getIntent().getExtras().getString(DOCTORID);
        characterParser = CharacterParser.getInstance();
        mListView.addFooterView(totalPatientFootView);

        pinyinComparator = new PinyinComparator();
        // Starts before sortAdapter exists. This works because the result arrives through handler
        // on the main thread, and that cannot run until initView has returned.
        getPatientsData(null);

        sideBar.setTextView(dialog);
        sortAdapter = new SortAdapter(this);
        sortAdapter.setEcContacts(SourceDateList);
        mListView.setAdapter(sortAdapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            @SuppressLint("NewApi")
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);

                }

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ECContacts contacts = (ECContacts) sortAdapter.getItem(position);
                Intent intent = new Intent(DoctorsPatientsDetails.this, PatientsDetailsActivity.class);
                // Passes the tapped contact and this doctor's phone on to the patient detail
                // screen, together with two boolean flags.
                intent.putExtra("HPATIENTS", contacts);
                intent.putExtra("doctorTel", doctorTel);
                intent.putExtra("needDelBtn", false);
                intent.putExtra("fromChattingActivity", true);
                startActivity(intent);
            }
        });

        // The cached list is queued first, and the network refresh follows 800 ms later through
        // LOAD_DATA.
        handler.postDelayed(LOAD_DATA, 800);

    }
}

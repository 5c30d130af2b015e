/*
 * Lets the doctor pick patients for a mass message from a pinyin-sorted, letter-indexed list, then
 * opens InputMassassistantActivity with the selection. Contacts are read first from the local
 * database. If none are stored, an incremental download runs, is parsed on a worker thread into
 * contacts and pending add-buddy requests, is saved, and repeats until the server reports it
 * finished. Every load result, from either thread, passes through the handler as message 1, and
 * message 2 asks for the next download round. The isHttpLoad flag allows the fall back to the
 * network only once.
 */
package com.welnetro.doctor.ui.toolkit.massassistant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.PublicWay;
import com.welnetro.doctor.ui.toolkit.massassistant.adapter.ChooseContactsAdapter;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 *
 */
public class ChooseContactsActivity extends BaseActivity {
    private TitleViewBlue title;
    private RelativeLayout chooseContactsRl;
    private SideBar sidrbar;
    private ListView contact_list_view;
    //选完联系人更新
    protected Button nextStepBtn;
    //全选全选消
    protected boolean isFuture = true;
    private TextView emptyImage;
    private PinyinComparator pinyinComparator;
    private ChooseContactsAdapter sortAdapter;
    /**
     * Set before the first network fetch, so if the database is still empty after that fetch, the
     * empty view is shown instead of fetching again.
     */
    private boolean isHttpLoad = false;
    private TextView totalPatient;

    @Override

    protected void initData() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_choose_contacts;
    }

    @Override
    protected void initView() {
        title = (TitleViewBlue)findViewById(R.id.title);
        chooseContactsRl = (RelativeLayout) findViewById(R.id.chooseContactsRl);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        contact_list_view = (ListView)findViewById(R.id.contact_list_view);
        contact_list_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contact_list_view.setFooterDividersEnabled(false);
        nextStepBtn = (Button) this.findViewById(R.id.nextStepBtn);
        emptyImage = (TextView) this
                .findViewById(R.id.emptyImage);
        // Footer holding the total patient count, shown below the last contact.
        View footView  = LayoutInflater.from(this).inflate(R.layout.contacts_patients_foot_view, null);
        totalPatient = (TextView) footView.findViewById(R.id.totalPatient);
        contact_list_view.addFooterView(footView);
        pinyinComparator=new PinyinComparator();//联系人排序
        sortAdapter=new ChooseContactsAdapter(this);//联系人适配器
        contact_list_view.setAdapter(sortAdapter);//适配
        setListener();//各种监听
        setNextBtnText();
    }

    private void setListener(){
        nextStepBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
              ArrayList<ECContacts> selectid =  sortAdapter.getSelectList();
                // Stored contacts are cleared with delAllData before the selection is written,
                // then the same list goes to the next screen.
                ContactsPatientsSqlManager.delAllData();
                ContactsPatientsSqlManager.insertContacts2(selectid);
            setNextListener(selectid);
            }

        });
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @SuppressLint("NewApi")
            @Override
            public void onTouchingLetterChanged(final String s) {
                // 该字母首次出现的位置
                contact_list_view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting to the list runs this lookup on the UI thread.
                        // getPositionForSection gives the first adapter row for the touched
                        // letter, or -1 when no row has that letter.
                        int position = sortAdapter.getPositionForSection(s.charAt(0));
                        contact_list_view.requestFocusFromTouch();
                        if (position != -1) {
                            int count = contact_list_view.getCount();
                            // Adapter positions exclude header rows, so the header count is added
                            // before selecting. The bound check skips positions past the list's
                            // total row count, which includes headers and footers.
                            if ((position + contact_list_view.getHeaderViewsCount() + contact_list_view.getFooterViewsCount()) <= count) {
                                contact_list_view.setSelection(contact_list_view.getHeaderViewsCount() +position);
                            }

                        }
                    }
                });
            }
        });
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int which) {
                //这里要执行全选逻辑
                if(isFuture){
                    // On the first tap isFuture is true, so everything is selected and the label
                    // switches to the deselect text; the next tap clears the selection and
                    // restores the label.
                    sortAdapter.allSelectMap();
                    isFuture=false;
                    title.setRightBtnValue(getString(R.string.select_patient_all_no), null, 0);
                }else{
                    sortAdapter.clearSelectMap();
                    isFuture=true;
                    title.setRightBtnValue(getString(R.string.select_patient_all), null, 0);
                }
                // Refreshes the next button from the new selection count; an empty selection also
                // hides the button.
                setNextBtnText();
                MobclickAgent.onEvent(ChooseContactsActivity.this, "tool_multiplesend_selectall");
            }

            @Override
            public void OnLeftClick(int which) {
                finish();
            }
        });
    }



    @Override
    protected void refreshData() {
        // The database load is posted 100 ms later on the handler's thread, after the dialog is
        // shown.
        showDialog();
        handler.postDelayed(LOAD_DATA, 100);
        // Registers this screen in PublicWay.qunfa, the list that onDestroy finishes as a group.
        PublicWay.qunfa.add(this);
    }

    /**
     * Built with the default constructor, so messages are handled on the thread that creates the
     * activity, where the view updates and the case 2 network request run.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    List<ECContacts> contactsFromData = (List<ECContacts>) msg.obj;
                    // A non-empty list fills the adapter and the footer total and hides the empty
                    // view.
                    if(contactsFromData != null && contactsFromData.size() > 0 && sortAdapter != null) {
                        sortAdapter.notifyDataSetChanged();
                        totalPatient.setText(getString(R.string.select_patient_total,contactsFromData.size()));
                        chooseContactsRl.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        sortAdapter.setList(contactsFromData);
                        int size =sortAdapter.getCount();
                        if(size > 0){
                            totalPatient.setVisibility(View.VISIBLE);
                        }else{
                            totalPatient.setVisibility(View.GONE);
                        }
                        hideDialog();
                    }else{
                        // With an empty result, the first time starts a network download and the
                        // second time shows the empty view, so the fallback runs at most once.
                        if(isHttpLoad){
                            chooseContactsRl.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                        }else{
                            isHttpLoad = true;
                            getbuddyDataFromNetWork();
                        }
                    }
                    break;
                case 2:
                    // The server reported more incremental data (fin false), so the next round is
                    // fetched with the incmntInfo just saved.
                    getbuddyDataFromNetWork();
                    break;
            }
        };
    };

    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            getDataFromDB();
        }
    };


    private void getDataFromDB() {
        // Runs both from LOAD_DATA and on the parsing worker thread; the result always goes to the
        // handler, and views are never touched here.
        ArrayList<ECContacts> contactsFromData =ContactsPatientsSqlManager.getContacts(UserManager.getInstance().getSaveID());
        if(contactsFromData != null) {
            // A null result is passed on unsorted and ends in the empty branch of message 1.
            Collections.sort(contactsFromData, pinyinComparator);// 按拼音排序
        }

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = contactsFromData;
        handler.sendMessage(msg);
    }

    public void setNextBtnText(){
        int size = sortAdapter.getSelectMapSize();
        if(size >0){
            nextStepBtn.setText(getString(R.string.select_patient_next_s,size));
            nextStepBtn.setBackgroundResource(R.drawable.btn_bottom_blue2);
            nextStepBtn.setVisibility(View.VISIBLE);
        }else{
            nextStepBtn.setText(R.string.select_patient_next);
            // An empty selection resets the toggle so the next title tap selects all again.
            isFuture = true;
            nextStepBtn.setVisibility(View.GONE);
        }
        // The overridable overload runs last, so its label replaces the text set above.
        setNextBtnText(size);
    }

    protected void setNextListener(ArrayList<ECContacts> selectid){
        Intent intent = new Intent(ChooseContactsActivity.this, InputMassassistantActivity.class);
        intent.putExtra("selectid", selectid);
        startActivity(intent);
        MobclickAgent.onEvent(ChooseContactsActivity.this, "tool_multiplesend_next");
    }



    /**
     * Counts above zero show the count in the label; for example, 3 selected formats
     * select_patient_next_s with 3.
     */
    protected void setNextBtnText(int size){
        if(size >0){
            nextStepBtn.setText(getString(R.string.select_patient_next_s,size));
        }else{
            nextStepBtn.setText(R.string.select_patient_next);
        }
    }
    private void getbuddyDataFromNetWork() {
        // With no network (checkNetWork(true)), the dialog is closed and nothing is requested.
        if(!NetWorkUtils.checkNetWork(true)){
            hideDialog();
            return;
        }
        // The saved incmntInfo from the last download is sent with the request; it is empty before
        // the first download.
        final String incmntInfoString = TableIncrementLoadInfoSqlManager.query("contactList");
        APIService.getInstance().getContactList(ChooseContactsActivity.this,
                incmntInfoString, new HttpHandler(){

                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        // Only code "000" is parsed; any other code shows a toast with the code.
                        if("000".equals(code)){
                            parsingContactsJSON(incmntInfoString, resultJo);
                        }else{
                            ToastUtil.showMessage("数据加载失败("+code+")");
                        }

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        ToastUtil.showMessage("数据加载失败("+code+")");
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog when the request finishes.
                        hideDialog();
                        super.onFinish();
                    }

                });

    }


    private void parsingContactsJSON(final String incmntInfoString,final JSONObject resultJo){
        // Parsing and database writes run on a new thread; results reach the UI only through the
        // handler.
        new Thread(new Runnable(){

            @Override
            public void run() {
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                List<ECContacts> contacts = new ArrayList<ECContacts>();
                ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
                JSONObject mmJSON = resultJo.optJSONObject("incmntInfo");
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
                            // Read from the key addtType; optInt gives 0 when the key is missing.
                            int addType = object.optInt("addtType");

                            ECContacts contact = new ECContacts(voipAccount);
                            contact.setType(addType);
                            contact.setWechatid(wechatid);
                            contact.setNickname(name);
                            contact.setHeadurl(headImg);
                            contact.setPhone(phone);
                            contact.setPatientsId(patientId);
                            contact.setRelationStatus(relationStatus);
                            contact.setDoctorId(UserManager.getInstance().getSaveID());
                            contact.setOwnRemark(ownRemark);
                            // Status "2" entries become pending add-buddy requests (type 0, state
                            // 0, carrying the request remark) and are left out of the contact
                            // list.
                            if("2".equals(relationStatus)){//备注医生发的好友添加验证消息
                                RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
                                addBuddyBean.setPatientName(name);
                                addBuddyBean.setDoctorId(UserManager.getInstance().getSaveID());
                                addBuddyBean.setPicURL(headImg);
                                addBuddyBean.setPatientId(patientId);
                                addBuddyBean.setType(0);
                                addBuddyBean.setState(0);
                                addBuddyBean.setRemark(reqRemark);
                                addBuddyBeans.add(addBuddyBean);
                            }else{
                                contacts.add(contact);
                            }
                        } catch (JSONException e) {
                            // A malformed entry is skipped and the loop goes on to the next one.
                            e.printStackTrace();
                        }
                    }
                    // Both lists are saved after the loop, even when empty.
                    RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
                    ContactsPatientsSqlManager.insertContacts(contacts);  //联系人，我的患者
                }
                // The first download inserts the contactList incremental record; later rounds
                // update it.
                if(StringUtils.isEmpty(incmntInfoString)){
                    TableIncrementLoadInfoSqlManager.insert("contactList", mmJSON.toString());
                }else{
                    TableIncrementLoadInfoSqlManager.update("contactList", mmJSON.toString());
                }

                // A missing fin flag counts as false, so another round is requested through
                // message 2; true reloads the list from the database.
                if (!mmJSON.optBoolean("fin")) {
                    handler.sendEmptyMessage(2);
                } else {
                    getDataFromDB();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishes every activity registered in PublicWay.qunfa, then empties the list.
        if(!PublicWay.qunfa.isEmpty()){
            for (Activity e:PublicWay.qunfa) {
                e.finish();
            }
            PublicWay.qunfa.clear();
        }

    }
}

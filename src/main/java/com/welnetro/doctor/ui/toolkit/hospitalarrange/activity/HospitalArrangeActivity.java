/*
 * Shows one list built from two server calls: reminder items fetched page by page, then referral
 * items appended, and finally all rows sorted newest first. getRemindList asks for a page with the
 * stored cursor. A background thread parses it, and the handler then either asks for the next page
 * (message 0) or, once the server marks the last page, starts getFerrlyList (message 1). The
 * referral parse ends in message 2, which sorts, redraws and hides the refresh view and dialog.
 * Rows change only on the UI thread, while hasNextPage and incmntInfoString carry paging state
 * between calls; pull-to-refresh, a result code of 2 and onRefershData all reset both and start
 * over.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.HospitalArrangeFerralActivity;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 历史记录
 */
public class HospitalArrangeActivity extends BaseActivity implements CallBack{
    private TitleViewBlue title;
    private PullRefreshMoreListView ptr;
    private FrameLayout lyEmpty;
    /**
     * True while a reminder load is running or more pages remain. getRemindList shows the dialog
     * only when it is false, so follow-up pages do not open it again, and hideRefreshView passes
     * this value to the list view.
     */
    private boolean hasNextPage = false;
    private HistoryArrangeAdapter mHistoryArrangeAdapter;
    /**
     * Rows of the list handed to the adapter; they change only in changeRows and in the message 2
     * sort, both on the UI thread.
     */
    List<HospitalArrangeBean> hospitalArrangeBeans = new ArrayList<>();
    /**
     * Paging cursor: the incmntInfo JSON of the last reminder page, sent back with the next
     * request. Null means start from the first page, whose rows replace the list instead of adding
     * to it.
     */
    private String incmntInfoString;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_hospital_arrange;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        ptr.setEmptyView(lyEmpty);
        ptr.setHeaderDividersEnabled(false);
        //总adapter
        mHistoryArrangeAdapter = new HistoryArrangeAdapter(this,hospitalArrangeBeans,false);
        ptr.setAdapter(mHistoryArrangeAdapter);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int which) {
                finish();
            }

            @Override
            public void onRightClick(int which) {
            }
        });
        /**
         * 下拉刷新
         */
        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
            // Resets paging and reloads from the first page.
            @Override
            public void onRefresh() {
                if (checkNetWork()) {
                    hasNextPage = false;
                    incmntInfoString = null;
                    getRemindList();
                } else {
                    hideRefreshView();
                }
            }
        });

        /**
         * 翻页加载数据
         */
        ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {
                // Fetches nothing, because later pages are pulled automatically through message 0;
                // it only reports whether more pages remain.
                ptr.onPageNextComplete(hasNextPage);
            }
        });

        ptr.setPROnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HospitalArrangeBean hospitalArrangeBean = (HospitalArrangeBean) mHistoryArrangeAdapter.getItem(position);
                // Items with state 10 or 30 open the referral screen, and any other state opens
                // the confirm screen; both use request code 1, so their result comes back to
                // onActivityResult.
                if (hospitalArrangeBean.getStateId()==10||hospitalArrangeBean.getStateId()==30){
                    Intent intent = new Intent(HospitalArrangeActivity.this, HospitalArrangeFerralActivity.class);
                    intent.putExtra("hospitalArrangeBean", hospitalArrangeBean);
                    intent.putExtra("HospitalArrangeActivity", true);
                    startActivityForResult(intent, 1);
                }else{
                    Intent intent = new Intent(HospitalArrangeActivity.this, HospitalArrangeCofrimActivity.class);
                    intent.putExtra("hospitalArrangeBean", hospitalArrangeBean);
                    intent.putExtra("HospitalArrangeActivity", true);
                    startActivityForResult(intent, 1);
                    // Hands this activity to the confirm screen through a static setter after
                    // starting it; the referral screen gets no such reference.
                    HospitalArrangeCofrimActivity.setmHospitalArrange(HospitalArrangeActivity.this);
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        // Loads with whatever cursor and paging flag are current; the refresh paths reset both
        // before calling getRemindList.
        getRemindList();
    }


    /**
     * ferrly转诊
     */
    private void getFerrlyList() {
        // Second stage, started by message 1 only after the reminder pages are done, so the
        // referral rows are appended after them.
        if (checkNetWork()) {
            APIService.getInstance().getPatientreFerralList(this, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject ret) {
                    super.onEnd(code, message, ret);
                    // 000 passes the body to the parse thread, which sends message 2 itself; 001
                    // sends message 2 at once, so the reminder rows are still sorted and shown;
                    // any other code only closes the refresh view and dialog.
                    if ("000".equals(code)) {
                        parsingFerralJSON(ret);
                    } else if ("001".equals(code)) {
                        Message message1 = new Message();
                        message1.what = 2;
                        handler.sendMessage(message1);
                        hideRefreshView();
                        hideDialog();
                    } else {
                        hideRefreshView();
                        hideDialog();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    hideRefreshView();
                    hideDialog();
                    super.onFailure(code, message);
                }

                @Override
                public void onError() {
                    hideRefreshView();
                    hideDialog();
                    super.onError();
                }
            });
        }
    }

    /**
     * Parses referral items off the UI thread and appends them without clearing, so they join the
     * reminder rows already in the list.
     */
    private void parsingFerralJSON(final JSONObject ret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray listJA = ret.optJSONArray("list");//解析“list”对应的json数组
                if (listJA!= null) {
                    List<HospitalArrangeBean> list = new ArrayList<HospitalArrangeBean>();
                    final int len = listJA.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject = listJA.getJSONObject(i);
                            String orderId = jsonObject.optString("orderId");
                            // patientName and fromDoctor use throwing getters, so an item missing
                            // either raises JSONException and is skipped, while the other fields
                            // fall back to defaults.
                            String patientsName = jsonObject.getString("patientName");
                            String patientTel = jsonObject.optString("patientTel");
                            String content = jsonObject.optString("remark");
                            String stateId = jsonObject.optString("state");
                            String referralTime = jsonObject.optString("referralTime");
                            String startDate = jsonObject.optString("date");
                            String department = jsonObject.optString("department");
                            JSONObject fromDoctor=jsonObject.getJSONObject("fromDoctor");
                            String doctorName = fromDoctor.optString("doctorName");
                            String hospital = fromDoctor.optString("hospital");
                            String city = fromDoctor.optString("city");
                            String ctime = jsonObject.optString("ctime");
                            HospitalArrangeBean temp = new HospitalArrangeBean();
                            temp.setOrderId(orderId);
                            temp.setPatientsName(patientsName);
                            temp.setPatientTel(patientTel);
                            temp.setContent(content);
                            // The "state" text must hold an integer, or parseInt throws
                            // NumberFormatException. The catch below then skips only that one
                            // item.
                            temp.setStateId(Integer.parseInt(stateId));
                            temp.setReferralTime(referralTime);
                            temp.setDoctorName(doctorName);
                            temp.setCity(city);
                            temp.setStartDate(startDate);
                            temp.setHospital(hospital);
                            temp.setDepartment(department);
                            temp.setCtime(ctime);
                            list.add(temp);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rows are appended only when some item parsed, but message 2 is always sent
                    // from this branch.
                    if (!list.isEmpty()) {
                        changeRows(false, list);
                    }
                    // Message 2 is sent after changeRows has posted its runnable to the UI thread,
                    // so the new rows are already in the list when the handler sorts it.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = list;
                    handler.sendMessage(message);
                    hideDialog();
                }
                // With no list array, message 2 still runs, so the refresh view and dialog are
                // closed all the same.
                if (listJA==null){
                    Message message1 = new Message();
                    message1.what = 2;
                    handler.sendMessage(message1);
                    hideDialog();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from either opened screen reloads from the first page; any other result
        // leaves the list as it is.
        if (resultCode == 2) {
            if (checkNetWork()) {
                hasNextPage = false;
                incmntInfoString = null;
                getRemindList();
            }
        }
    }

    //异常提醒的list
    private void getRemindList() {
        if (checkNetWork()) {
            // Only the first request of a load shows the dialog; setting the flag next keeps the
            // automatic follow-up pages from showing it again.
            if (!hasNextPage) {
                showDialog();
            }
            hasNextPage = true;
            // Sends the stored cursor, which is null for the first page and the previous page's
            // incmntInfo for later ones.
            APIService.getInstance().getPatientRemindList(this,
                    incmntInfoString, new HttpHandler() {
                        @Override
                        public void onEnd(String code, String message, JSONObject ret) {
                            super.onEnd(code, message, ret);
                            // 001 means the reminder call has no data. The rows are cleared if
                            // this was the first page, paging stops, and message 1 moves on to the
                            // referrals.
                            if ("000".equals(code)) {
                                parsingContactsJSON(ret);
                            } else if ("001".equals(code)) {
                                hasNextPage = false;
                                changeRows(StringUtils.isEmpty(incmntInfoString), new ArrayList<HospitalArrangeBean>());
                                Message message1 = new Message();
                                message1.what = 1;
                                handler.sendMessage(message1);
                                hideRefreshView();
                                hideDialog();
                            } else {
                                hideRefreshView();
                                hideDialog();
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            hideRefreshView();
                            hideDialog();
                            super.onFailure(code, message);
                        }

                        @Override
                        public void onError() {
                            hideRefreshView();
                            hideDialog();
                            super.onError();
                        }
                    });
        }
    }

    /**
     * Parses one reminder page off the UI thread, replaces the rows on the first page and appends
     * them on later ones, then chains the next step through the handler.
     */
    private void parsingContactsJSON(final JSONObject ret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray listJA = ret.optJSONArray("list");//解析“list”对应的json数组
                JSONObject incmntInfoJo = ret.optJSONObject("incmntInfo");
                if (listJA != null) {
                    List<HospitalArrangeBean> contactsIncmntList = new ArrayList<HospitalArrangeBean>();
                    final int len = listJA.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject = listJA.getJSONObject(i);
                            String remindId = jsonObject.optString("remindId");
                            // date is required, so an item without it is skipped; stateId and
                            // countMsg default to 0 when absent.
                            String date = jsonObject.getString("date");
                            String patientsName = jsonObject.optString("patientName");
                            int stateId = jsonObject.optInt("stateId");
                            String content = jsonObject.optString("content");
                            int countMsg = jsonObject.optInt("countMsg");
                            String patientId = jsonObject.optString("patientId");
                            String periodTime = jsonObject.optString("dayTime");
                            String groupName = jsonObject.optString("groupName");
                            String ctime = jsonObject.optString("ctime");
                            String startDate = jsonObject.optString("startDate");
                            String groupId = jsonObject.optString("groupsWorkId");
                            HospitalArrangeBean temp = new HospitalArrangeBean();
                            temp.setStateId(stateId);
                            temp.setDate(date);
                            temp.setContent(content);
                            temp.setRemindId(remindId);
                            temp.setPatientsName(patientsName);
                            temp.setCountMsg(countMsg);
                            temp.setGroupId(groupId);
                            temp.setPatientsId(patientId);
                            temp.setPeriodTime(periodTime);
                            temp.setGroupName(groupName);
                            temp.setStartDate(startDate);
                            temp.setCtime(ctime);
                            contactsIncmntList.add(temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first-page test reads the cursor here, before it is overwritten just
                    // below; moving the overwrite first would make every page append.
                    changeRows(StringUtils.isEmpty(incmntInfoString), contactsIncmntList);
                }

                // Stores the whole incmntInfo object as the next cursor; the fin flag of the same
                // object decides the next step.
                incmntInfoString = incmntInfoJo.toString();
                boolean fin = incmntInfoJo.optBoolean("fin");
                // Example: a first page with fin false stores the cursor and sends 0, so the
                // handler asks for page two with it. When that page has fin true, message 1 starts
                // the referrals.
                if (!fin) {
                    hasNextPage = true;
                    handler.sendEmptyMessage(0x00);
                } else {
                    hasNextPage = false;
                    handler.sendEmptyMessage(0x01);
                }
            }
        }).start();
    }

    /**
     * Ends the pull-to-refresh animation only if it is running, and always tells the list whether
     * another page remains.
     */
    private void hideRefreshView() {
        if (ptr != null) {
            if (ptr.isRefreshing()) {
                ptr.onRefreshComplete();
            }
            ptr.onPageNextComplete(hasNextPage);
        }
    }

    /** The adapter's rows change on the UI thread, and the list is told at once (the parse threads hand them here). */
    private void changeRows(final boolean clear, final List<HospitalArrangeBean> rows) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clear) {
                    hospitalArrangeBeans.clear();
                }
                hospitalArrangeBeans.addAll(rows);
                mHistoryArrangeAdapter.notifyDataSetChanged();
            }
        });
    }

    /*********************Handler*********************************/
    private Handler handler = new Handler() {
        // Built on the UI thread with the activity, so every case below runs there. The parse
        // threads use it to chain steps: 0 loads the next reminder page, 1 loads referrals, 2
        // sorts and finishes.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getRemindList();
                    break;
                case 1:
                    getFerrlyList();
                    break;
                case 2:
                    // The rows are sorted once the referrals are in.
                    if (!hospitalArrangeBeans.isEmpty()) {
                        Collections.sort(hospitalArrangeBeans,new Comparator<HospitalArrangeBean>() {
                            @Override
                            public int compare(HospitalArrangeBean hospitalBean1, HospitalArrangeBean hospitalBean2) {
                                Date date1 = DateUtil.string2Date(hospitalBean1.getCtime(), "yyyy-MM-dd HH:mm:ss");
                                Date date2 = DateUtil.string2Date(hospitalBean2.getCtime(), "yyyy-MM-dd HH:mm:ss");
                                // Sorts newest first by ctime in the format "yyyy-MM-dd HH:mm:ss"
                                // (string2Date gives an odd ctime the time 0, so it sorts last).
                                return date2.compareTo(date1);
                            }
                        });
                    }
                    // Redraws and closes the refresh view and dialog even when there are no rows,
                    // so every load that reaches message 2 ends here.
                    mHistoryArrangeAdapter.notifyDataSetChanged();
                    hideRefreshView();
                    hideDialog();
                    break;
            }
        }
    };

    @Override
    public void onRefershData(String data, int stateId) {
        if (checkNetWork()) {
            hasNextPage=false;
            incmntInfoString = null;
            getRemindList();
        }
    }
}

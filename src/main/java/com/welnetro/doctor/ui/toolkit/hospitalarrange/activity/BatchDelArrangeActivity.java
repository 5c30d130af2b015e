/*
 * Shows the arrangement reminds fetched for one value passed in by the launching Intent, and lets
 * the user open any entry to confirm it. The "dataText" extra is shown in a header and sent as the
 * request argument. The server reply is parsed in the HTTP callback into HospitalArrangeBean items
 * and posted to the handler as message 1. The handler then feeds the adapter and shows or hides
 * the data panel. The list reloads on refreshData and whenever onRefershData is called through
 * CallBack. On item click, a static setter hands this instance to HospitalArrangeCofrimActivity
 * before that screen starts.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.ArrangeStateAdapter;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量处理
 *
 */
public class BatchDelArrangeActivity extends BaseActivity
        implements View.OnClickListener, CallBack {

    /**
     * None of these view fields is assigned in this class; they are first used right after
     * ViewAttacher.attach in initView.
     */
    private TitleViewBlue title;
    private ListView arrangeStateListView;
    private TextView dataText;
    private FrameLayout lyEmpty;
    private LinearLayout dataLinearLayout;
    /**
     * Request argument and header text, taken from the "dataText" extra; it stays null when the
     * extra is absent.
     */
    private String data;
    private ArrangeStateAdapter mArrangeStateAdapter;

    /**
     * Built with the thread that creates the activity, so results posted from the HTTP callback
     * are applied to the adapter in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj is null for the "001" reply, so the adapter receives null and the data
                    // panel is hidden, the same as for an empty list.
                    List<HospitalArrangeBean> list = (List<HospitalArrangeBean>) msg.obj;
                    mArrangeStateAdapter.setHospitalArrangeBeans(list);
                    if (list == null || list.isEmpty()) {
                        dataLinearLayout.setVisibility(View.GONE);
                    } else {
                        dataLinearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("dataText")) {
            data = intent.getStringExtra("dataText");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_batch_del_arrange;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        dataText.setText(data);
        arrangeStateListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mArrangeStateAdapter = new ArrangeStateAdapter(this);
        arrangeStateListView.setAdapter(mArrangeStateAdapter);
        // lyEmpty takes the list's place whenever the adapter reports no items.
        arrangeStateListView.setEmptyView(lyEmpty);
        arrangeStateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalArrangeBean hospitalArrangeBean = (HospitalArrangeBean) mArrangeStateAdapter.getItem(position);
                Intent intent = new Intent(BatchDelArrangeActivity.this, HospitalArrangeCofrimActivity.class);
                intent.putExtra("hospitalArrangeBean", hospitalArrangeBean);
                // The confirm screen gets a reference to this instance through the static setter
                // before it starts, and request code 1 marks its result.
                HospitalArrangeCofrimActivity.setmBatchDelArrangeActivity(BatchDelArrangeActivity.this);
                startActivityForResult(intent, 1);
            }
        });
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int viewId) {
                finish();
            }

            @Override
            public void onRightClick(int viewId) {
            }
        });
    }

    @Override
    protected void refreshData() {
        getRemindsDoctroDataList();

    }

    private void getRemindsDoctroDataList() {
        // Without network nothing is requested and the list keeps its current rows.
        if (checkNetWork()) {
            showDialog();
            APIService.getInstance().getRemindsDoctroDataList(BatchDelArrangeActivity.this, data, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    hideDialog();
                    // "000" carries a list, and "001" clears the list. Any other code only closes
                    // the dialog and leaves the list unchanged.
                    if ("000".equals(code)) {
                        JSONArray jsonArray = resultJo.optJSONArray("list");
                        // A "000" reply without a "list" array sends no message, so the previous
                        // rows remain.
                        if (jsonArray != null) {
                            List<HospitalArrangeBean> list = new ArrayList<HospitalArrangeBean>();
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String remindId = jsonObject.optString("remindId");
                                    // date is read with getString, so an item without it throws
                                    // JSONException and is skipped. The other fields fall back to
                                    // an empty string or 0. For example, three items where the
                                    // second lacks date give a list of two.
                                    String mData = jsonObject.getString("date");
                                    String patientName = jsonObject.optString("patientName");
                                    int stateId = jsonObject.optInt("stateId");
                                    String content = jsonObject.optString("content");
                                    int countMsg = jsonObject.optInt("countMsg");
                                    String patientsId = jsonObject.optString("patientId");
                                    String periodTime = jsonObject.optString("dayTime");
                                    String startDate = jsonObject.optString("startDate");
                                    String groupName = jsonObject.optString("groupName");
                                    String groupId = jsonObject.optString("groupsWorkId");

                                    HospitalArrangeBean hospitalArrangeBean = new HospitalArrangeBean();
                                    hospitalArrangeBean.setStateId(stateId);
                                    hospitalArrangeBean.setDate(mData);
                                    hospitalArrangeBean.setContent(content);
                                    hospitalArrangeBean.setRemindId(remindId);
                                    hospitalArrangeBean.setGroupName(groupName);
                                    hospitalArrangeBean.setPatientsName(patientName);
                                    hospitalArrangeBean.setGroupId(groupId);
                                    hospitalArrangeBean.setCountMsg(countMsg);
                                    hospitalArrangeBean.setPatientsId(patientsId);
                                    hospitalArrangeBean.setPeriodTime(periodTime);
                                    hospitalArrangeBean.setStartDate(startDate);
                                    list.add(hospitalArrangeBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The finished list goes through the handler, which sets it on the
                            // adapter and decides the panel's visibility in one place.
                            Message message1 = handler.obtainMessage();
                            message1.obj = list;
                            message1.what = 1;
                            handler.sendMessage(message1);
                        }
                    } else if ("001".equals(code)) {
                        Message message1 = handler.obtainMessage();
                        message1.what = 1;
                        handler.sendMessage(message1);
                    }
                }

                @Override
                public void onFailure(String error, String msg) {
                    super.onFailure(error, msg);
                    hideDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores remindId and type and reloads the whole list with the same data argument.
     */
    @Override
    public void onRefershData(String remindId, int type) {
        getRemindsDoctroDataList();
    }
}

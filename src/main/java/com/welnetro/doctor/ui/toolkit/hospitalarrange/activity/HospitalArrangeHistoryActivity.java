/*
 * Shows a patient's past return-to-hospital arrangements as a paged list with pull-to-refresh.
 * initData reads the patientId and groupId extras, and initView wires the adapter and the refresh
 * and next-page listeners. refreshData loads the first page. getRemindList asks for type "3" with
 * pageNo and pageSize, parses the rows into beans, replaces the list on page 1 and appends on
 * later pages. hasNextPage and pageNo track paging across calls, and hideRefreshView closes both
 * loading indicators.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.widget.FrameLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalArrangeHistoryActivity extends BaseActivity {
    private PullRefreshMoreListView ptr;
    private FrameLayout lyEmpty;
    private HistoryArrangeAdapter mHistoryArrangeAdapter;
    private TitleViewBlue title;
    private String patientId;
    private String groupId;

    /**
     * A page with fewer rows than this ends paging.
     */
    private int pageSize = 20;
    /**
     * One-based page counter; it advances only after a successful parse.
     */
    private int pageNo = 1;
    /**
     * Also decides whether getRemindList shows the blocking dialog: false on the first load, so
     * the dialog appears, and true after a refresh or a full page, so it does not.
     */
    private boolean hasNextPage = false;
    private List<HospitalArrangeBean> hospitalArrangeBeans = new ArrayList<HospitalArrangeBean>();

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("patientId")) {
            patientId = intent.getStringExtra("patientId");
        }
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_arrange_history;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // The adapter shares the hospitalArrangeBeans list, so the callbacks change that list in
        // place and then notify the adapter.
        mHistoryArrangeAdapter = new HistoryArrangeAdapter(this, hospitalArrangeBeans, true);
        ptr.setEmptyView(lyEmpty);
        ptr.setHeaderDividersEnabled(false);
        ptr.setAdapter(mHistoryArrangeAdapter);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int position) {
                finish();
            }

            @Override
            public void onRightClick(int position) {

            }
        });

        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. Setting hasNextPage first keeps the blocking
                // dialog hidden behind the pull indicator.
                if (checkNetWork()) {
                    hasNextPage = true;
                    pageNo = 1;
                    getRemindList();
                } else {
                    hideRefreshView();
                }
            }
        });

        ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {
                // Loads more only while rows remain expected. Otherwise it tells the list there
                // are no more pages.
                if (hasNextPage) {
                    getRemindList();
                } else {
                    ptr.onPageNextComplete(false);
                }

            }
        });
    }

    @Override
    protected void refreshData() {
        getRemindList();
    }


    private void getRemindList() {
        if (!checkNetWork()) {
            hideRefreshView();
            return;
        }

        // The dialog shows only when hasNextPage is false. Setting it true right after means later
        // calls skip the dialog until a short page or an error resets it.
        if (!hasNextPage) {
            showDialog();
        }
        hasNextPage = true;
        APIService.getInstance().getRemindList(this, groupId, patientId, "3", "", pageNo, pageSize, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    JSONArray array = resultJo.optJSONArray("remindList");
                    if (array != null) {
                        List<HospitalArrangeBean> subList = new ArrayList<>();
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jo = array.getJSONObject(i);
                                String remindId = jo.optString("remindId");
                                // getString throws when date is missing, so that row is skipped.
                                // The other fields use opt calls and fall back to empty values or
                                // 0.
                                String date = jo.getString("date");
                                String patientName = jo.optString("patientName");
                                int stateId = jo.optInt("stateId");
                                String content = jo.optString("content");

                                HospitalArrangeBean hospitalArrangeBean = new HospitalArrangeBean();
                                hospitalArrangeBean.setStateId(stateId);
                                hospitalArrangeBean.setDate(date);
                                hospitalArrangeBean.setContent(content);
                                hospitalArrangeBean.setRemindId(remindId);
                                hospitalArrangeBean.setPatientsName(patientName);
                                subList.add(hospitalArrangeBean);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The first page replaces the old rows instead of appending to them.
                        if (pageNo == 1) {
                            hospitalArrangeBeans.clear();
                            mHistoryArrangeAdapter.notifyDataSetChanged();
                        }

                        if (!subList.isEmpty()) {
                            hospitalArrangeBeans.addAll(subList);
                            mHistoryArrangeAdapter.notifyDataSetChanged();
                        }
                        // A full page of 20 rows keeps paging on; 13 rows, or none, ends it.
                        if (subList.size() < pageSize) {
                            hasNextPage = false;
                        } else {
                            hasNextPage = true;
                        }
                        pageNo++;
                    }
                } else if ("001".equals(code)) {
                    // No (more) rows: page 1 empties the list.
                    if (pageNo == 1) {
                        hospitalArrangeBeans.clear();
                        mHistoryArrangeAdapter.notifyDataSetChanged();
                    }
                    hasNextPage = false;
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                hideDialog();
                // A failed first page empties the list and stops paging. A failure on a later page
                // keeps the rows already loaded.
                if (pageNo == 1) {
                    hospitalArrangeBeans.clear();
                    mHistoryArrangeAdapter.notifyDataSetChanged();
                    hasNextPage = false;
                }
            }

            @Override
            public void onFinish() {
                // Both loading indicators close here, whatever the reply code.
                super.onFinish();
                hideDialog();
                hideRefreshView();
            }
        });
    }

    /**
     * Completes a running pull-refresh, and always tells the footer whether another page is
     * expected.
     */
    private void hideRefreshView() {
        if (ptr != null) {
            if (ptr.isRefreshing()) {
                ptr.onRefreshComplete();
            }
            ptr.onPageNextComplete(hasNextPage);
        }

    }

}

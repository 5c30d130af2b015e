package com.welnetro.doctor.ui.toolkit.illnessrecords.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.toolkit.illnessrecords.adapter.FlagChartAdapter;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlagData;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlagDataSet;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;
import com.welnetro.doctor.ui.toolkit.illnessrecords.view.ChartListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者病情
 */
public class PatientConditionFragment extends BaseFragment
{
    private ChartListView ptr;

    private FrameLayout lyEmpty;
    private TextView emptyText;

    private ECContacts contacts;
    private RecordInfo recordInfo;

    private int pageNo = 1;// 当前页数
    private boolean hasNextPage = false;// 是否可以翻页

    private FlagChartAdapter adapter;

    private ArrayList<CaseFlagDataSet> list = new ArrayList<CaseFlagDataSet>();

    /**
     * Keyed by flag so each flag's values from all records land in one data set; relies on
     * CaseFlag equality and hash.
     */
    private HashMap<CaseFlag, CaseFlagDataSet> map = new HashMap<CaseFlag, CaseFlagDataSet>();

    private View rootView;

    private boolean isRefrshData = false;

    /**
     * Dates like "2016-03-01" parse; an unparseable or empty casedate leaves the record out.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    private int fromWhereFlag;

    /**
     * Data goes through arguments so the no-arg constructor can rebuild the fragment; onCreate
     * reads both keys back.
     */
    public PatientConditionFragment(ECContacts contacts, int from_where) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", from_where);
        bundle.putSerializable("HPATIENTS", contacts);
        setArguments(bundle);
    }

    public PatientConditionFragment() {
    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    /**
     * Reloads from page 1 only when a different instance is set; setting the same object again
     * does not fetch.
     */
    public void setRecordInfo(RecordInfo recordInfo) {
        if (recordInfo != this.recordInfo) {
            this.recordInfo = recordInfo;
            pageNo = 1;
            loadFlagList();
        }
    }

    public void setRefrshData(boolean isRefrshData)
    {
        this.isRefrshData = isRefrshData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        contacts = (ECContacts) arg.getSerializable("HPATIENTS");
        fromWhereFlag = arg.getInt("from_where", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept and reused, so list state survives view recreation; it must be
        // detached from any old parent before being returned.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_condition,
                container, false);
        ptr = (ChartListView) view.findViewById(R.id.ptr);
        lyEmpty = (FrameLayout) view.findViewById(R.id.lyEmpty);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        if(fromWhereFlag == 1)
        	emptyText.setText(R.string.empty_chart_condition1);
        else
        	emptyText.setText(R.string.empty_chart_condition);
        ptr.setEmptyView(lyEmpty);
        ptr.removeFooterLine();
        setUpListView();
        loadFlagList();
        return view;
    }

    private void setUpListView() {
        adapter = new FlagChartAdapter(getActivity(),list);
        ptr.setAdapter(adapter);
        ptr.setPROnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 刷新
                if (checkNetWork()) {
                    hasNextPage = true;
                    pageNo = 1;
                    loadFlagList();
                } else {
                    hideRefreshView();
                }
            }

        });
    }

    /**
     * Shows the dialog only when hasNextPage is false, then sets it true, so a request already
     * marked pageable loads without the dialog.
     */
    public void loadFlagList() {
        if (!checkNetWork()) {
            hideRefreshView();
            return;
        }
        // With the refresh flag set, every call restarts at page 1 and the dialog is shown.
        if (isRefrshData)
        {
            pageNo = 1;
            hasNextPage = false;
        }
        if (!hasNextPage)
        {
            showDialog();
        }
        hasNextPage = true;

        // The patient id comes from the arguments; contacts must be non-null here or this call
        // fails.
        APIService.getInstance().getFlag(getActivity(),
                "0",
                //病患id
                contacts.getPatientsId(),
                new HttpHandler() {
                    @Override
                    public void onEnd(String code, String msg, JSONObject jo) {
                        super.onEnd(code, msg, jo);
                        hideDialog();
                        // "001" marks no more data; the current list is left unchanged.
                        if ("001".equals(code)) {
                            hasNextPage = false;
                        } else if ("000".equals(code)) {
                            JSONArray ja = jo.optJSONArray("list");
                            if (ja != null)
                            {
                                // Only the first page replaces earlier results; later pages append
                                // to existing data sets.
                                if (pageNo == 1)
                                {
                                    map.clear();
                                    list.clear();
                                }
                                int len = ja.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject record = ja.optJSONObject(i);
                                    if (record != null)
                                    {
                                        JSONArray jaFlag = record.optJSONArray("falg");
                                        String caseinfoid = record.optString("caseinfoid");
                                        String casedate = record.optString("casedate");
                                        Date date = null;
                                        if (!TextUtils.isEmpty(casedate)) {
                                            try {
                                                date = format.parse(casedate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // 没有记录ID是无效数据
                                        if (!TextUtils.isEmpty(caseinfoid) && date != null) {
                                            if (jaFlag != null) {
                                                int lenj = jaFlag.length();
                                                for (int j = 0; j < lenj; j++) {
                                                    JSONObject flagJo = jaFlag.optJSONObject(j);
                                                    CaseFlag flag = CaseFlag.fromJson(flagJo);
                                                    addFlag(date,flag);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every data set is re-parsed after each page, since appended
                                // points change its whole series.
                                Iterator<CaseFlag> caseIterator = map.keySet().iterator();
                                CaseFlag flag = null;
                                CaseFlagDataSet dataSet = null;
                                while (caseIterator.hasNext())
                                {
                                    flag = caseIterator.next();
                                    dataSet = map.get(flag);
                                    dataSet.parseData();
                                }
                                // The page advances only when a list was returned; the same
                                // request parameters are sent whatever the page.
                                pageNo++;
                                adapter.notifyDataSetChanged();
                            } else {
                                hasNextPage = false;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideRefreshView();
                    }
                });
    }

    /**
     * The first sighting of a flag creates its data set and appends it to the adapter list in
     * arrival order; later sightings add points to it. The point value is taken from that
     * occurrence's flag, not the stored key.
     */
    private void addFlag(Date date,CaseFlag flag)
    {
        CaseFlagDataSet dataSet = null;
        if (!map.containsKey(flag))
        {
            dataSet = new CaseFlagDataSet();
            dataSet.setFlag(flag);
            list.add(dataSet);
            map.put(flag,dataSet);
        }
        else
        {
            dataSet = map.get(flag);
        }
        dataSet.add(new CaseFlagData(date,flag.getValue()));
    }

    /**
     * Guards against calls before the view exists, as loadFlagList can run from setRecordInfo.
     */
    private void hideRefreshView() {
        if (ptr != null && ptr.isRefreshing())
        {
            ptr.onRefreshComplete();
        }
    }

}

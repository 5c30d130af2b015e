package com.welnetro.doctor.ui.health;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.registered.LoadingView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 病情信息
* */
public class PatientConditionFragment extends Fragment {
    private int pageSize=10;
    private int pageNo=1;
    private ArrayList<CaseFlagDataSet> list=new ArrayList<>();
    private HashMap<CaseFlag, CaseFlagDataSet> map=new HashMap<>();
    private PullToRefreshChartListView ptr;
    private ChartListView lv;
    private FlagChartAdapter adapter;
    private PullToRefreshBase.Mode direction;
    private boolean hasNextPage=false;
    private LoadingView ldv;
    private SortModel contacts;

    public SortModel getContacts() {
        return contacts;
    }

    public void setContacts(SortModel contacts) {
        this.contacts = contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so recreating the view does not inflate again or
        // reload; it is detached from any old parent first because a view can have only one
        // parent.
        if(rootView==null)
        {
            rootView=createView(inflater,container,savedInstanceState);
        }
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private View rootView;

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_health_condition,container,false);
        ptr=(PullToRefreshChartListView)view.findViewById(R.id.ptr);
        ldv=(LoadingView)view.findViewById(R.id.ldv);
        setUpListView();
        // Does nothing without a patient, because loadFlagList returns early while contacts is
        // null.
        loadFlagList();
        return view;
    }

    private RecordInfo recordInfo;

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfo recordInfo) {
        // Compared by reference, so setting the same object again does not trigger another
        // request. The reload replaces the charts, as from page 1.
        if(recordInfo!=this.recordInfo)
        {
            this.recordInfo=recordInfo;
            pageNo = 1;
            loadFlagList();
        }
    }

    /*
    * 配置listview
    * */
    private void setUpListView()
    {
        lv=((ChartListView)ptr.getRefreshableView());
        // Mode BOTH lets both directions fire onRefresh; the direction recorded by the pull
        // listener decides which action runs.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        lv.setSelector(R.color.black);
        lv.setDividerHeight(0);
        adapter=new FlagChartAdapter(getActivity(),list);
        adapter.setLv(lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Stored here because onRefresh gets no direction argument of its own.
                PatientConditionFragment.this.direction=direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉则重新加载第一页，上拉则加载下一页
                if(direction== PullToRefreshBase.Mode.PULL_FROM_START) {
                    // A fresh first page is assumed to have more after it until a response without
                    // "list" clears the flag.
                    hasNextPage=true;
                    pageNo = 1;
                    loadFlagList();
                }else if(direction== PullToRefreshBase.Mode.PULL_FROM_END) {
                    if(hasNextPage) {//如果还有下一页需要加载
                        loadFlagList();
                    }else{//否则就完成刷新
                        // The spinner must be stopped by hand, since no request is sent that would
                        // reach onFinish.
                        ptr.onRefreshComplete();
                    }
                }

            }
        });
    }

    /**
     * 添加病历数据
     * */
    private void addFlag(Date date,CaseFlag flag)
    {
        CaseFlagDataSet dataSet;
        //如果不包含
        if(!map.containsKey(flag))
        {
            dataSet=new CaseFlagDataSet();
            dataSet.setFlag(flag);
            list.add(dataSet);
            map.put(flag, dataSet);
        }else{//如果包含
            dataSet=map.get(flag);
        }
        dataSet.add(new CaseFlagData(date, flag.getValue()));
    }


    /*
    * 加载数据
    * */
    public void loadFlagList()
    {
        if(contacts!=null)
        {
            // The full loading view is shown only while nothing is displayed yet; otherwise the
            // list stays visible during the request.
            if (list.size() == 0) {
                ldv.switchToLoading();
            } else {
                ldv.switchToContent();
            }
            APIService.getInstance().getFlag(getActivity(), "0", contacts.getPatientsId(), new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    JSONArray ja = resultJo.optJSONArray("list");
                    if (ja != null) {

                        //清空List
                        if(pageNo==1) {
                            map.clear();
                            list.clear();
                        }

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        GsonBuilder gb = new GsonBuilder();
                        gb.setDateFormat("yyyy-MM-dd");
                        gb.create();

                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            String caseinfoid = null;
                            String casedate = null;
                            if (jo != null) {
                                // "falg" is the key the response uses and must match it exactly.
                                JSONArray jaFlag=jo.optJSONArray("falg");
                                caseinfoid = jo.optString("caseinfoid");
                                casedate = jo.optString("casedate");
                                CaseFlag flag;
                                Date date = null;
                                if (!TextUtils.isEmpty(casedate)) {
                                    try {
                                        date = format.parse(casedate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //如果信息完整，则添加到list
                                if(!TextUtils.isEmpty(caseinfoid)&&date!=null&&jaFlag!=null)
                                {
                                    int lenj=jaFlag.length();
                                    for(int j=0;j<lenj;j++)
                                    {
                                        JSONObject flagJo=jaFlag.optJSONObject(j);
                                        String flagname=flagJo.optString("flagname");
                                        int value=flagJo.optInt("value");
                                        String flagid=flagJo.optString("flagid");
                                        Log.i("flagJo",flagJo.toString());
                                        flag=new CaseFlag();
                                        flag.setValue(value);
                                        flag.setName(flagname);
                                        flag.setId(flagid);
                                        addFlag(date, flag);
                                    }
                                }
                            }
                        }

                        CaseFlagDataSet value;
                        for(CaseFlag key:map.keySet())
                        {
                            value=map.get(key);
                            // Every data set is reparsed after each page because appended points
                            // may belong to data sets from earlier pages.
                            value.parseData();
                        }

                        // Goes up only when a "list" came back, so a failed page is fetched again
                        // on the next pull. The request names no page: the reply holds all the
                        // patient's records, so there is no next page to pull up.
                        pageNo++;
                        hasNextPage = false;

                        adapter.notifyDataSetChanged();
                    } else {
                        // A response without "list" is treated as the end too.
                        hasNextPage = false;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish also runs for loads that did not come from a pull, so completion is
                    // only called while refreshing.
                    if (ptr.isRefreshing()) {
                        ptr.onRefreshComplete();
                    }
                    ldv.switchToContent();
                    // Only the bottom loading layout changes, so the end text shows for pull-up
                    // while pull-down keeps its labels.
                    ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
                    if (!hasNextPage) {
                        loading.setPullLabel("\u6ca1\u6709\u6570\u636e\u4e86\u54e6");
                        loading.setLoadingDrawable(null);
                        loading.setLastUpdatedLabel("\u6ca1\u6709\u6570\u636e\u4e86\u54e6");
                        loading.setRefreshingLabel("");
                    } else {
                        String s = getResources().getString(R.string.pull_to_refresh_pull_label);
                        Drawable drawable = getResources().getDrawable(R.drawable.default_ptr_rotate);
                        loading.setPullLabel(s);
                        loading.setLoadingDrawable(drawable);
                        loading.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                    }
                }
            });
        }
    }
}

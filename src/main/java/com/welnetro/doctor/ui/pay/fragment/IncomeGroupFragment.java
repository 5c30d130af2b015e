/*
 * Shows group income in two lists, admin groups and member groups, each backed by its own
 * IncomeGroupAdapter. On creation it binds views and builds the adapters. refreshData then empties
 * both lists and asks APIService.getGroupBalance for data. parseJson splits a success response
 * into BalanceInfo lists for the two adapters. setView then shows each section only when its
 * adapter has rows, and swaps in the empty view when neither does.
 */
package com.welnetro.doctor.ui.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.contact.wight.MyListView;
import com.welnetro.doctor.ui.pay.adapter.IncomeGroupAdapter;
import com.welnetro.doctor.ui.pay.bean.BalanceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeGroupFragment extends BaseFragment{

	public static IncomeGroupFragment newInstance() {
		IncomeGroupFragment f = new IncomeGroupFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income_group, container,
                false);
        // initView and refreshData dereference the view fields below, so both must run after
        // ViewAttacher.attach(view, this).
        ViewAttacher.attach(view, this);
        initView();
        refreshData();
        return view;
    }
    
    private ScrollView groupScroll;
    
    private TextView emptyImage;
    
    private LinearLayout myselfGroupLayout;
    
    private MyListView myselfGroup;
    private IncomeGroupAdapter myselfAdapter;
    
    private LinearLayout addGroupLayout;
    
    private MyListView addGroup;
    private IncomeGroupAdapter addAdapter;
    
    /**
     * Turns off overscroll on both lists and gives each its own adapter; refreshData and setView
     * call these adapters, so this must come first.
     */
    private void initView() {
    	myselfGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);
    	addGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);
    	myselfAdapter = new IncomeGroupAdapter(getActivity());
    	myselfGroup.setAdapter(myselfAdapter);
    	
    	addAdapter = new IncomeGroupAdapter(getActivity());
    	addGroup.setAdapter(addAdapter);
    	
	}

	/**
	 * Visibility comes from the adapter counts. Example: 2 admin groups and no member groups make
	 * myselfGroupLayout visible and addGroupLayout gone, and the scroll view shows while the empty
	 * view is hidden. With zero rows in both, only the empty view shows.
	 */
	private void setView() {
		if(myselfAdapter.getCount() > 0) {
			myselfGroupLayout.setVisibility(View.VISIBLE);
		} else {
			myselfGroupLayout.setVisibility(View.GONE);
		}
		
		if(addAdapter.getCount() > 0) {
			addGroupLayout.setVisibility(View.VISIBLE);
		} else {
			addGroupLayout.setVisibility(View.GONE);
		}
		
		if(myselfGroupLayout.getVisibility() == View.VISIBLE || addGroupLayout.getVisibility() == View.VISIBLE) {
			groupScroll.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
		} else {
			groupScroll.setVisibility(View.GONE);
			// The empty view takes the place of the lists when both are empty.
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Public so the host can reload. Clearing both adapters and calling setView before the request
	 * keeps the screen in its cleared state while waiting, and it stays that way if the request is
	 * skipped or fails.
	 */
	public void refreshData() {
		myselfAdapter.clearAll();
		addAdapter.clearAll();
		setView();
		reqGroupBalance();
	}

	private void reqGroupBalance() {
		// When checkNetWork returns false, no dialog appears and no request is sent.
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().getGroupBalance(getActivity(),
					new HttpHandler() {
						@Override
						public void onFailure(String code, String message) {
							ToastUtil.showMessage("操作失败(" + code + ")");
							super.onFailure(code, message);
						}

						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							// Only code "000" counts as success. Any other code leaves the lists
							// as refreshData left them and shows the code in a toast.
							if (code.equals("000")) {
								parseJson(resultJo);
								setView();
							} else {
								ToastUtil.showMessage("操作失败(" + code + ")");
							}
							super.onEnd(code, message, resultJo);
						}

						@Override
						public void onFinish() {
							// Closes the dialog opened before the request.
							hideDialog();
							super.onFinish();
						}
					});
		}
	}

	/**
	 * Both arrays go through the same field mapping and differ only in the isAdmin flag. A list
	 * stays null when its array is absent or empty, and setListData receives that null. optString
	 * returns an empty string for a missing key, and optInt here falls back to 0.
	 */
	private void parseJson(JSONObject resultJo) {
		JSONArray ownArray = resultJo.optJSONArray("adminGroups");
		JSONArray addArray = resultJo.optJSONArray("memberGroups");
		List<BalanceInfo> ownList = null;
		List<BalanceInfo> addList = null;
		
		if(ownArray != null && ownArray.length() > 0) {
			ownList = new ArrayList<BalanceInfo>();
			for(int i=0;i<ownArray.length();i++) {
				BalanceInfo info = new BalanceInfo();
				JSONObject jsonObject = ownArray.optJSONObject(i);
				info.setAdmin(true);
				info.setGroupId(jsonObject.optString("groupsWorkId"));
				info.setGroupName(jsonObject.optString("groupName"));
				info.setEarnings(jsonObject.optInt("earnings",0));
				info.setGroupNum(jsonObject.optString("groupNum"));
				info.setGroupQRcodeUrl(jsonObject.optString("groupQRcodeUrl"));
				info.setPriceId(jsonObject.optInt("priceId",0));
				info.setGroupQRcode(jsonObject.optString("groupQRcode"));
				info.setRlGroupId(jsonObject.optString("rlGroupId"));
				info.setCreateId(jsonObject.optInt("createId",0));
				ownList.add(info);
			}
		}
		
		if(addArray != null && addArray.length() > 0) {
			addList = new ArrayList<BalanceInfo>();
			for(int i=0;i<addArray.length();i++) {
				BalanceInfo info = new BalanceInfo();
				JSONObject jsonObject = addArray.optJSONObject(i);
				info.setAdmin(false);
				info.setGroupId(jsonObject.optString("groupsWorkId"));
				info.setGroupName(jsonObject.optString("groupName"));
				info.setEarnings(jsonObject.optInt("earnings",0));
				info.setGroupNum(jsonObject.optString("groupNum"));
				info.setGroupQRcodeUrl(jsonObject.optString("groupQRcodeUrl"));
				info.setPriceId(jsonObject.optInt("priceId",0));
				info.setGroupQRcode(jsonObject.optString("groupQRcode"));
				info.setRlGroupId(jsonObject.optString("rlGroupId"));
				info.setCreateId(jsonObject.optInt("createId",0));
				addList.add(info);
			}
		}
		
		// Replaces each adapter's data; setView in onEnd runs after this and reads the new counts.
		myselfAdapter.setListData(ownList);
		addAdapter.setListData(addList);

		
	}

}

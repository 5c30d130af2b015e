/*
 * Shows the user's joined and managed groups, read from a local database that is synchronised page
 * by page with the server. Loading starts 500 ms after the activity is created. Stored groups are
 * read and shown first, from a background thread. Then getGroupList requests a page using the
 * increment info stored under KEY, and pareseList writes the page and the new increment info to
 * the database on its own thread. The handler on the main thread links the steps: message 2 asks
 * for another page while the server's fin flag is false, message 1 rebuilds the sorted list from
 * the database, and message 3 hands it to the adapter.
 */
package com.welnetro.doctor.ui.contact.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.PinyinComparator2;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.contact.adapter.MyGroupsListAdapter;
import com.welnetro.doctor.ui.contact.wight.ChineseToEnglish;
import com.welnetro.doctor.ui.contact.wight.MyListView;
import com.welnetro.doctor.ui.group.GroupDetailActivity;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 群组列表
 *
 */

public class GroupsFragment extends BaseFragment {
	private MyListView myAddGroupListView;
	private LinearLayout manageLayout;
	private LinearLayout addGroupLayout;
	private MyRecvive myRecvive;
	private MyGroupsListAdapter myAddGroupAdapter;
	private PinyinComparator2 pinyinComparator;
	private View rootView;
	/**
	 * Filled by refreshView from joined groups and then managed groups, skipping entries with an
	 * empty groupId, and sorted by their sort letters before getDataResource gives it to the
	 * adapter.
	 */
	private List<GroupsBean> groupsBeans;
	/**
	 * Increment info read from the database at the start of each request; pareseList checks it on
	 * its worker thread to choose between inserting and updating the stored record.
	 */
	private String incmntInfo;
	private TextView emptyView;
	private ScrollView groupScrollview;
	//表增量信息标识符
	public static final String KEY = "group_list_flag";

	
	/* 创建handler，用于接收消息，更新ui */
	Handler handler = new Handler() {
		// Runs on the looper of the thread that created the fragment, so the worker threads
		// started in pareseList and getGroupDataFromDB reach the views only through these
		// messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 刷新数据
				refreshView((Bundle)msg.obj);
				break;
			// Case 2 repeats the request while pages remain; each call reads the increment info
			// that the previous page stored, so the next request carries the newest stored value.
			case 2:
				//此处循环读取接口的数据，循环调用携带incrmtkey值
				getGroupList();
				break;
			case 3:

				getDataResource();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The delay gives setUserVisibleHint(false) a chance to cancel the load with
		// removeCallbacks before it starts.
		handler.postDelayed(LOAD_DATA, 500);
	}

	protected void getDataResource() {
		myAddGroupAdapter.setGroups(groupsBeans);
		myAddGroupListView.setAdapter(myAddGroupAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is recreated; it must be removed from its old
		// parent before being returned, because a view can be attached to only one parent.
		if(rootView == null){  
	        rootView = createView(inflater, container, savedInstanceState);  
	     } 
	     ViewGroup parent = (ViewGroup) rootView.getParent();  
	       if (parent != null) {  
	           parent.removeView(rootView);  
	      }  
	      // Runs on every onCreateView, so a fresh adapter and item listener are set up even when
	      // rootView is reused.
	      initView();
	      return rootView; 
	}

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_list, container,
				false);
		   
		return v;
	}

	private void initData() {  
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("com.tumor.getGroupNoticeHeler");
		// The null check keeps repeated initData calls from registering a second receiver.
		if (myRecvive == null) {
			myRecvive=new MyRecvive();
			SystemVersionUtils.registerAppReceiver(getActivity(), myRecvive, intentfilter);
		}
		/* 读取数据库 */
        getGroupDataFromDB();  
		getGroupList();
		
	};
	
	private void initView() {
		pinyinComparator=new PinyinComparator2();
		addGroupLayout = (LinearLayout) rootView.findViewById(R.id.add_group_layout);
		addGroupLayout.setVisibility(View.GONE);
		myAddGroupListView = (MyListView) rootView.findViewById(R.id.add_group);
		myAddGroupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		myAddGroupAdapter = new MyGroupsListAdapter(getActivity());
		groupScrollview= (ScrollView) rootView.findViewById(R.id.groupScrollview);
		emptyView = (TextView) rootView.findViewById(R.id.emptyImage);
		myAddGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unverified users are sent to VerifyFragment instead of the group detail screen.
				if (UserManager.getInstance().isVerified()) {
				GroupsBean ecGroup = (GroupsBean)myAddGroupAdapter.getItem(position);
				Intent intent=new Intent(getActivity(),GroupDetailActivity.class);
				intent.putExtra("groupDetail", ecGroup);
				startActivity(intent);
				} else {
					VerifyFragment.actionStart(getActivity());
				}
			}
		});
	}
	
	private void getGroupList(){
		if(!NetWorkUtils.checkNetWork(true))
			return;
		showDialog();
		//取表的增量，知道下次从那里读取
		incmntInfo = TableIncrementLoadInfoSqlManager.query(KEY);
		APIService.getInstance().reqGroupList(ECApplication.getInstance(), incmntInfo, "1", new HttpHandler(){
			@Override
			public void onEnd(String code, String message,
					org.json.JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				hideDialog();
				// The dialog is hidden before the code is checked; code 001 is ignored and any
				// other code than 000 shows a toast with the code.
				if ("000".equals(code)) {
					pareseList(resultJo);
				} else  if ("001".equals(code)) {
	    		} else{
						ToastUtil.showMessage("数据加载失败("+code+")");
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				hideDialog();
				ToastUtil.showMessage("数据加载失败("+error+")");
			}
		});
	}
	private void pareseList(final JSONObject resultJo) {
		// Parsing and database writes run on a new thread; control returns to the main thread only
		// through the handler messages sent below.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject incmnObject=resultJo.optJSONObject("incmntInfo");
					String incmntStr=incmnObject.toString();
					JSONArray jsonArray = resultJo.optJSONArray("list");
					List<GroupsBean> list = new ArrayList<GroupsBean>();
					int length = jsonArray.length();
					for(int i = 0; i<length; i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						GroupsBean info  = new GroupsBean();
						String groupId= jsonObject.optString("groupId");
						info.setGroupId(groupId);
						String rlGroupId=jsonObject.optString("rlGroupId");
						info.setRlGroupId(rlGroupId);
						info.setName(jsonObject.optString("groupName"));
						info.setOwner(jsonObject.optString("adminType"));
						String deleteFlag = jsonObject.optString("relationStatus");
						info.setRelationStatus(deleteFlag);
						// Every group in this list is marked with A and stamped with the current
						// user's saved id and the join time converted by DateUtil.getMS.
						info.setIsGroupChat("A");
						info.setShowInContacts(jsonObject.optString("showInContacts"));
						info.setDateCreated(String.valueOf(DateUtil.getMS(jsonObject.optString("joinTime"))));
						info.setDoctorid(UserManager.getInstance().getSaveID());
						list.add(info);
					}
					if (list.size()>0) {
						GroupSqlManagerNew.insertGroupInfos(list,1);
					}
				
					// For example, on the first run incmntInfo is empty, so this page's increment
					// info is inserted; the next page request reads that record back, and its
					// result takes the update branch.
					if (StringUtils.isEmpty(incmntInfo)) {
						TableIncrementLoadInfoSqlManager.insert(KEY, incmntStr);
					}else {
						TableIncrementLoadInfoSqlManager.update(KEY, incmntStr);
					}

					// While fin is false, message 2 asks for the next page; once fin is true, this
					// worker thread reads both group lists from the database and posts them as
					// message 1.
					boolean fin = incmnObject.optBoolean("fin");
					if (!fin) {
						handler.sendMessage(handler.obtainMessage(2));
					} else {
						  getDataFromDB();
						Log.d("群组访问服务器", "群组访问服务器");
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isVisibleToUser ) {
			handler.removeCallbacks(LOAD_DATA);
		}
	}
	
	public void getGroupDataFromDB(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromDB();
			}
		}).start();
	}
	private void getDataFromDB(){
		// The argument 1 selects managed groups and 0 joined groups, per the inline comments; the
		// Bundle reaches the main thread in message 1.
		ArrayList<GroupsBean> myManagergroups = GroupSqlManagerNew.getAllGroupById("1");//我的管理
		ArrayList<GroupsBean> myAddgroups = GroupSqlManagerNew.getAllGroupById("0");//我的加入
		// 将结果放入Bundle中
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("myManagergroups",myManagergroups);
		bundle.putParcelableArrayList("myAddgroups",myAddgroups);
		Message flagMsg = handler.obtainMessage();
		flagMsg.what = 1;
		flagMsg.obj = bundle;
		handler.sendMessage(flagMsg);
	}
	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
			initData();
		}
	};
	private void refreshView(Bundle bundle){
		// Becomes true when either list is non-empty, even if every entry is then skipped for an
		// empty groupId; when true, the scroll view is shown instead of emptyView.
		boolean addGroupView = false;//默认不显示
		if (bundle != null) {
			List<GroupsBean> myAddgroups = new ArrayList<GroupsBean>();
			myAddgroups = bundle.getParcelableArrayList("myAddgroups");
			//此处去除脏数据
			groupsBeans=new ArrayList<GroupsBean>();
			if (myAddgroups != null && !myAddgroups.isEmpty()) {
				addGroupView = true;
				addGroupLayout.setVisibility(View.VISIBLE);
				int sizeAddGroup = myAddgroups.size();
				for (int i = 0; i < sizeAddGroup; i++) {
					if (!myAddgroups.get(i).getGroupId().toString().isEmpty()){
						groupsBeans.add(myAddgroups.get(i));
					}
				}
			} 
			List<GroupsBean> managementGroupBeans=new ArrayList<GroupsBean>();
			managementGroupBeans = bundle.getParcelableArrayList("myManagergroups");
			if (managementGroupBeans !=null && !managementGroupBeans.isEmpty()) {
				addGroupView = true;
				addGroupLayout.setVisibility(View.VISIBLE);
				int sizeAddGroup2 = managementGroupBeans.size();
				for (int i = 0; i < sizeAddGroup2; i++) {
					if (!managementGroupBeans.get(i).getGroupId().toString().isEmpty()){
						groupsBeans.add(managementGroupBeans.get(i));
					}
				}
			}
			Log.d("群组大小2", groupsBeans.size()+"");
			if(groupsBeans != null && !groupsBeans.isEmpty()){
				for (int i = 0; i < groupsBeans.size(); i++) {
					GroupsBean group = new GroupsBean();
					
					String pingying = ChineseToEnglish.getPingYin(groupsBeans.get(i).getName());

					// The first pinyin letter, uppercased, becomes the sort key. For example, a
					// name whose pinyin starts with z gets Z, and one starting with a digit or
					// symbol gets #. An empty pinyin leaves the letters unset.
					if (pingying != null && pingying.length() > 0) {
						String sortString = pingying.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							groupsBeans.get(i).setSortLetters(sortString.toUpperCase());
						} else {
							groupsBeans.get(i).setSortLetters("#");
						}
					}
				}
				// Sorted in place with PinyinComparator2, so joined and managed groups end up
				// mixed in one ordered list.
				Collections.sort(groupsBeans,pinyinComparator);
			}
			/* 通知handler刷新列表 */
			Message msg1 = handler.obtainMessage();
			// Message 3 is queued behind the current message instead of calling getDataResource
			// directly; getDataResource does not read its obj and uses groupsBeans.
			msg1.what = 3;
			msg1.obj = bundle;
			handler.sendMessage(msg1);
		}
		if(addGroupView ==true){
			groupScrollview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}else{
			groupScrollview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a load still pending from onActivityCreated before the receiver is unregistered.
		handler.removeCallbacks(LOAD_DATA);
		if (myRecvive != null) {
			getActivity().unregisterReceiver(myRecvive);
		}
	}
	
	public class MyRecvive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A group notice broadcast starts a new incremental request from the stored increment
			// info.
			if(intent.getAction().equals("com.tumor.getGroupNoticeHeler")){
				getGroupList();
				Log.d("群组访问服务器", "群组访问服务器");
			}
			
		}}
}

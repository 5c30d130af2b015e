/*
 * Shows the patients of one group, chosen by the group_id argument, in a letter-indexed list and
 * reports a tapped patient to a SingleSelectListener. Data first comes from the local
 * group-contact table, sorted by pinyin, and reaches the adapter through the fragment's handler.
 * After the first local load, the group's patient list is requested from the server along with the
 * stored increment info. Each response is parsed on a background thread and written into several
 * local tables. The fragment then either requests again, until the response's fin flag is true, or
 * reloads the list from the database.
 */
package com.welnetro.doctor.ui.chatting.sendmedicalrecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.contact.wight.SideBar;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePatientFragment extends Fragment{
    private SinglePatientAdapter sortAdapter;
    private SideBar sidrbar;
    private ListView chooseContactsListView;
    protected PinyinComparator pinyinComparator;
    protected SingleSelectListener mSingleSelectListener;
    private TextView emptyImage;
    public static final String GROUP_ID = "group_id";
    protected String groupId;
    private boolean isHttpLoad = false;

    private GroupsBean group;

    protected void initView(View rootView) {
        // The fragment must be created with an arguments bundle carrying GROUP_ID. The same id
        // selects the group row, the contacts query and the increment-info key.
        groupId = getArguments().getString(GROUP_ID);
        
        group = GroupSqlManagerNew.getECGroupByGroupId(groupId);
        
        sidrbar = ((SideBar) rootView.findViewById(R.id.sidrbar));
        chooseContactsListView = ((ListView) rootView.findViewById(R.id.contact_list_view));
        chooseContactsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        emptyImage = ((TextView) rootView.findViewById(R.id.emptyImage));
        pinyinComparator = new PinyinComparator();


        sortAdapter = new SinglePatientAdapter(getActivity());
        sortAdapter.setGroupBean(group);
        
        chooseContactsListView.setAdapter(sortAdapter);

        //设置item点击事件处理
        chooseContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so the adapter index is the position
                // minus the header count; taps on headers are ignored.
                int headerSize = chooseContactsListView.getHeaderViewsCount();
                if (position >= sortAdapter.getCount() || position < headerSize) {
                    return;
                }
                int _position = position - headerSize;
                ECContacts contact = (ECContacts) sortAdapter.getItem(_position);
                
                if (mSingleSelectListener != null) {
                    mSingleSelectListener.onSingleSelected(contact);
                }
            }

        });

        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @SuppressLint("NewApi")
			@Override
            public void onTouchingLetterChanged(final String s) {
            	// The lookup and scroll are posted to the list and run after the current touch
            	// callback returns. A letter with no matching row leaves the scroll position
            	// unchanged.
            	chooseContactsListView.post(new Runnable() {
            		@Override
            		public void run() {
            			int position = sortAdapter.getPositionForSection(s.charAt(0));
            			chooseContactsListView.requestFocusFromTouch();
            			if (position != -1) {
            				chooseContactsListView.setSelection(position);
            			}
            		}
            	});
            }
        });
        
        // The first database load is deferred by 100 ms through the handler rather than run during
        // view setup.
        handler.postDelayed(LOAD_DATA, 100);
    }

    /**
     * Queries and sorts the group's contacts on whichever thread calls it, then passes the list to
     * the handler as message 1 so the views are updated on the handler's thread. LOAD_DATA calls
     * it, and so does the parsing thread once fin is true.
     */
    protected void getDataFromDB(){
        List<ECContacts> existList = GroupContactSqlManager.getGroupOfContacts(groupId);
        if(existList != null) {
            Collections.sort(existList, pinyinComparator);
        }
        
        Message msg=handler.obtainMessage();
		msg.what=1;
		msg.obj=existList;
		handler.sendMessage(msg);
    }

    /**
     * Message 1 delivers a database list. A non-empty list replaces the adapter's data, and an
     * empty or null list shows the empty view. Message 2 requests the next batch of network data.
     */
    protected Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 1:// 加载本地数据
				@SuppressWarnings("unchecked")
				List<ECContacts> contactsFromData=(List<ECContacts>)msg.obj;
				if(contactsFromData!=null&&contactsFromData.size()>0&&sortAdapter!=null){
					emptyImage.setVisibility(View.GONE);
                    sortAdapter.setList(contactsFromData);
				}else{
					emptyImage.setVisibility(View.VISIBLE);
				}
				// isHttpLoad lets only the first database load start the network requests, so the
				// reload after the final batch does not restart the loop.
				if(!isHttpLoad){
                    isHttpLoad = true;
                    getbuddyDataFromNetWork();
                }
				break;
            case 2:
                getbuddyDataFromNetWork();
                break;
			default:
				break;
			}
    	};
    };
    
    private Runnable LOAD_DATA=new Runnable() {
		@Override
		public void run() {
			getDataFromDB();
		}
	};
    protected void getbuddyDataFromNetWork() {
        // The stored increment info for this group, keyed by "group_patient_list_" plus the id, is
        // sent with the request; parsingContactsJSON replaces it after each parsed batch.
        String incmntInfo = TableIncrementLoadInfoSqlManager.query("group_patient_list_" + groupId);
        APIService.getInstance().reqGroupPatient(ECApplication.getInstance(), groupId, incmntInfo, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // Code "000" parses the result, and "001" is ignored without a message. Any other
                // code, like any failure, shows a toast with the code appended.
                if ("000".equals(code)) {
                    parsingContactsJSON(resultJo);
                } else if (!"001".equals(code)) {
                    ToastUtil.showMessage("加载数据失败("+code+")");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showMessage("加载数据失败("+code+")");
                super.onFailure(code, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    protected void parsingContactsJSON(final JSONObject resultJo) {
        // Parsing and the database writes run on a new thread, and results reach the views only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject incmnt = resultJo.optJSONObject("incmntInfo");
                    String incmntStr = incmnt.toString();

                    JSONArray ja = resultJo.optJSONArray("list");
                    List<GroupECContacts> list = new ArrayList<GroupECContacts>();

                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        GroupECContacts info = new GroupECContacts();
                        info.setDoctorId(UserManager.getInstance().getSaveID());
                        info.setNickname(jo.optString("name"));
                        info.setHeadurl(jo.optString("headImg"));
                        info.setPhone(jo.optString("phone"));
                        info.setPatientsId(jo.optString("patientId"));
                        info.setWechatid(jo.optString("wechatid"));
                        info.setContactid(jo.optString("voipAccount"));

                        info.setGroupId(jo.optString("groupId"));
                        info.setGroupName(jo.optString("groupName"));
                        info.setFromDoctorId(jo.optString("fromDoctorId"));
                        info.setFromDoctorName(jo.optString("fromDoctorName"));
                        info.setDelectFalg(jo.optString("relationStatus"));
                        info.setOwnRemark(jo.optString("ownRemark"));
                        info.setRlGroupId(jo.optString("rlGroupId"));
                        String userType = jo.optString("userType");
                        info.setIdentity(userType);
                        list.add(info);
                    }

                    //写入GroupContactsSqlManager
                    GroupContactSqlManager.insertContacts(list);
                    //写入联系人表
                    ContactsPatientsSqlManager.insertGroupContacts(list);
                    //写入请求好友表
                    RequestAddBuddySqlManager.insertContacts2(list, 1);
                    //更新服务器保存的增量信息
                    TableIncrementLoadInfoSqlManager.insert("group_patient_list_"+groupId, incmntStr);
                    //更新页面
                    if ( ! incmnt.optBoolean("fin")) {
                        handler.sendMessage(handler.obtainMessage(2));
                    } else {
                        getDataFromDB();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Callback through which the host receives the tapped contact; with no listener set, taps do
     * nothing.
     */
    public interface SingleSelectListener {
        void onSingleSelected(ECContacts contact);
    }
    
    public void setSingleSelectListener(SingleSelectListener singleSelectListener) {
        this.mSingleSelectListener = singleSelectListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView wires the views and schedules the database load, which in turn starts the
        // network requests.
        View v = inflater.inflate(R.layout.fragment_choose_contacts, container, false);
        initView(v);
        return v;
    }
}

/*
 * Lists medical tools, first from the local database and then again after syncing with the server.
 * initView starts a background database read and a network request. Each database read replaces
 * the mts field and posts DATA_UPDATE, which the handler turns into an adapter update on the main
 * thread. The server response is merged into the database row by row before the list is read
 * again. A static listener set through setRedPointListener is shared by every instance and is
 * passed false in initData.
 */
package com.welnetro.doctor.ui.toolkit.medicaltools.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.MedicalToolSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.RedPointUtil;
import com.welnetro.doctor.ui.toolkit.medicaltools.adapter.NewMedicalToolAdapter;
import com.welnetro.doctor.ui.toolkit.medicaltools.bean.MedicalTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalToolActivity extends BaseActivity {

	private NewMedicalToolAdapter mtAdapter;
	private List<MedicalTool> mts;
	private ListView medicalToolView;
	private TitleViewBlue title;
	private static final int DATA_UPDATE = 1;
	private static RedPointUtil.RedPointStateListener redPointListener;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mts is read when the message is handled, so the adapter gets whatever list the
			// latest database read stored.
			switch (msg.what) {
			case DATA_UPDATE:
				if (mtAdapter != null) {
	                mtAdapter.setMedicalToolList(mts);
	            }
				break;

			default:
				break;
			}
		}
	};
	
	public static void setRedPointListener(RedPointUtil.RedPointStateListener listener) {
	    redPointListener = listener;
	}

	@Override
	protected void initData() {
	    if(redPointListener != null) {
            redPointListener.visibleChange(false);
        }
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_medical_tool;
	}

	@Override
	protected void initView() {
		medicalToolView = (ListView) findViewById(R.id.medical_tool);
		title = (TitleViewBlue) findViewById(R.id.title);

		medicalToolView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mts = new ArrayList<MedicalTool>();
		mtAdapter = new NewMedicalToolAdapter(this, mts);
		medicalToolView.setAdapter(mtAdapter);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int btnPosition) {
			}
			@Override
			public void OnLeftClick(int btnPosition) {
				MedicalToolActivity.this.finish();
			}
		});
		medicalToolView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mts is the list the handler gave the adapter, so the clicked position matches
				// the row shown; the "medicaltool" key must match what IndividualToolActivity
				// reads.
				MedicalTool mt = mts.get(position);
				Intent intent = new Intent(MedicalToolActivity.this, IndividualToolActivity.class);
				intent.putExtra("medicaltool", mt);
				startActivity(intent);
				//umeng
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", mt.getName()); 
				MobclickAgent.onEvent(MedicalToolActivity.this, "tool_medicaltool_item", map);
			}
		});
		
		// 直接查询数据库，不通过adapter
		updateDataFromSql();
		requestMedicalTool();
	}

	@Override
	protected void refreshData() {
	}

	private void updateDataFromSql() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the activity keeps the initial read and the read after a sync from
				// assigning mts and posting at the same time.
				synchronized (MedicalToolActivity.this) {
					mts = MedicalToolSqlManager.queryAll("orderNumUser");
					handler.sendEmptyMessage(DATA_UPDATE);
				}
			}
		}).start();
	}

	private void requestMedicalTool() {
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			// The stored update time is sent with the request; the dialog shown just before is
			// hidden in onFinish.
			String updateTime = MedicalToolSqlManager.queryUpdateTime();
			APIService.getInstance().getMedicalTool(this, updateTime, "android", new HttpHandler() {
						@Override
						public void onEnd(String httpcode, String errorcode, JSONObject resultJo) {
							if (httpcode.equals("000") && resultJo != null) {
								JSONArray js = resultJo.optJSONArray("toolsList");
								// An empty or missing toolsList ends here without rereading the
								// database, so the list from the initial read stays.
								if (js == null || js.length() == 0) {
									return;
								}
								// This local list shadows the mts field; only database rows reach
								// the screen.
								List<MedicalTool> mts = new ArrayList<MedicalTool>();
								int length = js.length();
								JSONObject jo;
								for (int i = 0; i < length; i++) {
									jo = js.optJSONObject(i);
									// The opt getters supply defaults: a missing id or orderBy
									// becomes 0, and a missing visible becomes false.
									int id = jo.optInt("id");
									String icon = jo.optString("iconPath");
									String modifyTime = jo.optString("mtime");
									String url = jo.optString("url");
									int orderNumServer = jo.optInt("orderBy");
									boolean deletFlag = jo.optBoolean("visible");
									String name = jo.optString("name");
									String description =jo.optString("description");
									url = UrlUtil.processUrl(APIService.getNet(), url);
									icon = UrlUtil.processUrl(APIService.getNet(), icon);
									MedicalTool mt = new MedicalTool();
									mt.setId(id);
									mt.setName(name);
									mt.setIcon(icon);
									// deleteFlag stores visible as 1 and hidden as 0, so 1 means
									// the tool is kept.
									mt.setDeleteFlag(deletFlag == false ? 0 : 1);
									mt.setDescription(description);
									mt.setOrderNumServer(orderNumServer);
									mt.setUpdateTime(modifyTime);
									mt.setUrl(url);
									mts.add(mt);
								}
								// A stored tool that is now hidden is deleted, and a stored
								// visible tool is updated but keeps its stored user order. A new
								// visible tool is inserted with the server order as its user
								// order, and a new hidden tool is ignored. Example: a new tool
								// with orderBy 3 and visible true is inserted with orderNumUser 3.
								for(MedicalTool mt : mts){
									if(MedicalToolSqlManager.isExist(mt)){
										if(mt.getDeleteFlag() == 0){
											MedicalToolSqlManager.delete(mt);
										}else{
											MedicalTool tempTool = MedicalToolSqlManager.query(mt.getId());
											mt.setOrderNumUser(tempTool.getOrderNumUser());
											MedicalToolSqlManager.update(mt);
										}
									}else{
										if(mt.getDeleteFlag() == 1){
											mt.setOrderNumUser(mt.getOrderNumServer());
											MedicalToolSqlManager.insert(mt);
										}
									}
								}
								// Rereads the database so the screen shows the merged rows.
								updateDataFromSql();
							}
						}

						@Override
						public void onFailure(String httpcode,String errorcode) {
							super.onFailure(httpcode, errorcode);
						}

						@Override
						public void onError() {
							super.onError();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideDialog();
						}
					});
		}
	}
}

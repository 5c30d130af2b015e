/*
 * Lists the doctor's reply templates in a paged pull-to-refresh list. It works in one of two
 * modes, chosen by the "selectModel" extra: picking one template to send back, or managing
 * templates with a delete state the user can toggle. Pull-down, onRestart and refreshData all
 * reset to page 1 and call getModelFromSer. Reaching the end of the list calls it again for the
 * next page while hasNextPage holds. The request callback fills the shared modelList that the
 * adapter displays, advances pageNo and sets hasNextPage, which hideRefreshView then passes to the
 * list so it knows whether more pages exist.
 */
package com.welnetro.doctor.ui.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.me.adapter.ModelAdapter;
import com.welnetro.doctor.ui.me.bean.Model;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelActivity extends BaseActivity {
	
	private TitleViewBlue title;
	private PullRefreshMoreListView ptr;
	private TextView lyEmpty;
	
	private View add_model;
	private ModelAdapter modelAdapter;
	/**
	 * Next page to request, starting at 1. It goes up by one only after a page arrives with a
	 * non-null list.
	 */
	private int pageNo;//页码
	/**
	 * Besides its paging meaning, a false value before getModelFromSer makes that method show the
	 * loading dialog. The method then sets it to true until the response decides.
	 */
	private boolean hasNextPage;// 是否有下一页

	/**
	 * Backing list shared with modelAdapter. It must be changed in place, because the adapter was
	 * built on this same instance.
	 */
	private ArrayList<Model> modelList = new ArrayList<Model>();
	private boolean selectModel;//是否选择模板

	@Override
	protected void initData() {
		selectModel = this.getIntent().getBooleanExtra("selectModel", false);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.model;
	}

	@Override
	protected void initView() {
		// The view fields are not assigned anywhere else in this class, so they depend on this
		// call having set them before any use below.
		ViewAttacher.attach(this);
		ptr.setEmptyView(lyEmpty);
		if(selectModel){
			title.setRightText("完成");
			modelAdapter = new ModelAdapter(this, modelList,3);
			ptr.setAdapter(modelAdapter);
			// Preselects the first row, so pressing the right button without touching the list
			// returns the first template when one exists.
			modelAdapter.setPostion(0);
		}else{
			title.setRightText("删除");
			modelAdapter = new ModelAdapter(this, modelList,1);
			ptr.setAdapter(modelAdapter);
			modelAdapter.setFlag(1);
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int index) {
				if(selectModel){
					int _pos = modelAdapter.getPostion();
					String modelContent = "";
					// A negative position or an empty list gives an empty template string instead
					// of an exception.
					if(_pos >= 0 && !modelList.isEmpty() ){
						modelContent = modelList.get(_pos).getModelContent();
					}
					Intent intent = new Intent();
					// The chosen content goes out as a broadcast, not through setResult, so the
					// receiver must listen for this action and read the "model" extra.
					intent.setAction("com.speedtong.example.ui.me.SELECTMODEL");
					intent.putExtra("model",modelContent);
					sendBroadcast(intent);
					finish();
				}else{
					// In management mode each press swaps the label and switches the adapter
					// between flag 1 and flag 2.
					if (title.getRightText().equals("删除")) {
						title.setRightText("完成");
						modelAdapter.setFlag(2);
					}else if(title.getRightText().equals("完成")){
						title.setRightText("删除");
						modelAdapter.setFlag(1);
					}
				}
			}

			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
		
		add_model.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ModelActivity.this, AddModelActivity.class);
				startActivity(intent);
				if(!selectModel){
					MobclickAgent.onEvent(ModelActivity.this, "tool_templet_add");
				}
			}
		});
		
		ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				boolean isNetOk = NetWorkUtils.checkNetWork(true);
				if (isNetOk) {
					// Setting this to true makes getModelFromSer skip the dialog, since the
					// pull-down view already shows progress.
					hasNextPage = true;
					pageNo = 1;
					getModelFromSer();
				} else {
					hideRefreshView();
				}
			}

		});
		
		ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {

			@Override
			public void onPageNext() {
				if (hasNextPage) {
					boolean isNetOk = NetWorkUtils.checkNetWork(true);
					if (isNetOk) {
						getModelFromSer();
					} else {
						hideRefreshView();
					}
				} else {
					hideRefreshView();
				}
			}
		});
	}

	@Override
	protected void refreshData() {
		boolean isNetOk = NetWorkUtils.checkNetWork(true);
		if (isNetOk) {
			// Unlike pull-to-refresh, this sets false, so getModelFromSer shows the loading
			// dialog.
			hasNextPage = false;
			pageNo = 1;
			getModelFromSer();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches page 1 again whenever the activity comes back, for example after the
		// AddModelActivity opened from add_model closes.
		boolean isNetOk = NetWorkUtils.checkNetWork(true);
		if (isNetOk) {
			hasNextPage = false;
			pageNo = 1;
			getModelFromSer();
		}
	}

	private void getModelFromSer() {
		if(!hasNextPage){
			showDialog();
		}
		// Set to true before the reply, so the page-end listener treats paging as open. The
		// callback then overwrites it.
		hasNextPage = true;
		
		String doctorId = UserManager.getInstance().getSaveID();
		int pageSize = 20;
		APIService.getInstance().requestModelList(this, doctorId, pageSize, pageNo, new HttpHandler() {
			
			@Override
			public void onEnd(String code, String desc, JSONObject resultJo) {
				super.onEnd(code, desc, resultJo);
				if ("000".equals(code)) {
					int totalPage = resultJo.optInt("totalPage");
					int totalCount = resultJo.optInt("totalCount");
					int currentPage = resultJo.optInt("currentPage");
					JSONArray tempJSONList = resultJo.optJSONArray("list");
					if(tempJSONList != null){
						ArrayList<Model> tempList = new ArrayList<Model>();
						int size = tempJSONList.length();
						JSONObject object = null;
						for(int i=0;i<size;i++){
							try {
								object = tempJSONList.getJSONObject(i);
								int replyId = object.optInt("replyId");
								int type = object.optInt("type");
								// Inside this loop, title is a local string that hides the title
								// view field. The null checks after the loop refer to the field
								// again.
								String title = object.optString("title");
								String content = object.optString("content");
								Model model = new Model();
								model.setModelId(replyId);
								model.setType(String.valueOf(type));
								model.setModelName(title);
								model.setModelContent(content);
								tempList.add(model);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Page 1 replaces the list, while later pages append to it.
						if (pageNo == 1) {
							modelList.clear();
						}
						if (!tempList.isEmpty()){
							modelList.addAll(tempList);
							if(modelList.size() < 1){
								if (title != null) {
									title.setRightInShow();
								}
							}else{
								if (title != null) {
									title.setRightShow();
								}
							}
						}
						modelAdapter.notifyDataSetChanged();
						// For example, currentPage 1 of totalPage 3 keeps paging open and pageNo
						// becomes 2. currentPage 3 of 3 closes paging.
						if (currentPage < totalPage) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}
						pageNo++;
					}else{
						// A missing list stops paging and leaves pageNo unchanged.
						hasNextPage = false;
					}
				}else if ("001".equals(code)){
					// For "001", page 1 empties the list and hides the right title action. On any
					// page it ends paging.
					if (pageNo == 1) {
						modelList.clear();
						modelAdapter.notifyDataSetChanged();
						if(title != null){
							title.setRightInShow();
						}
					}
					hasNextPage = false;
				}else if("1001".equals(code)){
					ToastUtil.showMessage("服务器1001");
				}
			}
			

			@Override
			public void onError() {
				super.onError();
			}
			
			@Override
			public void onFailure(String code, String desc) {
				super.onFailure(code, desc);
				// Only a first-page failure clears the list and stops paging. A failure on a later
				// page keeps the rows already loaded.
				if (pageNo == 1) {
					modelList.clear();
					modelAdapter.notifyDataSetChanged();
					if(title != null){
						if(modelList.size() < 1){
							title.setRightInShow();
						}else{
							title.setRightShow();
						}
					}
					hasNextPage = false;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes both the pull-down indicator and the dialog, whichever one this request
				// started.
				hideRefreshView();
				hideDialog();
			}

		});
	}

	private void hideRefreshView() {
		if (ptr != null) {
			// onRefreshComplete is called only while a pull-down is active. The page-end footer is
			// always told whether more pages exist.
			if (ptr.isRefreshing()) {
				ptr.onRefreshComplete();
			}
			ptr.onPageNextComplete(hasNextPage);
		}
	}

}

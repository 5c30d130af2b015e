/*
 * Shows a paged list of income entries: either the overall detail (source 0) or the entries of one
 * balance group (source 1, taken from the BalanceInfo extra). refreshData first loads cached rows
 * from a local database on a background thread, then requests page 1 from the server. Pull-down
 * also reloads page 1, and the list's page-next callback requests further pages. Paging follows
 * the incmntInfo string the server returns, which is sent back with the next request and reset to
 * empty for page 1. Cached and parsed rows reach the adapter only through mHandler, and a
 * non-empty page 1 replaces the cached rows for the same source and group.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.LoadMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.IncomeDetailSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.pay.adapter.IncomeDetailAdapter;
import com.welnetro.doctor.ui.pay.bean.BalanceInfo;
import com.welnetro.doctor.ui.pay.bean.RevenueItem;
import com.welnetro.doctor.ui.user.UserManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
	public static final String DETAIL_SOURCE = "detail_source";
	public static final String BALANCE_INFO = "BalanceInfo";
	private TitleViewBlue title;
	private PtrClassicFrameLayout listViewFrame;
	private LoadMoreListView listView;
	private LinearLayout incomeDateLayout; //日期浮层
	private TextView incomeDateText; //浮层日期信息
	private TextView emptyImage;
	private BalanceInfo balanceInfo; //父余额信息 累计冻结app这里不需要
	private int detailSource;//来源 0累计收入明细 1余额某条记录的明细
	private IncomeDetailAdapter detailAdapter;
	/**
	 * Cached header height, read lazily because the layout reports 0 before it has been measured.
	 */
	private int incomeDateHeight = 0; //日期浮层的高
	/**
	 * True once the header sits at top margin 0 with its month set, so onScroll skips rebuilding
	 * layout params until a push or hide clears it.
	 */
	private boolean isFloatLayoutShow = false;//浮层日期是否在显示

	/**
	 * Paging cursor from the server, passed back with each request; empty asks for the first page.
	 * reqFinal parses it as JSON to read "fin".
	 */
	private String incmntInfo = "";
	private int pageNo;
	/**
	 * Guard for getIncomeDetail: further requests are ignored until reqFinal clears it.
	 */
	private boolean isLoading;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; balanceInfo stays null then, and the group id
		// "-1" is used for cache and rows.
		detailSource = intent.getIntExtra(DETAIL_SOURCE, 0);
		if (detailSource == 1) {
			//非累计冻结app查看余额明细
			balanceInfo = (BalanceInfo) intent.getSerializableExtra(BALANCE_INFO);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_income_detail;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		incomeDateLayout.setVisibility(View.GONE);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int which) {
				finish();
			}

			@Override
			public void onRightClick(int which) {

			}
		});
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFooterDividersEnabled(true);
		listView.setEmptyView(emptyImage);
		detailAdapter = new IncomeDetailAdapter(IncomeDetailActivity.this);
		listView.setAdapter(detailAdapter);
		listView.setOnScrollListener(IncomeDetailActivity.this);
		listViewFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// When offline, the refresh header closes at once; otherwise it stays open until
				// reqFinal completes page 1.
				if (NetWorkUtils.checkNetWork(true)) {
					getIncomeDetail(1);
				} else {
					listViewFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		listViewFrame.setResistance(1.7f);
		listViewFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		listViewFrame.setDurationToClose(200);
		listViewFrame.setDurationToCloseHeader(500);
		listViewFrame.setPullToRefresh(false);
		listViewFrame.setKeepHeaderWhenRefresh(true);
		listView.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
			@Override
			public void onPageNext() {
				if (NetWorkUtils.checkNetWork(true)) {
					getIncomeDetail(2);
				} else {
					// When offline, the page-next state ends at once instead of waiting for a
					// request that was never sent.
					listView.onPageNextComplete(true);
				}
			}
		});
	}

	@Override
	protected void refreshData() {
		// Cached rows are shown whether or not the network is up; the dialog opened next is hidden
		// in reqFinal.
		getDataFromDB();
		//请求明细
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			getIncomeDetail(1);
		}
	}

	/**
	 * 从数据中获取详情数据
	 */
	private void getDataFromDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// "-1" is also the group id parseJson stores for source 0, so reads, deletes and
				// inserts use the same key.
				String groupId = "-1";
				if (null != balanceInfo) {
					groupId = balanceInfo.getGroupId();
				}
				List<RevenueItem> detailsList = IncomeDetailSqlManager.getDetailInfos(detailSource, groupId);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = detailsList;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during Activity construction, so messages are handled on the main thread; adapter
	 * changes happen only here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//获取存储的明细数据并展示
					List<RevenueItem> list = (List<RevenueItem>) msg.obj;
					detailAdapter.setData(list);
					break;
				case 2:
					//获取明细请求结果数据
					List<RevenueItem> detailsList = (List<RevenueItem>) msg.obj;
					// pageNo is the page last requested: page 1 clears the adapter, cached rows
					// included, while later pages append.
					if (pageNo == 1) {
						//首页
						detailAdapter.clearAll();
						detailAdapter.setData(detailsList);
					} else {
						detailAdapter.addData(detailsList);
					}
					reqFinal();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取明细
	 * @param pageNo
	 */
	private void getIncomeDetail(int pageNo) {
		if (!isLoading) {
			isLoading = true;
			this.pageNo = pageNo;
			// Resetting the cursor makes the server return the first page again.
			if (pageNo == 1) {
				incmntInfo = "";
			}
			if (detailSource == 1) {
				APIService.getInstance().getGroupDetails(this, balanceInfo.getGroupId(), incmntInfo, new DetailHttpHandler());
			} else {
				APIService.getInstance().getBalanceDetails(this, incmntInfo, new DetailHttpHandler());
			}
		}
	}

	/**
	 * Every outcome reaches reqFinal. On "000" it runs later, from mHandler, after parseJson's
	 * background thread posts the parsed rows.
	 */
	class DetailHttpHandler extends HttpHandler {

		@Override
		public void onFailure(String code, String message) {
			ToastUtil.showMessage("操作失败(" + code + ")");
			reqFinal();
			super.onFailure(code, message);
		}

		@Override
		public void onError() {
			ToastUtil.showMessage("操作失败");
			reqFinal();
			super.onError();
		}

		@Override
		public void onEnd(String code, String message, JSONObject resultJo) {
			if (code.equals("000")) {
				//请求成功
				parseJson(resultJo);
			} else if (code.equals("001")) {
				//无明细
				incmntInfo = resultJo.optString("incmntInfo");
				reqFinal();
			} else {
				ToastUtil.showMessage("操作失败(" + code + ")");
				reqFinal();
			}
			super.onEnd(code, message, resultJo);
		}
	}

	/**
	 * 收益明细 解析json
	 * @param resultJo
	 */
	private void parseJson(final JSONObject resultJo) {
		// Parsing and database writes run on a worker thread; results go to the adapter only
		// through message 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String doctorId = UserManager.getInstance().getSaveID();
				List<RevenueItem> detailsList = new ArrayList<RevenueItem>();
				JSONArray itemArray = resultJo.optJSONArray("list");
				if (null != itemArray && itemArray.length() > 0) {
					//有收益明细
					for (int i = 0; i < itemArray.length(); i++) {
						RevenueItem info = new RevenueItem();
						JSONObject jsonObject = itemArray.optJSONObject(i);
						info.setMsg(jsonObject.optString("msg"));
						info.setLogId(jsonObject.optString("logId"));
						info.setMonthDate(jsonObject.optString("monthDate"));
						// Missing numeric fields default to 0 and missing strings to "".
						info.setInoutType(jsonObject.optInt("inoutType", 0));
						info.setInoutValue(jsonObject.optInt("inoutValue", 0));
						info.setCtime(jsonObject.optString("ctime"));
						// isGroup and groupId mirror the detailSource and group pair that
						// getDetailInfos later filters on.
						info.setIsGroup(detailSource);
						if (detailSource == 1) {
							//定位到某条信息的明细
							info.setGroupId(balanceInfo.getGroupId());
						} else {
							info.setGroupId("-1");
						}
						info.setDoctorId(doctorId);
						detailsList.add(info);
					}
				}
				// The cursor is stored before the message is sent, so reqFinal, run from the
				// handler, reads the new value.
				incmntInfo = resultJo.optString("incmntInfo");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = detailsList;
				mHandler.sendMessage(msg);

				// Only a non-empty first page replaces the cache: old rows for this source and
				// group are deleted, then the new ones inserted. An empty page 1 leaves the cache
				// unchanged.
				if (pageNo == 1 && detailsList != null && !detailsList.isEmpty()) {
					//保存一页数据
					String groupId = "-1";
					if (null != balanceInfo) {
						groupId = balanceInfo.getGroupId();
					}
					IncomeDetailSqlManager.deleteItem(detailSource, groupId);
					IncomeDetailSqlManager.batchInsertNotices(detailsList);
				}
			}
		}).start();
	}

	/**
	 * 请求结束处理
	 */
	private void reqFinal() {
		hideDialog();
		isLoading = false;
		// Only a page-1 request closes the pull-refresh header; a page-next request leaves it
		// alone.
		if (pageNo == 1) {
			listViewFrame.refreshComplete();
		}
		listView.onPageNextComplete(true);

		// For example, incmntInfo {"fin":true} leads to onPageNextComplete(true) and then
		// onPageNextComplete(false). A missing "fin" reads as false, and text that is not valid
		// JSON is printed and ignored.
		if (!StringUtils.isEmpty(incmntInfo)) {
			try {
				JSONObject jsonObject = new JSONObject(incmntInfo);
				boolean loadNext = jsonObject.optBoolean("fin");
				if (loadNext) {
					listView.onPageNextComplete(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		//第一个可见的Item和该ListView可见的Item总数
		LogUtil.d("TAG", "onScroll firstVisibleItem==" + firstVisibleItem);
		LogUtil.d("TAG", "onScroll visibleItemCount==" + visibleItemCount);
		LogUtil.d("TAG", "onScroll totalItemCount==" + totalItemCount);

		int countSum = detailAdapter.getCount();
		if (visibleItemCount == 0 || countSum == 0 || view == null) {
			//无数据
			incomeDateLayout.setVisibility(View.GONE);
		} else {
			View firstView = view.getChildAt(0);
			if (firstView == null) {
				incomeDateLayout.setVisibility(View.GONE);
			} else {
				// The header hides only when the first row is at the very top with zero scroll
				// offset; any offset shows it.
				if (firstVisibleItem == 0 && (-firstView.getTop()) == 0) {
					//浮层隐藏
					LogUtil.d("TAG","float hide");
					incomeDateLayout.setVisibility(View.GONE);
					isFloatLayoutShow = false;
				} else {
					incomeDateLayout.setVisibility(View.VISIBLE);
					LogUtil.d("TAG","incomeDateLayout setVisibility VISIBLE ");
				}

				// For months A, A, B with the first visible row the last A: if that row's bottom
				// is 25 and the header is 40 high, the header moves to top margin -15, so B pushes
				// it up. Otherwise the header returns to margin 0 with the first row's month.
				if (firstVisibleItem + 1 < countSum) {
					RevenueItem firstInfo = (RevenueItem) detailAdapter.getItem(firstVisibleItem);
					RevenueItem secondInfo = (RevenueItem) detailAdapter.getItem(firstVisibleItem + 1);
					boolean isEqual = StringUtils.isEquals(firstInfo.getMonthDate(), secondInfo.getMonthDate());
					int mHeight = getIncomeDateHeight();
					int firstTop = firstView.getBottom();
					LogUtil.d("TAG","firstView.getBottom() ==" + firstTop + "==incomeDateLayout.getHeight()==" + mHeight);
					if (!isEqual && firstTop < mHeight) {
						//把压上来的浮层往上推
						LogUtil.d("TAG", "float push");
						ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(incomeDateLayout.getLayoutParams());
						int originTop = (firstTop) - mHeight;
						LogUtil.d("TAG","margin top ==" + originTop);
						margin.setMargins(0, originTop, 0, 0);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
						incomeDateLayout.setLayoutParams(layoutParams);
						incomeDateText.setText(firstInfo.getMonthDate());
						isFloatLayoutShow = false;
					} else {
						LogUtil.d("TAG", "float should show  ==isFloatLayoutShow==" + isFloatLayoutShow);
						if(!isFloatLayoutShow){
							//普通浮层显示
							ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(incomeDateLayout.getLayoutParams());
							margin.setMargins(0, 0, 0, 0);
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
							incomeDateLayout.setLayoutParams(layoutParams);
							incomeDateText.setText(firstInfo.getMonthDate());
							isFloatLayoutShow = true;
							LogUtil.d("TAG","float show ok");
						}
					}
				} else {
					// Reached for the last row: the header shows that row's month, unless the list
					// holds fewer than two rows.
					RevenueItem item = (RevenueItem) detailAdapter.getItem(firstVisibleItem);
					if (item == null || countSum <= 1) {
						//无或者 只有一条明细数据
						incomeDateLayout.setVisibility(View.GONE);
						return;
					}
					incomeDateLayout.setVisibility(View.VISIBLE);
					incomeDateText.setText(item.getMonthDate());
				}
			}
		}
	}

	/**
	 * Reads the height again whenever the cached value is 0 or less, for example while the header
	 * was still unmeasured.
	 */
	private int getIncomeDateHeight() {
		if (incomeDateHeight <= 0) {
			incomeDateHeight = incomeDateLayout.getHeight();
		}
		return incomeDateHeight;
	}
}

/*
 * Shows a doctor's monthly bill of health coins: the screen loads one month at a time, page by
 * page, and lets the user step back and forward through months. The first load or a month step
 * resets paging and calls requestNextPage. That method asks the API for 20 items of the month in
 * displayCalendar and appends them to revenueList behind the adapter. The HTTP callback stores the
 * totals and paging state in fields, then posts SUCCESS, SUCCESS_NO_DATA or FAIL to handler, which
 * writes the header texts, undoes a failed step and decides whether the next-month button can be
 * pressed. Pulling up from the list end loads the next page while hasNextPage is true.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.listener.NoDoubleClickListener;
import com.welnetro.doctor.ui.common.listener.TitleNoDoubleClickListener;
import com.welnetro.doctor.ui.pay.adapter.RevenueAdapter;
import com.welnetro.doctor.ui.pay.bean.RevenueItem;
import com.welnetro.doctor.ui.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述： 
 * 
 * 账单类 
 *  月份 健康币 收入 
 */
public class CheckBillActivity extends BaseActivity {

	/**
	 * Message codes passed from the request callback to handler; the values only need to differ
	 * from each other.
	 */
	private static final int SUCCESS = 101;
	private static final int SUCCESS_NO_DATA = 102;
	private static final int FAIL = 103;
	private TitleView title;
	private TextView currentMonthView;
	private Button nextMonthBtn;
	private Calendar displayCalendar;
	/**
	 * Holds "lastMonthBtn" or "nextMonthBtn" after setDisplayCalendar steps by one month, or is
	 * empty; the FAIL branch reads it to step back and then clears it.
	 */
	private String whatBtn = "";
	private TextView currentMonthRevenueView;
	private TextView realMoneyView;
	private Button lastMonthBtn;
	private PullToRefreshListView ptr;
	private ListView revenueListView;
	private List<RevenueItem> revenueList;
	private RevenueAdapter revenueAdapter;
	/**
	 * Page number sent with each request; starts at 1, is overwritten by the server's currentPage
	 * on success and set back to 1 when the month changes.
	 */
	private int currentPage = 1;
	private int totalPage;
	/**
	 * True only when the last successful response had currentPage below totalPage; it gates both
	 * the pull-up load and the footer labels.
	 */
	private boolean hasNextPage;
	/**
	 * Last direction reported by the pull event listener, read when a refresh fires.
	 */
	private PullToRefreshBase.Mode pullDirection;
	private String currentMonth;
	private String currentMonthRevenue;
	private String realMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
	}
	@Override
	protected int getLayoutID() {
		return R.layout.activity_check_bill;
	}
	@Override
	protected void initView() {
		title = (TitleView) this.findViewById(R.id.title);
		currentMonthView = (TextView) this.findViewById(R.id.currentMonth);
		currentMonthRevenueView = (TextView) this
				.findViewById(R.id.revenue);
		lastMonthBtn = (Button) this.findViewById(R.id.forwardMonth);
		nextMonthBtn = (Button) this.findViewById(R.id.nextMonth);
		ptr = (PullToRefreshListView) this.findViewById(R.id.ptr);
		View listEmpty = this.findViewById(R.id.lyEmpty);
		realMoneyView = (TextView) this.findViewById(R.id.countRealMoney);

		// The displayed month starts as the current month, so there is no later month to go to and
		// the next-month button starts disabled.
		displayCalendar = Calendar.getInstance();
		nextMonthBtn.setClickable(false);
		// 得到ListView对象，setadapter(adapter)
		revenueListView = ptr.getRefreshableView();
		revenueList = new ArrayList<RevenueItem>();
		revenueAdapter = new RevenueAdapter(this, revenueList);
		revenueListView.setAdapter(revenueAdapter);
		revenueListView.setDividerHeight(1);
		revenueListView.setCacheColorHint(0);
		revenueListView.setEmptyView(listEmpty);
		// Only pulling from the list end is enabled, so the refresh listener serves as load-more,
		// not as a reload.
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				pullDirection = direction;
			}
		});

		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh with no further page just ends the refresh animation so the list does
				// not stay in the refreshing state.
				if (pullDirection == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						currentPage++;
						requestNextPage();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}
		});
		title.setOnTitleClickListener(new TitleNoDoubleClickListener() {
			@Override
			protected void onRightNoDoubleClick(int id) {
			}
			@Override
			protected void onLeftNoDoubleClick(int id) {
				CheckBillActivity.this.finish();
			}
		});
		lastMonthBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				showDialog();
				setDisplayCalendar(-1);
				// Changing month starts paging over: page 1 and an empty list shown at once, then
				// a fresh request for the new month.
				currentPage = 1;
				totalPage = 1;
				revenueList.clear();
				revenueAdapter.notifyDataSetChanged();
				requestNextPage();
			}
		});
		nextMonthBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				showDialog();
				setDisplayCalendar(1);
				// Same reset as the back button, stepping one month forward instead.
				currentPage = 1;
				totalPage = 1;
				revenueList.clear();
				revenueAdapter.notifyDataSetChanged();
				requestNextPage();
			}
		});
		// The first load asks for page 1 of the current month.
		requestNextPage();
	}

	private void requestNextPage() {
		String doctorId = UserManager.getInstance().getSaveID();
		String token = UserManager.getInstance().getToken();
		// The month of displayCalendar is sent as yyyy-MM text, so the server filters by year and
		// month only.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String monthDate = sdf.format(displayCalendar.getTime());
		// The 20 passed after currentPage is the page size.
		APIService.getInstance().requestBill(this, doctorId, token, monthDate,
				currentPage, 20, new HttpHandler() {

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// "000" means rows came back; items are appended to revenueList, so
						// earlier pages stay shown above the new ones.
						if (code.equals("000")) {
							currentMonthRevenue = resultJo
									.optString("countAllMoney");
							realMoney = resultJo.optString("countRealMoney");
							totalPage = resultJo.optInt("totalPage");
							int totalCount = resultJo.optInt("totalCount");
							// The server's page number replaces the local one, so a later
							// increment or decrement starts from what the server returned.
							currentPage = resultJo.optInt("currentPage");
							JSONArray jsList = resultJo.optJSONArray("list");
							int size = jsList.length();
							for (int i = 0; i < size; i++) {
								JSONObject js = jsList.optJSONObject(i);
								String groupName = js.optString("groupName");
								String chatType = js.optString("chatType");
								String patientName = js
										.optString("patientName");
								String currencyNum = js
										.optString("currencyNum");
								String modifyDate = js.optString("modifyDate");
								RevenueItem revenueItem = new RevenueItem(
										patientName, currencyNum, modifyDate,
										groupName, chatType);
								revenueList.add(revenueItem);
							}
							revenueAdapter.notifyDataSetChanged();
							// For example currentPage 2 of totalPage 3 leaves hasNextPage true;
							// page 3 of 3, or a totalPage of 0, makes it false.
							if (currentPage < totalPage) {
								hasNextPage = true;
							} else {
								hasNextPage = false;
							}
							Message msg = handler.obtainMessage();
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						} else if (code.equals("001")) {
							Message msg = handler.obtainMessage();
							msg.what = SUCCESS_NO_DATA;
							handler.sendMessage(msg);
						} else {// 失败
							if (code.equals("1001")) { // 如果错误码为“1001”，
								// 提示服务器内部错误
								ToastUtil.showMessage("服务器内部错误");
							} else if (code.equals("100")) { // 如果错误码为“100”，提示需要重新登陆
								ToastUtil.showMessage("需要重新登录");
							} else if (code.equals("2000")) { // 如果错误码为“2000”，提示用户不存在
								ToastUtil.showMessage("用户不存在");
							} else if (code.equals("1002")) { // 如果错误码为“1002”，提示客户端参数错误，或客户端参数错误或不完整
								ToastUtil.showMessage("客户端参数错误，或客户端参数错误或不完整");
							}
							Message msg = handler.obtainMessage();
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError() {
						super.onError();
						Message msg = handler.obtainMessage();
						msg.what = FAIL;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						Message msg = handler.obtainMessage();
						msg.what = FAIL;
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish ends any pull refresh, then relabels the bottom loading layout
						// from hasNextPage.
						if (ptr.isRefreshing()) {
							ptr.onRefreshComplete();
						}
						hideDialog();
						ILoadingLayout loading = ptr.getLoadingLayoutProxy(
								false, true);
						// With no further page the footer shows one fixed text for every state and
						// no spinner, so a pull up only shows that nothing is left.
						if (!hasNextPage) {// no next page data
							String label = "没有数据了哦";
							loading.setPullLabel(label);
							loading.setReleaseLabel(label);
							loading.setLoadingDrawable(null);
							loading.setLastUpdatedLabel("");
							loading.setRefreshingLabel(label);
						} else {
							loading.setPullLabel(getResources().getString(
									R.string.pull_to_refresh_pull_label));
							loading.setRefreshingLabel(getResources()
									.getString(
											R.string.pull_to_refresh_from_bottom_refreshing_label));
							loading.setReleaseLabel(getResources()
									.getString(
											R.string.pull_to_refresh_from_bottom_release_label));
							loading.setLoadingDrawable(getResources()
									.getDrawable(R.drawable.default_ptr_rotate));
						}
					};
					
				});
	}

	@Override
	protected void refreshData() {
		
	}
	
	/**
	 * Receives the codes posted by the request callback, updates the header views, then recomputes
	 * the next-month button from displayCalendar.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Calendar.MONTH is zero-based, so the +1 gives the month as people count it:
				// MONTH 0 is shown as 1月.
				int displayMonth = displayCalendar.get(Calendar.MONTH) + 1;
				currentMonth = displayMonth + "月收入健康币";
				currentMonthView.setText(currentMonth);
				currentMonthRevenueView.setText(currentMonthRevenue);
				realMoneyView.setText(realMoney + "元");
				break;
			case SUCCESS_NO_DATA:
				int displayMonth2 = displayCalendar.get(Calendar.MONTH) + 1;
				currentMonth = displayMonth2 + "月收入健康币";
				currentMonthView.setText(currentMonth);
				currentMonthRevenueView.setText("0");
				realMoneyView.setText("0元");
				break;
			// On failure a page load takes its page back, and a month change is undone: whatBtn
			// records the last step, so the opposite step restores the month shown before the click.
			case FAIL:
				if (currentPage > 1)
					currentPage--;
				else if (whatBtn.equals("lastMonthBtn")) {
					setDisplayCalendar(1);
					requestNextPage();
				} else if (whatBtn.equals("nextMonthBtn")) {
					setDisplayCalendar(-1);
					requestNextPage();
				}
				// Clearing it means that if the request sent by the undo also fails, the month is
				// not stepped again.
				whatBtn = "";
				break;
			}
			// The button state is recomputed after every message. Next month is allowed only while
			// the displayed month is before today's: an earlier year, or the same year with an
			// earlier month. Example: today's month index 5 and displayed 4 gives a clickable red
			// button; displayed 5 gives a grey one that cannot be clicked.
			hideDialog();
			Calendar now = Calendar.getInstance();
			int thisYear = now.get(Calendar.YEAR);
			int displayYear = displayCalendar.get(Calendar.YEAR);
			if (displayYear < thisYear) {
				nextMonthBtn.setClickable(true);
				nextMonthBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_red));
			} else if (displayYear == thisYear) {
				int thisMonth = now.get(Calendar.MONTH);
				int displayMonth3 = displayCalendar.get(Calendar.MONTH);
				if (displayMonth3 < thisMonth) {
					nextMonthBtn.setClickable(true);
					nextMonthBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_red));
				} else {
					nextMonthBtn.setClickable(false);
					nextMonthBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_grey));
				}
			} else {
				nextMonthBtn.setClickable(false);
				nextMonthBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_grey));
			}
		}
	};

	/**
	 * Moves displayCalendar by the given number of months; Calendar.add carries into the year, so
	 * stepping back from January gives December of the year before. Only steps of -1 and 1 set
	 * whatBtn; other values leave it unchanged.
	 */
	private void setDisplayCalendar(int month) {
		displayCalendar.add(Calendar.MONTH, month);
		int displayMonth4 = displayCalendar.get(Calendar.MONTH);
		int displayYear4 = displayCalendar.get(Calendar.YEAR);
		if (month == -1) {
			whatBtn = "lastMonthBtn";
		} else if (month == 1) {
			whatBtn = "nextMonthBtn";
		}
	}
}

/*
 * Shows a paged list of articles for the cancerId and columnId given in the starting intent, and
 * loads further pages from the server as the user pulls up at the bottom. initData reads the
 * extras and wires the receiver, list, pull, refresh and title listeners, and initView then
 * fetches the first page. getArticleList and the refresh listener share pageNo, hasNextPage and
 * the last pull direction. Each response that carries a list replaces (page 1) or extends
 * articleInfos, moves pageNo on, and sets hasNextPage from whether the page came back full.
 * onFinish then ends the refresh, shows the empty or result layout, and sets the bottom labels.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.common.view.TitleView.OnTitleClickListener;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SearchActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.PatienteducationListAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PTeachingLibActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView ptr;
	private ListView developListView;
	private PatienteducationListAdapter patienteducationListAdapter;
	/**
	 * Rows asked for per request; a page shorter than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * Next page to request, counting from 1; it moves on after each response with a list, and a
	 * pull from the start resets it.
	 */
	private int pageNo = 1;
	private boolean hasNextPage = false;
	/**
	 * The adapter is built on this same list, so each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
	private LoadingView ldv;
	private TitleView title;
	private MyRecvive myRecvive;
	/**
	 * Last direction given by the pull-event listener; onRefresh reads it to tell a top pull from
	 * a bottom one.
	 */
	private Mode direction;
	private LinearLayout mPTsreach;
	private String cancerId = "0";
	private String columnId = "0";

	/**
	 * Asks for page pageNo of the current cancerId and columnId; the full-screen loading view
	 * shows only while nothing is listed yet, so later pages keep the rows visible.
	 */
	public void getArticleList() {

		if (articleInfos.size() == 0) {
			ldv.switchToLoading();
		} else {
			ldv.switchTo(R.id.lyResult);
		}
		APIService.getInstance().getArticleList(this, cancerId, columnId, "1", UserManager.getInstance().getSaveID(), "", pageSize, pageNo, new HttpHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				if (ptr.isRefreshing()) {
					ptr.onRefreshComplete();
				}
				if (articleInfos.isEmpty()) {
					ldv.switchTo(R.id.lyEmpty);
				} else {
					ldv.switchTo(R.id.lyResult);
				}
				// getLoadingLayoutProxy(false, true) addresses only the end (bottom) loading
				// layout, the one used by PULL_FROM_END.
				ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
				// When paging is over, every bottom label shows the same hint and the spinner
				// drawable is removed, so a further pull shows only the hint.
				if (!hasNextPage) {
					String hintMsg = "没有数据了哦";
					loading.setPullLabel(hintMsg);
					loading.setReleaseLabel(hintMsg);
					loading.setLoadingDrawable(null);
					loading.setLastUpdatedLabel("");
					loading.setRefreshingLabel(hintMsg);
				} else {
					loading.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
					loading.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
					loading.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
					loading.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
				}
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// optJSONArray gives null when "list" is absent or not an array, and that case
				// ends paging.
				JSONArray ja = resultJo.optJSONArray("list");

				if (ja != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<DefaultArticleInfo>>() {
					}.getType();
					// Page 1 replaces the contents, but only once a list has arrived, so the old
					// rows survive a response without one.
					if (pageNo == 1) {
						articleInfos.clear();
					}
					ArrayList<DefaultArticleInfo> subList = gson.fromJson(ja.toString(), type);
					if (!subList.isEmpty()) {
						articleInfos.addAll(subList);
						patienteducationListAdapter.notifyDataSetChanged();
					}
					// With pageSize 10, a page of 10 rows keeps hasNextPage true and pageNo goes
					// from 1 to 2; a page of 7 stops paging. A last page of exactly 10 rows needs
					// one more, empty, request.
					if (subList.size() < pageSize) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
					pageNo++;
				} else {
					hasNextPage = false;
				}

			}

		});
	}

	@Override
	protected void initData() {

		cancerId = getIntent().getStringExtra("cancerId");
		columnId = getIntent().getStringExtra("columnId");
		// getStringExtra gives null for a missing extra, and TextUtils.isEmpty treats null and ""
		// alike, so a missing id sends the user to the selection screen.
		if (TextUtils.isEmpty(cancerId) || TextUtils.isEmpty(columnId)) {
			Intent intent = new Intent(this, SelectArticleActivity.class);
			startActivity(intent);
			finish();
		}

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("con.tumour.doctor.article");
		myRecvive = new MyRecvive();
		SystemVersionUtils.registerAppReceiver(this, myRecvive, intentfilter);
		ViewAttacher.attach(this);
		mPTsreach.setOnClickListener(this);
		developListView = ptr.getRefreshableView();
		// Only pulls from the end are enabled, so the PULL_FROM_START branch in onRefresh is
		// reached only if the mode changes.
		ptr.setMode(Mode.PULL_FROM_END);
		developListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		developListView.setDivider(null);
		developListView.setDividerHeight(0);
		patienteducationListAdapter = new PatienteducationListAdapter(this, articleInfos, false);
		developListView.setAdapter(patienteducationListAdapter);
		developListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading through the parent's adapter keeps the position aligned with any header
				// rows the list view adds in front of the adapter's rows.
				ArticleInfo article = (ArticleInfo) parent.getAdapter().getItem(position);
				if (article != null) {
					Intent intent = new Intent(PTeachingLibActivity.this, ArticleActivity.class);
					intent.putExtra(ArticleActivity.ARTICLE_ID, article.getArticleId());
					startActivityForResult(intent, 0);
				}
			}
		});

		ptr.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				PTeachingLibActivity.this.direction = direction;
			}
		});
		ptr.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A top pull restarts at page 1. A bottom pull loads the next page only while one
				// is expected; otherwise it just closes the refresh indicator so it does not keep
				// spinning.
				if (direction == Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					getArticleList();
				} else if (direction == Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getArticleList();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}
		});

		title.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				if (index == 0) {

					Intent intent = new Intent(PTeachingLibActivity.this, SelectArticleActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_develop_teach_lib;
	}

	@Override
	protected void initView() {
		// pageNo starts at 1 and articleInfos is empty, so this first call shows the full loading
		// view.
		getArticleList();
	}

	@Override
	protected void refreshData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mPTsreach:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	public class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The article is appended at the end, with no check for one already listed.
			if (intent.getAction().equals("con.tumour.doctor.article")) {
				ArticleInfo articleInfo = intent.getExtras().getParcelable("article");
				articleInfos.add(articleInfo);
				patienteducationListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myRecvive);
	}
}

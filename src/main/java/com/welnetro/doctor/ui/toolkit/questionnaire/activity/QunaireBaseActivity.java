/*
 * Keeps one growing list of QuestionnaireInfo, shared with a QunaireAdapter and filled page by
 * page. refreshData loads page 1, which replaces the list, and the scroll listener loads the next
 * page once the last row is visible. pageNum, hasNextPage and isLoading link the two: a page is
 * requested only once, and paging stops after a short page. Subclasses supply the request, the
 * click action and whether rows show a state.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.adapter.QunaireAdapter;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页的问卷列表页：布局里有 title、qunaire_list、qunaire_empty；每页 PAGE_SIZE 条，
 * 滑到底再取下一页。子类给出请求和点击。
 * 服务端返回的 "list" 每项读 surveyId、surveyName、replyId、surveyStatus。
 */
public abstract class QunaireBaseActivity extends BaseActivity {

	protected static final int PAGE_SIZE = 20;

	protected TitleViewBlue title;
	private ListView qunaireList;
	private QunaireAdapter adapter;
	/**
	 * The adapter holds this same list object, so the list must be cleared and filled in place,
	 * never replaced.
	 */
	private List<QuestionnaireInfo> infos = new ArrayList<QuestionnaireInfo>();
	private int pageNum = 1;
	private boolean hasNextPage = true;
	private boolean isLoading;

	/** 取第 pageNum 页 */
	protected abstract void requestPage(int pageNum, int pageSize, HttpHandler handler);

	protected abstract void onQunaireClick(QuestionnaireInfo info);

	/** 行里是否显示填写状态 */
	protected abstract boolean showState();

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		qunaireList = (ListView) findViewById(R.id.qunaire_list);
		qunaireList.setEmptyView(findViewById(R.id.qunaire_empty));
		// showState() is called during initView, so a subclass must be able to answer it then.
		adapter = new QunaireAdapter(this, infos, showState());
		qunaireList.setAdapter(adapter);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int viewId) {
				finish();
			}

			@Override
			public void onRightClick(int viewId) {
			}
		});
		qunaireList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onQunaireClick(adapter.getItem(position));
			}
		});
		qunaireList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen; isLoading stops repeated scroll callbacks
				// from requesting the same page twice. Example: with 20 rows and 8 visible from
				// row 12, 12+8 >= 20, so page pageNum+1 loads if hasNextPage is true.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& hasNextPage && !isLoading) {
					loadPage(pageNum + 1);
				}
			}
		});
	}

	@Override
	protected void refreshData() {
		loadPage(1);
	}

	private void loadPage(final int page) {
		if (!checkNetWork()) {
			return;
		}
		isLoading = true;
		if (page == 1) {
			// Only the first page shows the blocking dialog; later pages load without it.
			showDialog();
		}
		requestPage(page, PAGE_SIZE, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				hideDialog();
				isLoading = false;
				if (page == 1) {
					// Page 1 clears the old rows only when its reply arrives, so they stay on
					// screen until then.
					infos.clear();
				}
				JSONArray list = "000".equals(code) && resultJo != null ? resultJo.optJSONArray("list") : null;
				int len = list == null ? 0 : list.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = list.optJSONObject(i);
					// Entries without a surveyId are skipped but still count toward len.
					if (jo == null || jo.optString("surveyId").length() == 0) {
						continue;
					}
					QuestionnaireInfo info = new QuestionnaireInfo();
					info.setSurveyId(jo.optString("surveyId"));
					info.setSurveyName(jo.optString("surveyName"));
					info.setReplyId(jo.optString("replyId"));
					info.setSurveyStatus(jo.optString("surveyStatus"));
					infos.add(info);
				}
				// pageNum advances only in onEnd; after a failure or error it stays the same, so
				// the next scroll to the end requests the same page again.
				pageNum = page;
				// "001" 等非 000 的回复当作没有更多
				hasNextPage = len >= PAGE_SIZE;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				hideDialog();
				isLoading = false;
			}

			@Override
			public void onError() {
				super.onError();
				hideDialog();
				isLoading = false;
			}
		});
	}
}

/*
 * Shows the paged comments of one article and lets a signed-in user post a new one. The article
 * comes from the "article" intent extra, and the first page is requested only when that extra is
 * present. Both pull directions are enabled: a pull from the start reloads page 1, and a pull from
 * the end fetches the next page while hasNextPage is set. Each reply updates the section header
 * with the total count, appends the parsed comments to the list the adapter shares, and moves the
 * page counter on.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ViewAnchor;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.CommentAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.Comment;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener {

	private TitleView title;
	private Button btnComment;
	private EditText edtComment;
	private PullToRefreshListView ptr;
	@ViewAnchor.Skip
	private ListView lv;
	private LoadingView ldv;
	private CommentAdapter commentAdapter;

	private List<Comment> list = new ArrayList<Comment>();
	private int pageSize =10;
	private int pageNo = 1;
	/**
	 * Set from the size of the last parsed page against pageSize; a missing or empty array clears
	 * it.
	 */
	private boolean hasNextPage = false;

	/**
	 * The direction of the latest pull, read by onRefresh to choose between a reload and a
	 * load-more.
	 */
	private PullToRefreshBase.Mode direction;
	private ArticleInfo article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewAttacher.attach(this);
		// Without the extra, no comment list is requested and article stays null.
		if(getIntent().hasExtra("article")){
			article = (ArticleInfo) getIntent().getParcelableExtra("article");
			loadCommentList();
		}
		btnComment.setOnClickListener(this);
		
		lv = ptr.getRefreshableView();
		
		// BOTH lets the user pull from the top to reload and from the bottom to load more.
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setSelector(R.color.black);
		lv.setDivider(null);
		lv.setDividerHeight(0);

		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				CommentActivity.this.direction = direction;
			}
		});
		// 下拉刷新
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts paging: page 1 replaces the list once a non-empty reply arrives.
				if (CommentActivity.this.direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					loadCommentList();
				} else if (CommentActivity.this.direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					// More comments are fetched only while the last page was full; otherwise the
					// pull is simply ended.
					if (hasNextPage) {
						loadCommentList();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}

		});
		
		// The adapter shares the list field, so adds and clears take effect on the next
		// notifyDataSetChanged.
		commentAdapter = new CommentAdapter(this, list,"全部评论");
		lv.setAdapter(commentAdapter);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int id) {
				
			}
			
			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});
	}

	private void loadCommentList() {
		// The loading view is shown only while nothing has been loaded yet; later loads keep the
		// existing comments visible.
		if(list.size() == 0){
			ldv.switchToLoading();
		}else {
			ldv.switchToContent();
		}
		APIService.getInstance().getCommontList(this, article.getArticleId(), false, pageSize, pageNo, new HttpHandler(){

			@Override
			public void onError() {
				super.onError();
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (ptr.isRefreshing()) {
					ptr.onRefreshComplete();
				}
				ldv.switchToContent();
				ILoadingLayout endLabels = ptr.getLoadingLayoutProxy(false, true);
				// With no further page, the footer labels and icon are blanked so pulling from the
				// end shows nothing.
				if (!hasNextPage) {
					endLabels.setPullLabel("");
					endLabels.setLoadingDrawable(null);
					endLabels.setLastUpdatedLabel("");
					endLabels.setRefreshingLabel("");
					endLabels.setReleaseLabel("");
				} else {
					String pullLabel = getResources().getString(
							R.string.pull_to_refresh_pull_label);
					Drawable drawable = getResources().getDrawable(
							R.drawable.default_ptr_rotate);
					endLabels.setPullLabel(pullLabel);
					endLabels.setLoadingDrawable(drawable);
					endLabels.setRefreshingLabel(getResources().getString(
							R.string.pull_to_refresh_from_bottom_refreshing_label));
				}
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// A missing "count" reads as 0. For example, a count of 25 makes the header read
				// "全部评论(25)".
				int totalCount = resultJo.optInt("count");
				commentAdapter.setSection("全部评论("+totalCount+")");
				JSONArray ja = resultJo.optJSONArray("list");
				// A null or empty array leaves the list untouched, even on page 1, and ends
				// paging.
				if (ja != null && ja.length() > 0) {
					// The first page replaces the current comments instead of adding to them.
					if (pageNo == 1) {
						list.clear();
					}
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Comment>>() {
					}.getType();
					try {
						ArrayList<Comment> msgs = gson.fromJson(ja.toString(),
								listType);
						if (!msgs.isEmpty()) {
							list.addAll(msgs);
						}
						// For example, 4 comments against a pageSize of 10 ends paging, while 10
						// comments keeps it open.
						if (msgs.size() < pageSize) {
							hasNextPage = false;
						} else {
							hasNextPage = true;
						}
						pageNo++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					hasNextPage = false;
				}
				// Redraws in every case, so the updated section header appears even when no rows
				// were added.
				commentAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	private void addComment(){
		String content = edtComment.getText().toString();
		// Empty input sends nothing and gives no feedback.
		if(!TextUtils.isEmpty(content)){
			APIService.getInstance().addComment(this, article.getArticleId(), content, new HttpHandler(){
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// A duration of 0 is Toast.LENGTH_SHORT. The comment list is not reloaded
					// here, so the new comment appears only after a refresh.
					Toast.makeText(CommentActivity.this, "评论成功", 0).show();
					edtComment.setText("");
				}

				@Override
				public void onError() {
					super.onError();
					Toast.makeText(CommentActivity.this, "评论失败", 0).show();
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					Toast.makeText(CommentActivity.this, "评论失败", 0).show();
				}
				
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnComment:
			// Guests are sent to the login screen instead of posting.
			if (UserManager.getInstance().isLogined()) {
				addComment();
			} else {
				UserManager.getInstance().gotoLoginActivity(this);
			}
			break;

		default:
			break;
		}
	}
}

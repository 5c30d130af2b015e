package com.welnetro.doctor.ui.toolkit.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.CollectionArticleInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.PatienteducationListAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CollectionArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCollectionArticle extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView ptr;
	private TitleView title;
	
	private Button sendBtn;
	
	private PatienteducationListAdapter patienteducationListAdapter;
	private ListView developListView;
	private PullToRefreshBase.Mode direction;
    private int pageSize = 10;
    private int pageNo = 1;
    private boolean hasNextPage = false;
    
    /**
     * 数据源列表
     */
    private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
    
    private ArticleInfo articleInfo;
    
    /**
     * Message 1 hides the dialog and redraws the list after the data source has been refilled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideDialog();
                	patienteducationListAdapter.notifyDataSetChanged();
                    break;
            }
        }

	};

    public void getArticleList() {
        // The progress dialog shows only when no next page is expected, which covers the first
        // load; paging loads rely on the pull footer instead.
        if (!hasNextPage) {
            showDialog();
        }
        APIService.getInstance().getFavoriteArticleList(this, "", new HttpHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideDialog();
                        if (ptr.isRefreshing()) {
                            ptr.onRefreshComplete();
                        }
                        // Footer labels are reset after every request so they match hasNextPage: a
                        // fixed end-of-data text when nothing remains, the normal pull texts
                        // otherwise.
                        ILoadingLayout endLabels = ptr.getLoadingLayoutProxy(false, true);
                        if (!hasNextPage) {
                            String label = "没有数据了哦";
                            endLabels.setPullLabel(label);
                            endLabels.setReleaseLabel(label);
                            endLabels.setLoadingDrawable(null);
                            endLabels.setLastUpdatedLabel("");
                            endLabels.setRefreshingLabel(label);
                        } else {
                            String pullLabel = getResources().getString(
                                    R.string.pull_to_refresh_pull_label);
                            String refreshingLabel = getResources().getString(
                                    R.string.pull_to_refresh_from_bottom_refreshing_label);
                            String releaseLabel = getResources().getString(
                                    R.string.pull_to_refresh_from_bottom_release_label);
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.default_ptr_rotate);
                            endLabels.setPullLabel(pullLabel);
                            endLabels.setRefreshingLabel(refreshingLabel);
                            endLabels.setReleaseLabel(releaseLabel);
                            endLabels.setLoadingDrawable(drawable);
                        }
                    }

                    @Override
                    public void onEnd(String code, String message,
                            JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        if ("000".equals(code)) {
                        	JSONArray ja = resultJo.optJSONArray("articleList");
                        	if (ja != null) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<CollectionArticleInfo>>() {
                            }.getType();
                           
                            // Only a fresh load from page 1 drops earlier rows; later pages append
                            // to what is shown.
                            if (pageNo == 1) {
                            	articleInfos.clear();
                            	patienteducationListAdapter.notifyDataSetChanged();
                            	
                            }
                            ArrayList<CollectionArticleInfo> msgs = gson.fromJson(ja.toString(),
                                    listType);
                            for (CollectionArticleInfo info : msgs) {
                                info.setUserId(UserManager.getInstance().getSaveID());
                            }
                            if (!msgs.isEmpty()) {
                            	// These rows are appended, then getDataFromDB clears the list and
                            	// refills it from the database, so what the user finally sees is
                            	// the stored collection, not this page.
                            	articleInfos.addAll(msgs);
                            	CollectionArticleInfoSqlManager.batchInsertArticleInfo(msgs);
                            	getDataFromDB();
                            }
                            // A page shorter than pageSize means the server has nothing more; a
                            // full page of 10 assumes another page may follow, so an exact
                            // multiple costs one extra empty request.
                            if (msgs.size() < pageSize) {
                                hasNextPage = false;
                            } else {
                                hasNextPage = true;
                            }
                            pageNo++;
                        	}else {
                        		// A missing "list" array is taken as the end of the data, so
                        		// pulling from the bottom stops requesting.
                        		hasNextPage = false;
							}
                        } else if ("001".equals(code)) {

                        }
                    }

                });
    }
	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		sendBtn.setOnClickListener(this);
		// The open chat that this screen was started from sends the chosen article.
		chatting = ChattingActivity.getInstance();
		developListView = ptr.getRefreshableView();
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		developListView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		developListView.setDivider(null);
		developListView.setDividerHeight(0);
		patienteducationListAdapter = new PatienteducationListAdapter(this,articleInfos,true);
		developListView.setAdapter(patienteducationListAdapter);
		developListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				patienteducationListAdapter.setItemPosition(position);
				// The list view counts the pull-to-refresh header as row 0, so the adapter index
				// is one less than the clicked position.
				articleInfo = (ArticleInfo) patienteducationListAdapter.getItem(position-1);
			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				ChooseCollectionArticle.this.direction = direction;
			}
		});
		// 下拉刷新
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top restarts at page 1 and assumes more pages until the reply
				// says otherwise.
				if(ChooseCollectionArticle.this.direction == PullToRefreshBase.Mode.PULL_FROM_START){
					hasNextPage = true;
					pageNo = 1;
					getArticleList();
				}else if (ChooseCollectionArticle.this.direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getArticleList();
					}else {
						ptr.onRefreshComplete();
					}
				}
			}
			
		});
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
	/**
	 * Replaces the shown rows with everything stored for the current user; the adapter is notified
	 * through the handler only when that set is non-empty, so an empty result leaves the old view
	 * until another notify.
	 */
	public void getDataFromDB() {
		articleInfos.clear();
		List<CollectionArticleInfo> articleInfos1 = CollectionArticleInfoSqlManager.getArticleInfos(UserManager
                .getInstance().getSaveID());
        if (articleInfos1 != null && !articleInfos1.isEmpty()) {
        	articleInfos.addAll(articleInfos1);
            Message msgs = handler.obtainMessage();
            msgs.what = 1;
            handler.sendMessage(msgs);
        }
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_choose_collection_artical;
	}

	@Override
	protected void refreshData() {
		
	}

	@Override
	protected void initView() {
		// Stored rows are shown first so the list is filled before the network reply arrives.
		getDataFromDB();
		getArticleList();
	}
	
	// 解析文章消息，返回json格式
	public String beanToJSONString(ArticleInfo articleInfo) {
		String jsonresult = "";
		if (null == articleInfo) {
			return jsonresult;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("typeNum", articleInfo.getType());
			jsonObj.put("articleId", articleInfo.getArticleId());
			jsonObj.put("title", articleInfo.getTitle());
			jsonObj.put("summary", articleInfo.getSummary());
			jsonObj.put("type", "PatientEducationLink");
			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
	private ChattingActivity chatting;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			// Sending needs a row chosen by a click first; otherwise the user is asked to select
			// one.
			if (null != articleInfo) {
				String str = beanToJSONString(articleInfo);
				chatting.handleSendTextMessage(str,
						50,
						"50^");
				finish();
			} else {
				ToastUtil.showMessage("请先选中!");
			}
			break;

		default:
			break;
		}
	}
}

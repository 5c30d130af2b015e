/*
 * Shows a paged, pull-to-refresh list of articles whose data source is picked by flag. Flag 3
 * loads a column filtered by diagnosis and cancer ids, 5 loads favorites, 6 loads a keyword
 * search, and 4 skips loading here so a caller can use the String overload of getArticleList. Both
 * request paths feed the shared diagnosisHandler. It parses the articleList JSON, replaces the
 * rows on page 1 and appends them on later pages, advances pageNo, and sets hasNextPage from
 * whether a full page came back. A top pull reloads page 1; a bottom pull fetches more only while
 * hasNextPage holds. With fromWhere 12, taps mark a row for returnArticle instead of opening it.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseFragmentBottom;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticalActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.ArticleListsAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListFargment extends BaseFragmentBottom {
    private static final String ARTICLE_LIST = "articlelist";
    private PullToRefreshListView ptr;
    private ListView mArticleListView;
    private ArticleListsAdapter mArticleListsAdapter;
    private View rootView;

    /**
     * Selects the branch in getDataFromSer. getArticleList overwrites it from libraryId, or sets
     * it to 6 when a keyword is given.
     */
    private int flag;
    private int fromWhere;// 是否为重点关注过来的

    /**
     * These two fields and keyword hold the last query, so a pull-to-refresh through
     * getDataFromSer repeats it.
     */
    private int cancerTypeGlobal;
    private int diagnosisIdGlobal;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private int pageSize = 10;
    /**
     * pageNo is 1-based. It is sent with each request and advanced only after a response
     * containing an article array, or reset by a top pull or setPageNo.
     */
    private int pageNo = 1;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * When false, a bottom pull just ends the refresh and the footer shows the end-of-data text.
     */
    private boolean hasNextPage = false;

    private LoadingView ldv;
    /**
     * The last pull direction, recorded by the pull event listener and read in onRefresh to choose
     * between reload and load-more.
     */
    private PullToRefreshBase.Mode direction;
    private FrameLayout lyEmpty;
    // 自定义空值标签
    private String emptyText = "暂无内容";
    private TextView emptyTextView;

    /**
     * If the adapter already exists, the icon flag is applied now; otherwise initView applies it
     * when it builds the adapter.
     */
    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
        if (fromWhere == 12) {
            if (mArticleListsAdapter != null) {
                mArticleListsAdapter.setDisplayIcon(true);
            }
        }
    }

    /**
     * If the view is not built yet, the text is only stored, and onCreateView applies it later.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so list state survives the fragment
        // being re-attached.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        /*
         * 必须写，删除自己的父控件 ,否则会提示需要先删除parent
		 */
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // These lookups run on every onCreateView, so the fields always point at the cached
        // rootView's children.
        ldv = (LoadingView) rootView.findViewById(R.id.ldv);
        lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
        emptyTextView = (TextView) rootView.findViewById(R.id.emptyTextView);
        emptyTextView.setText(emptyText);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is issued before initView, so ptr can still be null at this point; the flag
        // 4 branch checks for that.
        getDataFromSer();
        initView();
    }

    private void getDataFromSer() {
        // Only ends a pending pull, so the spinner does not hang while the list is filled by the
        // String overload.
        if (this.flag == 4) {// 重点关注，不在此处加载
            if (ptr != null) {
                ptr.onRefreshComplete();
            }
        } else if (this.flag == 3) {// 字典模块，加载对应栏的文章列表
            // A null keyword keeps flag at 3. Note that the stored diagnosis id is passed as the
            // columnId argument.
            getArticleList(3, diagnosisIdGlobal, cancerTypeGlobal, null);
        } else if (this.flag == 5) {// 我的收藏
            // TextUtils.isEmpty("") is true, so flag stays 5 rather than switching to search.
            getArticleList(5, 0, 0, "");
        } else if (this.flag == 6) {// 搜索结果
            // Library 0 with a non-empty keyword sends a search, and getArticleList sets flag back
            // to 6.
            getArticleList(0, 0, 0, keyword);
        }
    }

    private String keyword;

    /**
     * Records the query before sending it. For example, getArticleList(3, 12, 7, null) leaves flag
     * 3, diagnosisIdGlobal 12 and cancerTypeGlobal 7, so a later refresh repeats that column.
     */
    public void getArticleList(int libraryId, int columnId, int cancerId, String keyWord) {
        cancerTypeGlobal = cancerId;
        diagnosisIdGlobal = columnId;
        flag = libraryId;
        keyword = keyWord;
        if (!TextUtils.isEmpty(keyWord)) {
            flag = 6;// 如果搜索词不为空则为搜索列表
        }
        // A first-page request sets hasNextPage optimistically; the response then sets the real
        // value.
        if (pageNo == 1) {
            hasNextPage = true;
        }
        // The request uses the current pageNo. Only the handler advances it, so a failed request
        // leaves the page number unchanged.
        APIService.getInstance().getTGArticleList(
                getActivity(), pageSize, pageNo,
                libraryId, columnId, cancerId,
                keyWord, diagnosisHandler);
    }

    private void initView() {
        ptr = (PullToRefreshListView) rootView.findViewById(R.id.ptr);
        mArticleListView = ptr.getRefreshableView();
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter shares the articleInfos list, so the handler's clear and addAll calls plus
        // notifyDataSetChanged update the rows directly.
        mArticleListsAdapter = new ArticleListsAdapter(getActivity(), articleInfos, false);
        tips = (TextView) rootView.findViewById(R.id.tips);
        if (fromWhere == 12) {
            mArticleListsAdapter.setDisplayIcon(true);
        }
        mArticleListView.setAdapter(mArticleListsAdapter);
        mArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (fromWhere == 12) {//重点关注若点击不回列表，点击效果为变色
                    // The click position includes the pull-to-refresh list's header row.
                    // Subtracting one gives the articleInfos index that returnArticle later reads.
                    mArticleListsAdapter
                            .setSelectedPosition(position - 1);
                } else {
                    ArticleInfo article = (ArticleInfo) parent
                            .getAdapter().getItem(position);
                    String article_id = article.getId();
                    Intent intent;
                    // typeNum 2 opens the video player with the id as a separate extra. Any other
                    // value opens the article screen.
                    if (article.getTypeNum() == 2) {
                        intent = new Intent(getActivity(),
                                VideoPlayActivity.class);
                        intent.putExtra("article_id", article_id);
                        intent.putExtra("article", article);
                    } else {
                        intent = new Intent(getActivity(),
                                ArticalActivity.class);
                        intent.putExtra("article", article);
                    }
                    startActivity(intent);
                }

            }
        });
        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                ArticleListFargment.this.direction = direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A top pull always restarts from page 1 and repeats the last query.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    hasNextPage = true;
                    pageNo = 1;
                    getDataFromSer();
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // A bottom pull fetches pageNo only when more pages are expected; otherwise it
                    // just stops the spinner.
                    if (hasNextPage) {
                        getDataFromSer();
                    } else {
                        ptr.onRefreshComplete();
                    }
                }

            }
        });
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.article_list_fragment, container,
                false);
        return view;
    }

    private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();

    /**
     * Both getArticleList overloads use this same handler, so their results share one list and one
     * paging state.
     */
    HttpHandler diagnosisHandler = new HttpHandler() {

        @Override
        public void onEnd(String code, String message, JSONObject resultJo) {
            super.onEnd(code, message, resultJo);
            // "000" means success. A response without an articleList array then ends paging
            // without advancing pageNo.
            if ("000".equals(code)) {
                JSONArray dateList = resultJo.optJSONArray("articleList");
                if (dateList != null) {

                    ArrayList<ArticleInfo> subList = new ArrayList<ArticleInfo>();
                    // optString and optInt give defaults for missing fields. getJSONObject throws
                    // for a non-object entry, which is skipped through the catch.
                    for (int i = 0, size = dateList.length(); i < size; i++) {
                        try {
                            JSONObject object = dateList.getJSONObject(i);
                            String id = object.optString("articleId");
                            String title = object.optString("title");
                            int viewCount = object.optInt("viewCount");
                            String image = object
                                    .optString("previewImg");
                            String modifyDate = object.optString("modifyDate");
                            String summary = object.optString("summary");
                            int favorite = object.optInt("favorite");
                            int typeNum = object.optInt("typeNum");
                            String shareUrl = object.optString("shareUrl");
                            String articlePath = object.optString("articlePath");
                            ArticleInfo articleInfo = new ArticleInfo();
                            articleInfo.setFavorite(favorite);
                            articleInfo.setTypeNum(typeNum);
                            articleInfo.setId(id);
                            articleInfo.setPublishedTime(modifyDate);
                            articleInfo.setReadCount(viewCount);
                            articleInfo.setSummary(summary);
                            articleInfo.setIcon(image);
                            articleInfo.setTitle(title);
                            articleInfo.setShareUrl(shareUrl);
                            articleInfo.setArticlePath(articlePath);
                            subList.add(articleInfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On page 1 the old rows are cleared before appending, so a refresh replaces
                    // the list instead of adding to it.
                    if (pageNo == 1) {
                        articleInfos.clear();
                        mArticleListsAdapter.notifyDataSetChanged();
                    }
                    if (!subList.isEmpty()) {
                        articleInfos.addAll(subList);
                        mArticleListsAdapter.notifyDataSetChanged();
                    }

                    // With pageSize 10, a page of 7 articles ends paging, while a page of exactly
                    // 10 keeps it open even if the next page turns out empty.
                    if (subList.size() < pageSize) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                    }

                    pageNo++;
                } else {
                    hasNextPage = false;
                }
            } else if ("001".equals(code)) {
                if (pageNo == 1) {// 当为第一页无数据的时候，将数据清空界面刷新成空界面
                    articleInfos.clear();
                    mArticleListsAdapter.notifyDataSetChanged();
                    hasNextPage = false;
                }
            } else if ("1001".equals(code)) {// 服务器异常
                ToastUtil.showMessage("服务器1001");
            }
        }

        @Override
        public void onError() {
            super.onError();
            // Only the loading view is switched back; the rows, pageNo and hasNextPage are left as
            // they were.
            ldv.switchToContent();
        }

        @Override
        public void onFailure(String code, String message) {
            super.onFailure(code, message);
            ldv.switchToContent();
            if (pageNo == 1) {// 当为第一页无数据的时候，将数据清空界面刷新成空界面
                articleInfos.clear();
                mArticleListsAdapter.notifyDataSetChanged();
                hasNextPage = false;
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after each request, whatever the outcome, to stop a pending pull and show
            // either the list or the empty layout.
            if (ptr.isRefreshing()) {
                ptr.onRefreshComplete();
            }
            if (!articleInfos.isEmpty()) {
                ldv.switchTo(R.id.ptr);
            } else {
                ldv.switchTo(R.id.lyEmpty);
            }
            // The tips view is shown only for an empty favorites list.
            if (flag == 5 && articleInfos.isEmpty()) {
                tips.setVisibility(View.VISIBLE);
            }
            // The (false, true) arguments select only the bottom loading layout, so the top pull
            // labels stay unchanged.
            ILoadingLayout loading = ptr
                    .getLoadingLayoutProxy(false, true);
            if (!hasNextPage) {// 底部没有数据显示的处理
                // With no further pages, every footer label shows the same text, and the loading
                // drawable and last-updated label are cleared.
                String s = "没有数据了哦";
                loading.setPullLabel(s);
                loading.setReleaseLabel(s);
                loading.setLoadingDrawable(null);
                loading.setLastUpdatedLabel("");
                loading.setRefreshingLabel(s);
            } else if (isAdded()) {
                loading.setPullLabel(getResources().getString(
                        R.string.pull_to_refresh_pull_label));
                loading.setRefreshingLabel(getResources().getString(
                        R.string.pull_to_refresh_from_bottom_refreshing_label));
                loading.setReleaseLabel(getResources().getString(
                        R.string.pull_to_refresh_from_bottom_release_label));
                loading.setLoadingDrawable(getResources().getDrawable(
                        R.drawable.default_ptr_rotate));
            }
        }
    };
    private TextView tips;

    /**
     * Sends through a separate API call and does not update flag, keyword or the stored ids, so a
     * pull refresh falls back to getDataFromSer. The loading view appears only while hasNextPage
     * is false, as it is before any page has loaded. String.valueOf turns a null argument into
     * "null".
     */
    public void getArticleList(String columnId, String cancerType) {
        if (NetWorkUtils.checkNetWork(true) || !isVisible()) {// 如果屏幕可见则显示网络不可用，隐藏显示不能有网络提示
            if (ldv != null && !hasNextPage) {
                ldv.switchToLoading();
            }
            APIService.getInstance().getArticleList(getActivity(),
                    String.valueOf(cancerType),
                    String.valueOf(columnId),
                    "1",
                    UserManager.getInstance().getSaveID(), "",
                    pageSize, pageNo, diagnosisHandler);
        }
    }

    /**
     * Replaces the list's layout params with full-size FrameLayout params and a top margin of the
     * given pixels. It needs initView to have run, because mArticleListView is set there.
     */
    public void setMarginTop(int page) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        layoutParam.setMargins(0, page, 0, 0);
        mArticleListView.setLayoutParams(layoutParam);
        mArticleListView.invalidate();
    }

    /**
     * Returns null when the list is empty or nothing is selected. Otherwise it returns the row
     * chosen through the fromWhere 12 tap path.
     */
    public ArticleInfo returnArticle() {
        if (articleInfos.isEmpty() || mArticleListsAdapter.getSelectedPosition() < 0)
            return null;
        return articleInfos.get(mArticleListsAdapter
                .getSelectedPosition());
    }
}

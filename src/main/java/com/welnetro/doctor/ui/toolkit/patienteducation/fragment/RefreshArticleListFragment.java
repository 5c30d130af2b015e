/*
 * Loads a paged list of patient-education articles into a list that supports pulling down to
 * reload and pulling up for the next page. onCreate runs initRequestParams so subclasses can fill
 * the shared request fields, and onCreateView then wires the list and requests page 1. Every
 * request goes through getArticleList, and the isLoading flag keeps it to one at a time.
 * requestHandler parses the reply, posts the items to handler and updates pageNo and hasNextPage,
 * and its onFinish clears isLoading and collapses the refresh views. Subclasses choose the list
 * setup, the request parameters and what to keep from the first page.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象的刷新(下拉和上拉两种)
 */

public abstract class RefreshArticleListFragment extends ArticleListFragment {

    /**
     * Items requested per page; a reply with fewer items than this means there is no further page.
     */
    protected static final int PAGER_SIZE = 20;
    protected String columnId;
    protected int libraryId;
    /**
     * 1-based number of the page the next request asks for; it advances only after a success reply
     * that carries an article list.
     */
    protected int pageNo = 1;
    protected String cancerId;
    protected String keyWord;
    protected PullRefreshMoreListView ptr;
    /**
     * Whether pulling up may load another page; getArticleList also uses it to decide whether to
     * show the loading dialog.
     */
    protected boolean hasNextPage;
    /**
     * Set while a request is in flight so a second pull or search does not start a parallel
     * request; cleared in onFinish.
     */
    protected boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Runs in onCreate, before the view exists, so the fields used by getArticleList are set
     * before onCreateView sends the first request.
     */
    protected void initData(){
        isLoading = false;
        initRequestParams();
    }

    abstract protected void initRequestParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_article_list, container, false);
        ptr = (PullRefreshMoreListView) view.findViewById(R.id.ptr);
        ptr.setHeaderDividersEnabled(false);
        ptr.setFooterDividersEnabled(false);
        ptr.removeFooterLine();
        lyEmpty = (FrameLayout) view.findViewById(R.id.lyEmpty);
        emptyView = (TextView) view.findViewById(R.id.emptyTextView);
        // The base class works with articleListView, so it is pointed at the pull-to-refresh list.
        articleListView = ptr;
        // Detaches the inflated view if it already has a parent, so subclasses can add it to their
        // own container.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        configListView();
        configRefreshView();
        getArticleListWhenCreateView();
        return view;
    }

    protected void getArticleListWhenCreateView() {
        pageNo = 1;
        getArticleList();
    }

    protected void configRefreshView() {
        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network no request is sent and onFinish never runs, so the pull header
                // is collapsed here instead.
                if (NetWorkUtils.checkNetWork(true)) {//检查网络
                    // hasNextPage is set to true first so getArticleList skips the loading dialog
                    // for a pull-down refresh.
                    hasNextPage = true;
                    pageNo = 1;
                    getArticleList();//下拉刷新
                } else {
                    hideRefreshView();//先收起来
                }
            }
        });

        ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {//上拉刷新
                // When the last reply was short, the footer is told there is nothing more, and no
                // request is sent.
                if (hasNextPage) {
                    getArticleList();
                } else {
                    ptr.onPageNextComplete(false);
                }
            }
        });
    }

    public void getArticleList() {
        // A request already in flight or a missing network returns early, and the refresh views
        // are collapsed so the pull gesture does not hang.
        if(isLoading || !NetWorkUtils.checkNetWork(true)){
            hideRefreshView();
            return;
        }
        // The dialog appears only when hasNextPage is false, as on the first load after creation
        // or after SearchArticleFragment.search.
        if (!hasNextPage) {
            showDialog();
        }
        isLoading = true;
        hasNextPage = true;
        APIService.getInstance().getTGArticleList(getActivity(), PAGER_SIZE, pageNo, libraryId, columnId, cancerId, keyWord, requestHandler);
    }

    HttpHandler requestHandler = new HttpHandler() {
        @Override
        public void onEnd(String code, String desc, JSONObject dataJo) {
            super.onEnd(code, desc, dataJo);
            // Code "000" with an articleList array builds one DefaultArticleInfo per entry;
            // missing fields fall back to the opt defaults (empty string or 0), and an entry that
            // is not a JSON object is skipped after its stack trace is printed.
            if ("000".equals(code)) {
                JSONArray array = dataJo.optJSONArray("articleList");
                if (array != null) {
                    List<ArticleInfo> list = new ArrayList<ArticleInfo>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jo = array.getJSONObject(i);
                            String articleId = jo.optString("articleId");
                            String title = jo.optString("title");
                            int viewCount = jo.optInt("viewCount");
                            String previewImg = jo.optString("previewImg");
                            String modifyDate = jo.optString("modifyDate");
                            String summary = jo.optString("summary");
                            int type = jo.optInt("typeNum");
                            String shareUrl = jo.optString("shareUrl");
                            String articleUrl = jo.optString("articlePath");
                            DefaultArticleInfo info = new DefaultArticleInfo();
                            // typeNum is stored as its decimal string, viewCount as the read count
                            // and articlePath as the article URL.
                            info.setType(String.valueOf(type));
                            info.setArticleId(articleId);
                            info.setModifyDate(modifyDate);
                            info.setReadCount(viewCount);
                            info.setSummary(summary);
                            info.setPreviewImg(previewImg);
                            info.setTitle(title);
                            info.setShareUrl(shareUrl);
                            info.setArticleUrl(articleUrl);
                            list.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Page 1 goes out as message 16 and is also passed to saveFirstData; later
                    // pages go out as message 17. Both carry the parsed list.
                    Message msgobj = new Message();
                    if (pageNo == 1) {
                        msgobj.what = 16;
                        saveFirstData(list);
                    } else {
                        msgobj.what = 17;
                    }
                    msgobj.obj = list;
                    handler.sendMessage(msgobj);
                    // For example, 20 items leave hasNextPage true and move pageNo from 1 to 2,
                    // while 7 items set it to false, so the next pull-up only completes the
                    // footer.
                    if (list.size() < PAGER_SIZE) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                    }
                    pageNo++;
                } else {
                    // A success reply without an articleList ends paging and leaves pageNo
                    // unchanged.
                    hasNextPage = false;
                }
            } else if ("001".equals(code)) {
                // Code "001" ends paging; message 18 is sent only when the request was for page 1.
                if (pageNo == 1) {
                    handler.sendEmptyMessage(18);
                }
                hasNextPage = false;
            } else {
                // Any other code only shows a toast with the code, and pageNo and hasNextPage keep
                // their values.
                ToastUtil.showMessage("文章加载失败，请稍后重试(" + code + ")");
            }
        }

        @Override
        public void onError() {
            super.onError();
            ToastUtil.showMessage("文章加载失败，请稍后重试(error)");
        }

        @Override
        public void onFailure(String code, String msg) {
            super.onFailure(code, msg);
            ToastUtil.showMessage("文章加载失败，请稍后重试(failure)");
        }

        @Override
        public void onFinish() {
            // isLoading is cleared even after the fragment is detached, so later requests are not
            // blocked; the dialog and refresh views are touched only while the fragment is added
            // and its list exists.
            isLoading = false;
            if (isAdded() && ptr != null) {
                hideDialog();
                hideRefreshView();
                super.onFinish();
            }

        }
    };

    /**
     * Closes the pull-down header if it is showing, then passes the current hasNextPage to the
     * footer so it shows whether more pages remain.
     */
    private void hideRefreshView() {
        if (ptr != null) {
            if(ptr.isRefreshing()) {
                ptr.onRefreshComplete();
            }
            ptr.onPageNextComplete(hasNextPage);
        }
    }

    /**
     * Receives the parsed items of each page-1 reply, before hasNextPage and pageNo are updated.
     */
    protected abstract void saveFirstData(List<ArticleInfo> list);

}

/*
 * Shows web content in a WebView built at runtime, with a bottom bar of favourite, text-size and
 * share buttons that is shown only while the content is an article. The article may arrive ready
 * in the intent, be fetched by id, or be swapped in and out by the messages handled in
 * continueHandleMessage, so the article field can change while the activity is open. refreshData
 * decides the first page and whether the bar appears. showShareView and hideShareView keep the
 * bar, the text zoom, the favourite flag and the button states in step. Fetched details overwrite
 * the current article only if it has not changed since the request went out.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UserPreferences;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseWebViewActivity;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class ArticleNewActivity extends BaseWebViewActivity {
    /**
     * Intent extra holding a ready ArticleInfo; when it carries a URL, refreshData loads that URL
     * straight away without a fetch.
     */
    public static final String ARTICLE = "article";
    /**
     * Intent extra holding only an id, used when no article with a URL was passed.
     */
    public static final String ARTICLE_ID = "article_id";
    private TitleViewBlue title;
    /**
     * Current article, or null while the page is not an article; loadArticleInfo compares it by
     * identity to drop stale responses.
     */
    protected ArticleInfo article;
    protected TextView collectionBtn;
    protected TextView textBtn;
    protected TextView shareBtn;
    private ProgressBar progressBar;
    private boolean isFavorite;
    private String articleId;
    private LinearLayout webContainer;
    private LinearLayout bottomLayout;

    @Override
    protected void continueHandleMessage(Message msg) {
        switch (msg.what){
            // page is not an article: drop the current one
            case 1041:
                article = null;
                hideShareView();
                break;
            // page is an article: take it and refresh its details
            case 1043:
                article = (ArticleInfo) msg.obj;
                showShareView();
                // Passing false only refreshes the details and the favourite state; the page
                // already showing is not reloaded.
                loadArticleInfo(article.getArticleId(),false);
                break;
        }
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if(intent.hasExtra(ARTICLE)){
            article = intent.getParcelableExtra(ARTICLE);
        }
        if(intent.hasExtra(ARTICLE_ID)){
            articleId = intent.getStringExtra(ARTICLE_ID);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_article_new;
    }

    @Override
    protected void initWebView() {
        ViewAttacher.attach(this);
        // The WebView is created in code with the application context and added to webContainer,
        // which onDestroy removes it from.
        mWebview = new WebView(getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(mWebview, lp);
        progressBar.setMax(100);
        // Must come after mWebview is created, because hideShareView sets its text zoom; the bar
        // starts hidden at 100 percent zoom until refreshData decides.
        isShowArticle(false);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int leftResId) {
                finish();
            }

            // The title's right button does nothing here; sharing goes through shareBtn.
            @Override
            public void onRightClick(int rightResId) {

            }
        });
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleNewActivity.this, "article_detail_add");
                if (UserManager.getInstance().isLogined()) {
                    // Asks for the opposite state; isFavorite changes only on a "success"
                    // response.
                    setArticleFav(!isFavorite);
                } else {
                    ToastUtil.showMessage("请先登录");
                }
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleNewActivity.this, "article_detail_font");
                // Selected means 150 percent zoom; the choice is saved so that showShareView
                // reapplies it for the next article.
                if (textBtn.isSelected()) {
                    textBtn.setSelected(false);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(100);
                    }
                    UserPreferences.saveArticleFont(100);
                } else {
                    textBtn.setSelected(true);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(150);
                    }
                    UserPreferences.saveArticleFont(150);
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

    }

    @Override
    protected void setWebViewListener() {

        mWebview.setWebViewClient(new CusWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        mWebview.setWebChromeClient(new CusWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.d("ANDROID_LAB", "TITLE=" + title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that it is made visible if needed and set to the
                // new value, out of the maximum of 100 set in initWebView.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void webViewIntercept(Map<String, String> requestInfo) {

    }

    @Override
    protected void refreshData() {
        // A passed article with a URL is loaded at once; types "1" to "4" show the bottom bar and
        // any other type, including an empty one, hides it. For example, type "2" shows the bar
        // and type "5" hides it.
        if (article!=null&&!StringUtils.isEmpty(article.getArticleUrl())){
            loadArticle();
            String type = article.getType();
            if (StringUtils.isEquals(type,"1") ||
                    StringUtils.isEquals(type,"2") ||
                    StringUtils.isEquals(type,"3") ||
                    StringUtils.isEquals(type,"4") ){
                isShowArticle(true);

            }else {
                isShowArticle(false);
            }
        }else {
            // Without an article that has a URL, the details are fetched by id with the page
            // reload turned on, and the bar is shown straight away rather than after the response.
            if(!StringUtils.isEmpty(articleId)){
                loadArticleInfo(articleId,true);
            }
            isShowArticle(true);
        }
    }

    protected void loadArticle() {
        // The URL goes to the base class's refreshCurUrl; article must be non-null here.
        String url = article.getArticleUrl();
        refreshCurUrl(url);
    }

    private void isShowArticle(boolean isShow){
        if(isShow){
            showShareView();
        }else {
            hideShareView();
        }
    }
    /**
     * Besides hiding the bar, this resets the zoom to 100, clears the favourite flag and deselects
     * both buttons, so content that is not an article is shown at normal size. The saved zoom
     * preference is left untouched.
     */
    private void hideShareView(){
        showHidelan(View.GONE);
        mWebview.getSettings().setTextZoom(100);
        isFavorite=false;
        setUpArticleFavoriteBtn();
        textBtn.setSelected(false);

    }
    private void showShareView(){
        showHidelan(View.VISIBLE);
        // Only 100 and 150 set the button state; any other stored value leaves the button as it
        // was.
        int curTextZoom = UserPreferences.getArticleFont();
        mWebview.getSettings().setTextZoom(curTextZoom);
        if (curTextZoom == 100) {
            textBtn.setSelected(false);
        } else if(curTextZoom == 150){
            textBtn.setSelected(true);
        }
    }

    private void showHidelan(int flg) {
        bottomLayout.setVisibility(flg);
    }

    private void setUpArticleFavoriteBtn() {
        if (isFavorite) {
            collectionBtn.setSelected(true);
        } else {
            collectionBtn.setSelected(false);
        }
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setArticle(article);
    }

    private void loadArticleInfo(final String articleId, final boolean isRefreshPage) {
        // With no network nothing is requested and no dialog is shown.
        if (!NetWorkUtils.checkNetWork(true)) {
            return;
        }
        // The article object this request was made for; onEnd compares the current field against
        // it by identity.
        final ArticleInfo requested = article;
        showDialog();
        APIService.getInstance().getArticleById(this, articleId, new HttpHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened just before the request.
                hideDialog();
            }

            @Override
            public void onFailure(String code, String res) {
                super.onFailure(code, res);
                ToastUtil.showMessage("文章加载失败");
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.showMessage("文章加载失败");
            }

            @Override
            public void onEnd(String code, String res, JSONObject resultJo) {
                super.onEnd(code, res, resultJo);
                // The details overwrite any article that came from the intent or from a message;
                // a response for an article that is no longer shown is dropped.
                if (code.equals("000")) {
                    if (article != requested) {
                        return;
                    }
                    // Reached when the request was made with no article, as on the fetch-by-id
                    // path from refreshData; a new object is created then.
                    if (article == null) {
                        article = new DefaultArticleInfo();
                    }
                    article.setArticleId(resultJo.optString("articleId"));
                    article.setArticleUrl(resultJo.optString("articlePath"));
                    article.setModifyDate(resultJo.optString("modifyDate"));
                    article.setPreviewImg(resultJo.optString("previewImg"));
                    article.setShareUrl(resultJo.optString("shareUrl"));
                    article.setSummary(resultJo.optString("summary"));
                    article.setTitle(resultJo.optString("title"));
                    article.setType(resultJo.optString("typeNum"));
                    // A missing isStore field reads as 0, so only the value 1 marks the article as
                    // favourite.
                    isFavorite = resultJo.optInt("isStore") == 1;
                    // True only on the fetch-by-id path, where no page has been loaded yet;
                    // message-driven fetches leave the page that is already showing alone.
                    if(isRefreshPage){
                        loadArticle();
                    }
                    setUpArticleFavoriteBtn();
                } else {
                    ToastUtil.showMessage("文章加载失败");
                }
            }
        });
    }

    private void setArticleFav(final boolean fav) {
        // Nothing is sent until there is an article with an id.
        if (article == null || TextUtils.isEmpty(article.getArticleId())) return;
        APIService.getInstance().updateFavoriteData(this, article.getArticleId(), fav, new HttpHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Redraws the button from isFavorite, which onEnd changes only on success, so a
                // failed request leaves the previous state showing.
                setUpArticleFavoriteBtn();
            }

            @Override
            public void onFailure(String code, String rep) {
                super.onFailure(code, rep);
                if (fav) {
                    ToastUtil.showMessage("收藏失败");
                } else {
                    ToastUtil.showMessage("取消收藏失败");
                }
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onEnd(String code, String rep, JSONObject resultJo) {
                super.onEnd(code, rep, resultJo);
                // Success is judged by the result field of the response, not by the code argument.
                if ("success".equals(resultJo.optString("result"))) {
                    if (fav) {
                        ToastUtil.showMessage("收藏成功");
                    } else {
                        ToastUtil.showMessage("取消收藏成功");
                    }
                    isFavorite = fav;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Takes the WebView out of the layout before the base class's teardown runs; the null
        // check covers the case where it was never created.
        if(mWebview != null){
            webContainer.removeView(mWebview);
        }
        super.onDestroy();
    }
}

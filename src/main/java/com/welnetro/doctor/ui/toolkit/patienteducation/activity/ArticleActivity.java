/*
 * Displays one article in a WebView: the article id comes in as an intent extra, the article's
 * details are fetched from the server, and the returned article URL is then loaded into the page.
 * The favourite, text-size and share buttons all act on the article field that the fetch response
 * fills in, so they do nothing useful before it arrives. The favourite state lives in isFavorite,
 * which is set from the fetch response and from successful toggle requests, and the button's
 * selected state is redrawn from it. The chosen text zoom is kept in user preferences and
 * reapplied on the next open.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UserPreferences;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

    /**
     * Intent extra key for the article id; a missing or empty value means no fetch is started and
     * the page stays blank.
     */
    public static final String ARTICLE_ID = "article_id";
    private TitleViewBlue title;
    protected WebView wv;
    /**
     * Null until the first successful details response, and loadArticleInfo is the only place that
     * assigns it, so the favourite toggle and the share button do nothing before then.
     */
    protected ArticleInfo article;
    private View collectionBtn;
    private boolean isFavorite;
    private boolean isFromeArticle = false;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String articleId = null;
        // An extra that is present but empty leaves articleId null, so the fetch below is skipped.
        if (intent.hasExtra(ARTICLE_ID) && !TextUtils.isEmpty(intent.getStringExtra(ARTICLE_ID))) {
            articleId = intent.getStringExtra(ARTICLE_ID);
        }
        if (!StringUtils.isEmpty(articleId)) {
            loadArticleInfo(articleId);
        }
        if(intent.hasExtra("isFromeArticle")){
            isFromeArticle=intent.getBooleanExtra("isFromeArticle",false);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_article;
    }

    @Override
    protected void initView() {
        title = (TitleViewBlue) findViewById(R.id.title);
        wv = (WebView) findViewById(R.id.wv);
        collectionBtn = findViewById(R.id.collectionBtn);
        final View textBtn = findViewById(R.id.textBtn);
        final View shareBtn = findViewById(R.id.shareBtn);
        setWebView();
        // The saved value is a zoom percentage; only 100 and 150 are matched, so any other stored
        // value leaves the button in its layout default state.
        if (UserPreferences.getArticleFont() == 100) {
            textBtn.setSelected(false);
        } else if (UserPreferences.getArticleFont() == 150) {
            textBtn.setSelected(true);
        }
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int leftResId) {
                finish();
            }

            @Override
            public void onRightClick(int rightResId) {
                showShareDialog();
            }
        });
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleActivity.this, "article_detail_add");
                // Asks for the opposite of the current state; isFavorite itself changes only when
                // the server reports success.
                if (UserManager.getInstance().isLogined()) {
                    setArticleFav(!isFavorite);
                } else {
                    ToastUtil.showMessage("请先登录");
                }
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ArticleActivity.this, "article_detail_font");
                // The button's selected state doubles as the current zoom, with selected meaning
                // 150 percent. For example, with 150 saved the button starts selected, and a tap
                // sets the zoom to 100, saves 100 and deselects the button.
                if (textBtn.isSelected()) {
                    textBtn.setSelected(false);
                    if (wv != null) {
                        wv.getSettings().setTextZoom(100);
                    }
                    UserPreferences.saveArticleFont(100);
                } else {
                    textBtn.setSelected(true);
                    if (wv != null) {
                        wv.getSettings().setTextZoom(150);
                    }
                    UserPreferences.saveArticleFont(150);
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Article details may not have loaded yet
                if (article == null) {
                    return;
                }
                // Hands every article field to TransmitActivity as extras; the extra names mirror
                // the response fields that loadArticleInfo read them from, e.g. articlePath for
                // the article URL.
                Intent intent = new Intent(getApplicationContext(), TransmitActivity.class);
                intent.putExtra("articleId", article.getArticleId());
                intent.putExtra("articlePath", article.getArticleUrl());
                intent.putExtra("modifyDate", article.getModifyDate());
                intent.putExtra("previewImg", article.getPreviewImg());
                intent.putExtra("shareUrl", article.getShareUrl());
                intent.putExtra("summary", article.getSummary());
                intent.putExtra("title", article.getTitle());
                intent.putExtra("typeNum", article.getType());
                intent.putExtra("flg", "1");
                startActivity(intent);
            }
        });
    }

    /**
     * Configures the WebView: text zoom from the saved preference, UTF-8 as the default encoding,
     * JavaScript and DOM storage on, and a wide viewport with overview mode so the page is scaled
     * to the screen width.
     */
    private void setWebView() {
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = wv.getSettings();
        webSettings.setTextZoom(UserPreferences.getArticleFont());
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Needs article to be non-null, so it is only called after the details response has filled it.
     * An empty URL, which optString gives when the response lacks articlePath, leaves the page as
     * it is.
     */
    protected void loadArticle() {
        String url = article.getArticleUrl();
        if (!TextUtils.isEmpty(url) && wv != null) {
            wv.loadUrl(url);
        }
    }

    private void setArticleFav(final boolean fav) {
        // Nothing is sent until a details response has supplied an article id.
        if (article == null || TextUtils.isEmpty(article.getArticleId())) return;
        APIService.getInstance().updateFavoriteData(this, article.getArticleId(), fav, new HttpHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Redraws the button from isFavorite; onEnd updates that flag only on a "success"
                // result, so a failed request leaves the button showing the previous state.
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
                // Success is judged by the response's result field, not by the code argument, and
                // only then is the new state stored.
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

    private void setUpArticleFavoriteBtn() {
        // Called from network callbacks, which can arrive after the activity has started
        // finishing; the view is left alone then.
        if (collectionBtn == null || isFinishing()) return;
        if (isFavorite) {
            collectionBtn.setSelected(true);
        } else {
            collectionBtn.setSelected(false);
        }
    }

    /**
     * The dialog shows itself (BaseCustomDialog's constructor calls show()) and is given the
     * article, which may still be null; it ignores taps until it has one.
     */
    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setArticle(article);
    }



    @Override
    protected void refreshData() {

    }

    private void loadArticleInfo(final String articleId) {
        // With no network nothing is requested and the progress dialog is never shown.
        if (!NetWorkUtils.checkNetWork(true)) {
            return;
        }
        showDialog();
        APIService.getInstance().getArticleById(this, articleId, new HttpHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened just before the request.
                hideDialog();
            }

            @Override
            public void onFailure(String code, String rep) {
                super.onFailure(code, rep);
                ToastUtil.showMessage("文章加载失败");
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.showMessage("文章加载失败");
            }

            @Override
            public void onEnd(String code, String rep, JSONObject resultJo) {
                super.onEnd(code, rep, resultJo);
                // Only code "000" counts as a loaded article; any other code shows the
                // load-failure toast.
                if (code.equals("000")) {
                    // The first response creates the article object; a later one overwrites its
                    // fields in place.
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
                    // A missing isStore field reads as 0, so the article shows as not favourite;
                    // only the value 1 marks it as favourite.
                    isFavorite = resultJo.optInt("isStore") == 1;

                    // The page is loaded only after the fields are set, because loadArticle reads
                    // the URL from article.
                    loadArticle();
                    setUpArticleFavoriteBtn();
                } else {
                    ToastUtil.showMessage("文章加载失败");
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the WebView's own pause and resume in step with the activity's lifecycle.
        wv.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces whatever page is loaded with an empty HTML document once the activity is being
        // destroyed.
        wv.loadData("", "text/html; charset=UTF-8", null);
    }

}

/*
 * Shows a diagnosis-guide web page in a WebView, with a bottom bar for favoriting, font size and
 * forwarding the article currently shown. The article comes from messages handled in
 * continueHandleMessage: code 1043 sets it, shows the bar and fetches its details and favorite
 * flag by id, while code 1041 clears it and resets the bar. The fields article and isFavorite are
 * shared by the message handler, the HTTP callbacks, the button listeners and the broadcast
 * receiver. A local broadcast with action "shareClick" opens the share dialog for the current
 * article, and onDestroy removes the receiver.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UserPreferences;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.BaseWebFragment;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.DiagnosisInstructionActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 诊疗指南
 */
public class DiagnosisTreatmentFragment extends BaseWebFragment {

    /**
     * 获取当前Fragment实例
     */
    public static DiagnosisTreatmentFragment newInstance() {
        // No arguments are stored, so every piece of state arrives later through messages,
        // broadcasts and the page load.
        DiagnosisTreatmentFragment fragment = new DiagnosisTreatmentFragment();
        return fragment;
    }

    @Override
    protected void continueHandleMessage(Message msg) {
        // Only codes 1041 and 1043 are handled; any other code is ignored.
        switch (msg.what) {
            case 1041:
            {
                // With article null, setArticleFav and showShareDialog both return without doing
                // anything until a new article arrives.
                article = null;
                hideShareView();
            }
            break;
            // Message 1043 carries an ArticleInfo in msg.obj; the bar is shown right away with the
            // saved zoom, then the full article data and favorite state are fetched by id. An empty
            // article (null obj) counts as no article.
            case 1043:
            {
                // obj must be an ArticleInfo or null; any other type throws ClassCastException
                // here.
                article = (ArticleInfo) msg.obj;
                if (article == null) {
                    hideShareView();
                    break;
                }
                showShareView();
                loadArticleInfo(article.getArticleId());
            }
            break;
            default:
                break;
        }
    }

    // ------------------------------
    // 成员变量
    // ------------------------------
    private View rootView;

    private LinearLayout webContainer;
    private ProgressBar progressBar;
    private LinearLayout bottom_layout;
    private TextView collectionBtn;
    private TextView textBtn;
    private TextView shareBtn;

    /**
     * Replaced by message 1043, set to null by 1041, and filled in place by loadArticleInfo when
     * the server responds.
     */
    protected ArticleInfo article;// 显示文章
    /**
     * Mirrors the server's favorite state; only a successful load or update response changes it,
     * apart from the reset in hideShareView.
     */
    private boolean isFavorite;// 是否收藏标志

    private DiagnosisInstructionActivity mActivity;
    private MyArticleReceiver myarticlereceiver;
    private LocalBroadcastManager manager;

    // ------------------------------
    // 生命周期
    // ------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the WebView and its loaded page
        // survive when the fragment's view is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_diagnosis_treatment, container, false);
        }
        // The cached view can still be attached to an earlier container; detaching it avoids
        // Android's "child already has a parent" error when it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (getActivity() != null) {
            // This assumes the host is a DiagnosisInstructionActivity; the reference is later used
            // as the context for the broadcast manager.
            mActivity = (DiagnosisInstructionActivity) getActivity();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets loadUrl and starts loading the guide page.
        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("shareClick");
        // onActivityCreated can run again on the same instance; dropping the old receiver first
        // keeps one "shareClick" from opening two dialogs.
        if (manager != null && myarticlereceiver != null) {
            manager.unregisterReceiver(myarticlereceiver);
        }
        myarticlereceiver = new MyArticleReceiver();
        manager = LocalBroadcastManager.getInstance(mActivity);
        manager.registerReceiver(myarticlereceiver, filter);
    }

    @Override
    protected void initWebView() {
        // Binds the view fields from rootView, so it must run before webContainer, progressBar and
        // the buttons below are touched.
        ViewAttacher.attach(rootView, this);
        // The WebView is built on the application context and added in code, filling the container
        // (-1 is MATCH_PARENT for both sides).
        mWebview = new WebView(getActivity().getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
        webContainer.addView(mWebview, lp);
        // The maximum matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        // The bar stays hidden until message 1043 brings an article.
        showHidelan(View.GONE);

        // 添加收藏
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //友盟自定义事件统计
                MobclickAgent.onEvent(getActivity(), "article_detail_add");

                if (UserManager.getInstance().isLogined()) {
                    // The inverse state is sent to the server; isFavorite itself only changes when
                    // the reply reports success.
                    setArticleFav(!isFavorite);
                } else {
                    ToastUtil.showMessage("请先登录");
                }
            }
        });
        // 字体大小
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //友盟自定义事件统计
                MobclickAgent.onEvent(getActivity(), "article_detail_font");

                // Two states only: selected means 150% zoom, unselected means 100%. The choice is
                // saved so showShareView can apply it again.
                if (textBtn.isSelected()) {
                    // 100%
                    textBtn.setSelected(false);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(100);
                    }
                    UserPreferences.saveArticleFont(100);
                } else {
                    // 150%
                    textBtn.setSelected(true);
                    if (mWebview != null) {
                        mWebview.getSettings().setTextZoom(150);
                    }
                    UserPreferences.saveArticleFont(150);
                }
            }
        });
        // 转发
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 控制文章转发页面跳转
                Intent i = new Intent(getActivity(), TransmitActivity.class);
                // The extras copy the current article's fields; the keys "articlePath" and
                // "typeNum" match the response field names read in loadArticleInfo.
                i.putExtra("articleId", article.getArticleId());
                i.putExtra("articlePath", article.getArticleUrl());
                i.putExtra("modifyDate", article.getModifyDate());
                i.putExtra("previewImg", article.getPreviewImg());
                i.putExtra("shareUrl", article.getShareUrl());
                i.putExtra("summary", article.getSummary());
                i.putExtra("title", article.getTitle());
                i.putExtra("typeNum", article.getType());
                i.putExtra("flg", "0");
                startActivity(i);
            }
        });

    }

    @Override
    protected void setWebViewListener() {
        mWebview.setWebViewClient(new CusWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only delegates, so links are handled as the base client decides.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebview.setWebChromeClient(new CusWebChromeClient() {
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                LogUtil.d("ANDROID_LAB", "TITLE=" + titleStr);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set GONE. Below 100 only an INVISIBLE bar is made visible
                // again, so a GONE bar stays hidden while its progress value still updates.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    @Override
    protected void webViewIntercept(Map<String, String> map) {

    }

    /**
     * 控制分享按钮显示隐藏
     */
    private void showHidelan(int visiableValue) {

        // Single place that sets the bottom bar's visibility.
        bottom_layout.setVisibility(visiableValue);
    }

    /**
     * 显示界面
     */
    private void showShareView() {
        showHidelan(View.VISIBLE);
        // The saved zoom is applied as is. The button's selected state changes only for 100 or
        // 150; any other value leaves it as it was.
        int textZoom = UserPreferences.getArticleFont();
        mWebview.getSettings().setTextZoom(textZoom);
        if (textZoom == 100) {
            textBtn.setSelected(false);
        } else if (textZoom == 150) {
            textBtn.setSelected(true);
        }
    }

    /**
     * 不显示界面
     */
    private void hideShareView() {
        showHidelan(View.GONE);
        // 字体大小复原 100%
        mWebview.getSettings().setTextZoom(100);
        // Cleared so the next article does not briefly show the previous article's favorite state.
        isFavorite = false;
        setUpArticleFavoriteBtn();
        textBtn.setSelected(false);
    }

    public void initData() {
        // Built from the configured server base plus a fixed path and the type=doctor query.
        loadUrl = APIService.getNet() + "/sres/surgery/index.html?type=doctor";
        refreshCurUrl(loadUrl);
    }

    /**
     * 加载文章内容
     */
    private void loadArticleInfo(String articleId) {
        if (NetWorkUtils.checkNetWork(true)) {
            // Captures the article's identity for the staleness check in the response.
            final ArticleInfo requested = article;
            showDialog();
            APIService.getInstance().getArticleById(getActivity(), articleId, new HttpHandler() {
                @Override
                public void onEnd(String errCode, String errInfo, JSONObject responseJsonObject) {
                    super.onEnd(errCode, errInfo, responseJsonObject);
                    // Only errCode "000" counts as success; any other code shows the load-failure
                    // toast.
                    if (errCode.equals("000")) {
                        // The article can be cleared or replaced while the request is in flight;
                        // a response for an article that is no longer shown is dropped.
                        if (article != requested) {
                            return;
                        }
                        // Reached only if the requested article was itself null; a default
                        // instance is created so the fields can be filled.
                        if (article == null) {
                            article = new DefaultArticleInfo();
                        }
                        // Fields are overwritten on the same object that was shown; optString
                        // gives an empty string for missing keys.
                        article.setArticleId(responseJsonObject.optString("articleId"));
                        article.setArticleUrl(responseJsonObject.optString("articlePath"));
                        article.setModifyDate(responseJsonObject.optString("modifyDate"));
                        article.setPreviewImg(responseJsonObject.optString("previewImg"));
                        article.setShareUrl(responseJsonObject.optString("shareUrl"));
                        article.setSummary(responseJsonObject.optString("summary"));
                        article.setTitle(responseJsonObject.optString("title"));
                        article.setType(responseJsonObject.optString("typeNum"));
                        // Favorite only when isStore is exactly 1; a missing key reads as 0, which
                        // means not favorite.
                        isFavorite = (responseJsonObject.optInt("isStore") == 1) ? true : false;
                        setUpArticleFavoriteBtn();
                    } else {
                        ToastUtil.showMessage("文章加载失败");
                    }
                }

                @Override
                public void onFailure(String errCode, String errInfo) {
                    super.onFailure(errCode, errInfo);
                    ToastUtil.showMessage("文章加载失败");
                }

                @Override
                public void onError() {
                    super.onError();
                    ToastUtil.showMessage("文章加载失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the dialog opened before the request, whichever outcome callback ran.
                    hideDialog();
                }
            });
        }
    }

    /**
     * 设置是否收藏
     */
    private void setArticleFav(final boolean fav) {
        // Without an article or an article id there is nothing to update, so no request is sent.
        if (article == null || TextUtils.isEmpty(article.getArticleId())) {
            return;
        }

        APIService.getInstance().updateFavoriteData(getActivity(), article.getArticleId(), fav, new HttpHandler() {
            @Override
            public void onFailure(String errCode, String errInfo) {
                super.onFailure(errCode, errInfo);
                if (fav) {
                    ToastUtil.showMessage("收藏失败");
                } else {
                    ToastUtil.showMessage("取消收藏失败");
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (fav) {
                    ToastUtil.showMessage("收藏失败");
                } else {
                    ToastUtil.showMessage("取消收藏失败");
                }
            }

            @Override
            public void onEnd(String errCode, String errInfo, JSONObject responseJsonObject) {
                super.onEnd(errCode, errInfo, responseJsonObject);
                // Success is judged by the "result" field, not by errCode; any other value leaves
                // isFavorite unchanged.
                if ("success".equals(responseJsonObject.optString("result"))) {
                    if (fav) {
                        ToastUtil.showMessage("收藏成功");
                    } else {
                        ToastUtil.showMessage("取消收藏成功");
                    }
                    // Only now does the local flag follow the requested state.
                    isFavorite = fav;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The button is redrawn from isFavorite after every outcome, so after a failed
                // update it shows the unchanged state again.
                setUpArticleFavoriteBtn();
            }
        });
    }

    /**
     * 初始化收藏按钮
     */
    private void setUpArticleFavoriteBtn() {

        // The button's selected state always matches the flag.
        if (isFavorite) {
            collectionBtn.setSelected(true);
        } else {
            collectionBtn.setSelected(false);
        }
    }

    /**
     * 准备分享面板
     */
    private void showShareDialog() {
        // The dialog shows itself (BaseCustomDialog's constructor calls show()) and gets the article.
        if (article != null) {
            // Nothing is shown when no article is set.
            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.setArticle(article);
        }
    }

    @Override
    public void onDestroyView() {
        // 销毁view
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here, not in onDestroyView, because registration happens in
        // onActivityCreated and lasts across view recreation.
        if (manager != null && myarticlereceiver != null) {
            manager.unregisterReceiver(myarticlereceiver);
        }
        if (mWebview != null) {
            // Detaches the programmatically added WebView from the cached container before the
            // fragment goes away.
            webContainer.removeView(mWebview);
        }
    }

    // 接收分享广播事件
    public class MyArticleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "shareClick" action opens the dialog, and that does nothing unless an
            // article is set.
            if (intent.getAction().equals("shareClick")) {
                showShareDialog();
            }
        }
    }

}

/*
 * Shows one article, passed in as an ArticleInfo Parcelable, in a WebView with a load progress
 * bar, a text-size toggle and a share button. initData reads the article from the intent. initView
 * applies the saved text zoom, configures and loads the article URL, and wires the buttons and
 * title. Links and back presses stay inside the WebView. The favourite path sends a request
 * through APIService, updates isFavorite only on a confirmed success and then redraws the button
 * from it.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UserPreferences;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BannalArticleActivity extends BaseActivity implements View.OnClickListener {

	private TextView collectionBtn;
	private ProgressBar progressHorizontal;
	private TextView textBtn;
	private TextView shareBtn;
	private WebView GMWebview;
	private TitleViewBlue title;


	/**
	 * Intent extra key under which callers put the ArticleInfo Parcelable.
	 */
	public static final String BANNAL_ARTICLE = "article";

	protected ArticleInfo article;

	/**
	 * Last favourite state the server confirmed; written only in setArticleFav's success branch
	 * and drawn by setUpArticleFavoriteBtn.
	 */
	private boolean isFavorite;

	@Override
	protected void initData() {
		// Without this extra, article stays null, and initView reads article.getArticleUrl(), so
		// callers need to supply it.
		if (getIntent().hasExtra(BANNAL_ARTICLE)) {
			article = getIntent().getParcelableExtra(BANNAL_ARTICLE);
		}
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_bannal_article;
	}


	@Override
	protected void initView() {
		// Runs before any of the view fields below is used.
		ViewAttacher.attach(this);
		progressHorizontal.setMax(100);
		// The stored font is a WebView text zoom percentage. Only 100 (normal) and 150 (enlarged)
		// set the toggle; any other value leaves it as laid out.
		if (UserPreferences.getArticleFont() == 100) {
			textBtn.setSelected(false);

		} else if (UserPreferences.getArticleFont() == 150) {
			textBtn.setSelected(true);
		}
		collectionBtn.setVisibility(View.GONE);// 去除收藏按钮
		// The listener stays attached, so making the button visible again is enough to bring
		// favouriting back.
		collectionBtn.setOnClickListener(this);
		textBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		WebSettings webSettings = GMWebview.getSettings();
		// Text zoom is a percentage, so a saved 150 renders text at one and a half times normal
		// size.
		webSettings.setTextZoom(UserPreferences.getArticleFont());
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		String url = article.getArticleUrl();
		// An empty URL skips loading and leaves the page blank.
		if (!StringUtils.isEmpty(url)) {
			GMWebview.loadUrl(url);
		}
		GMWebview.setWebViewClient(new HelloWebViewClient());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		GMWebview.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(
					WebView view,
					int newProgress) {
				// At 100 the load is done and the bar is set GONE. Below 100, only an INVISIBLE
				// bar is made visible again, so a bar already GONE keeps that state while its
				// value still updates; for example, 40 sets it to 40 of max 100.
				if (newProgress == 100) {
					progressHorizontal.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == progressHorizontal.getVisibility()) {
						progressHorizontal.setVisibility(View.VISIBLE);
					}
					progressHorizontal.setProgress(newProgress);
				}
				super.onProgressChanged(view,
						newProgress);
			}

		});
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int leftBtnId) {
				finish();
			}

			@Override
			public void onRightClick(int rightBtnId) {
				// The right title button reloads whatever page the WebView is showing now.
				GMWebview.reload();
			}

		});
	}

	/**
	 * Loading every link in the same view and returning true keeps navigation inside this WebView
	 * instead of handing the URL elsewhere. This is what gives onKeyDown a history to step back
	 * through.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.collectionBtn:
				// Favouriting needs a logged-in user; otherwise only a prompt is shown. The
				// analytics event is sent either way.
				if (UserManager.getInstance().isLogined()) {
					setArticleFav(!isFavorite);
				} else {
					ToastUtil.showMessage("请先登录");
				}
				MobclickAgent.onEvent(this, "article_detail_add");
				break;
			case R.id.textBtn:
				// The selected state marks 150 percent. Each tap flips between 100 and 150,
				// applies the zoom live and saves it so the next article opens at the same size.
				if (textBtn.isSelected()) {
					textBtn.setSelected(false);
					if (GMWebview != null) {
						GMWebview.getSettings().setTextZoom(100);
					}
					UserPreferences.saveArticleFont(100);
				} else {
					textBtn.setSelected(true);
					if (GMWebview != null) {
						GMWebview.getSettings().setTextZoom(150);
					}
					UserPreferences.saveArticleFont(150);
				}
				MobclickAgent.onEvent(this, "article_detail_font");
				break;
			case R.id.shareBtn:
				// Hands the article's fields to TransmitActivity as separate extras, not as the
				// Parcelable; flg is passed as the string "1".
				intent = new Intent(this
						.getApplicationContext(),
						TransmitActivity.class);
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
				break;

			default:
				break;
		}
	}

	private void showShareDialog() {
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.setArticle(article);
	}

	/**
	 * 设置文章收藏或取消
	 *
	 * @param fav true:收藏，false：取消
	 */
	private void setArticleFav(final boolean fav) {
		// Without an article id there is nothing to send, so no request is made and no callback
		// fires.
		if (article == null
				|| TextUtils.isEmpty(article.getArticleId()))
			return;
		APIService.getInstance().updateFavoriteData(this, article
				.getArticleId(), fav, new HttpHandler() {

			@Override
			public void onFailure(String code,
									 String desc) {
				super.onFailure(code, desc);
				// The message follows the direction that was requested, not isFavorite.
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
			public void onEnd(String code, String desc, JSONObject resultJo) {
				super.onEnd(code, desc, resultJo);
				// isFavorite changes only when the response's result is "success"; any other reply
				// keeps the old state.
				if ("success".equals(resultJo.optString("result"))) {
					if (fav) {
						ToastUtil.showMessage("收藏成功");
					} else {
						ToastUtil.showMessage("取消收藏成功");
					}
					isFavorite = fav;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Redraws the button after every outcome, so after a failure it shows the
				// unchanged state.
				setUpArticleFavoriteBtn();
			}
		});
	}

	private void setUpArticleFavoriteBtn() {
		// Guards against a response arriving after the screen has started closing.
		if (collectionBtn == null || isFinishing())
			return;
		if (isFavorite) {
			collectionBtn.setSelected(true);
		} else {
			collectionBtn.setSelected(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through pages visited inside the WebView and closes the activity only
		// when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& GMWebview.canGoBack()) {
			GMWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pausing the WebView stops the article's media and scripts; onResume starts them again.
		GMWebview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GMWebview.onResume();
	}
}

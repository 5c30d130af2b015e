/*
 * Shows a web page in a WebView under a title bar and keeps the page's own history and lifecycle
 * tied to the activity. initData stores the URL and the title. The URL is the "xiaoyiurl" extra
 * passed through UrlUtil.processUrl with APIService.getNet(). initView and the page callbacks read
 * both values, and refreshData loads the URL only when it is non-empty and checkNetWork passes.
 * The back key walks back through the WebView's history before it leaves the activity. The WebView
 * is resumed, paused and destroyed along with the activity.
 */
package com.welnetro.doctor.ui.web;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

/**
 * 图文消息（小依消息、说明页）：在 WebView 中打开 extra "xiaoyiurl"；标题取 extra "title"，
 * 没有时用网页自己的标题。
 */
public class GraphicMessageActivity extends BaseActivity {

	private TitleViewBlue title;
	private WebView webView;
	private ProgressBar webProgress;

	private String url;
	private String titleStr;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_graphic_message;
	}

	@Override
	protected void initData() {
		url = UrlUtil.processUrl(APIService.getNet(), getIntent().getStringExtra("xiaoyiurl"));
		titleStr = getIntent().getStringExtra("title");
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);
		webProgress = (ProgressBar) findViewById(R.id.webProgress);

		// An intent title wins; when it is empty the bar keeps its default until onReceivedTitle
		// supplies the page's title.
		if (!TextUtils.isEmpty(titleStr)) {
			title.setTitleString(titleStr);
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页内链接留在本页打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Only http and https links are loaded again in this same WebView; returning false
				// for any other scheme leaves the link to the WebView's own handling.
				if (link.startsWith("http://") || link.startsWith("https://")) {
					view.loadUrl(link);
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webProgress.setProgress(newProgress);
				// The bar hides at 100 and shows again on any lower value, so a new navigation
				// brings it back.
				webProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The intent title is checked on every callback, so a page title never replaces
				// one passed in the extra.
				if (TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(pageTitle)) {
					title.setTitleString(pageTitle);
				}
			}
		});
	}

	@Override
	protected void refreshData() {
		if (!TextUtils.isEmpty(url) && checkNetWork()) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// With no history left, the default back handling closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity and resumed after it, mirroring onResume.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// An empty page replaces the current one before destroy, and both happen before
		// super.onDestroy.
		webView.loadData("", "text/html; charset=UTF-8", null);
		webView.destroy();
		super.onDestroy();
	}
}

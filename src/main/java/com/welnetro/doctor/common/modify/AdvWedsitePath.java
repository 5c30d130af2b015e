/*
 * Shows a web page in a WebView inside an activity, taking the address from the launching Intent's
 * "sitePath" extra. BaseActivity drives the hooks: initData stores the Intent, and initView reads
 * the address from it, so initData must run first. A chrome client mirrors page-load progress onto
 * a horizontal bar. A view client keeps link navigation inside the same WebView. The back key
 * steps back through the WebView's history before falling back to the default handling.
 */
package com.welnetro.doctor.common.modify;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

/**
 * 广告栏activity
 */
public class AdvWedsitePath extends BaseActivity{

	private TitleViewBlue title;
	protected ArticleInfo article;
	private WebView GMWebview;
	private Intent intent;
	private String url;
	private ProgressBar progressHorizontal;
	private ShareDialog shareDialog;

	@Override
	protected void initData() {
		// Kept in a field because initView, which runs later, reads the site address from it.
		intent = getIntent();
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_adver_url;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title = (TitleViewBlue) findViewById(R.id.title);
		GMWebview = (WebView) findViewById(R.id.GMWebview);

		// A maximum of 100 matches the 0–100 range that WebChromeClient reports in
		// onProgressChanged, so newProgress can be set directly.
		progressHorizontal.setMax(100);

		WebSettings webSettings = GMWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// When the extra is absent or empty, nothing is loaded and the WebView stays blank.
		url = intent.getStringExtra("sitePath");

		if (!StringUtils.isEmpty(url))
			GMWebview.loadUrl(url);
		
		GMWebview.setWebViewClient(new HelloWebViewClient());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存模式
		// 页面载入的进度指引
		GMWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,
										  int newProgress) {
				// At 100 the bar becomes GONE. Below 100 it is made visible again only if it is
				// INVISIBLE, so a bar already set to GONE stays GONE while its progress is still
				// updated.
				if (newProgress == 100) {
					progressHorizontal.setVisibility(View.GONE);
				} else {
					if (android.view.View.INVISIBLE == progressHorizontal
							.getVisibility()) {
						progressHorizontal.setVisibility(View.VISIBLE);
					}
					progressHorizontal.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int position) {

			}

			@Override
			public void OnLeftClick(int position) {
				// The left title button closes the activity, and the right button does nothing.
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {
		
	}
	 //Web视图
	   private class HelloWebViewClient extends WebViewClient {
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           // Loading the link in this view and returning true keeps every clicked link inside
	           // this WebView rather than handing it to another app.
	           view.loadUrl(url);
	           return true;
	       }
	   }
//从页面上 按返回键 ，执行如下函数
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // The back key walks the WebView history first. Only when there is no earlier page does
	       // the key reach the default handling.
	       if ((keyCode == KeyEvent.KEYCODE_BACK) && GMWebview.canGoBack()) {
	           GMWebview.goBack();   //goBack()表示返回WebView的上一页面
	           return true;
	        }
	       return super.onKeyDown(keyCode, event);
	   }
	   @Override
	protected void onDestroy() {
	   super.onDestroy();
	}
}

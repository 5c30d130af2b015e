/*
 * Shows one medical tool's web page, passed in as the "medicaltool" extra, in an in-app WebView
 * titled with the tool's name. Both the title's left button and the hardware back key step back
 * through the WebView's history first, and leave the screen only when there is no history.
 */
package com.welnetro.doctor.ui.toolkit.medicaltools.activity;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.medicaltools.bean.MedicalTool;

public class IndividualToolActivity extends BaseActivity {

	private MedicalTool mt;
	private WebView webview;
	
	@Override
	protected void initData() {
		mt = getIntent().getParcelableExtra("medicaltool");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_individual_tool;
	}

	@Override
	protected void initView() {
		TitleViewBlue title = (TitleViewBlue)findViewById(R.id.title);
		webview = (WebView) findViewById(R.id.web);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int btnPosition) {
			}
			@Override
			public void OnLeftClick(int btnPosition) {
				if(webview.canGoBack()) {
					webview.goBack();
				}else {
					finish();
				}
			}
		});
		//防止打开网况后自动再打开浏览器
		if (mt != null) {
			title.setTitleString(mt.getName());
			webview.loadUrl(mt.getUrl());
			WebSettings websetting = webview.getSettings();
			websetting.setJavaScriptEnabled(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Loading the link in this same WebView and returning true keeps navigation
					// inside it and builds the history used by OnLeftClick and onKeyDown.
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	@Override
	protected void refreshData() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

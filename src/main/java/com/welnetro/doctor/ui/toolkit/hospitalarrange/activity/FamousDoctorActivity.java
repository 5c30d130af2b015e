/*
 * Hosts a web page whose URL and title arrive as the "FAMOUSDOCTOR" and "TITLE" extras.
 * initWebView builds the WebView in code and adds it to webContainer. setWebViewListener attaches
 * clients that copy each page title into the title bar and drive progressBar. refreshData loads
 * the URL through the base class's refreshCurUrl. The WebView is detached from its container in
 * onDestroy, before the base class's own teardown runs.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseWebViewActivity;

import java.util.Map;

public class FamousDoctorActivity extends BaseWebViewActivity {
    private TitleViewBlue title;
    private ProgressBar progressBar;
    private LinearLayout webContainer;
    private String doctorUrl;
    private String titleStr;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Either value is null when its extra is missing.
        doctorUrl = intent.getStringExtra("FAMOUSDOCTOR");
        titleStr = intent.getStringExtra("TITLE");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_famous_doctor;
    }

    @Override
    protected void initWebView() {
        ViewAttacher.attach(this);
        // Created from the application context rather than the activity, then added so it fills
        // webContainer.
        mWebview = new WebView(getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(mWebview, lp);
        // The title bar is hidden, yet it still receives the extra's title and, later, each page
        // title.
        title.setVisibility(View.GONE);
        title.setTitleString(titleStr);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int viewId) {
                finish();
            }

            @Override
            public void onRightClick(int viewId) {

            }
        });
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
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
                FamousDoctorActivity.this.title.setTitleString(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar becomes GONE. Only an INVISIBLE bar is switched back to VISIBLE,
                // so after it is GONE, later values such as 40 are written to it while it stays
                // hidden.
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
    protected void continueHandleMessage(Message msg) {

    }

    @Override
    protected void refreshData() {
        refreshCurUrl(doctorUrl);
    }

    @Override
    protected void onDestroy() {
        // Removes the WebView from webContainer before super.onDestroy runs.
        if (mWebview != null) {
            webContainer.removeView(mWebview);
        }
        super.onDestroy();
    }

    @Override
    protected void webViewIntercept(Map<String, String> dataMap) {

    }
}

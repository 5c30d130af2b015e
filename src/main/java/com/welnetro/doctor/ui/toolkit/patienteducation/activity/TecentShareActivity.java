/*
 * Shares one article to QQ or Qzone through the Tencent SDK and then closes itself. initView reads
 * the boolean extras "shareqq" and "shareqzone" and the Parcelable "article", creates the SDK
 * instance in the static mTencent, and starts each share that was asked for, so setting both flags
 * starts both. Each share method fills empty article fields with fallbacks before building the SDK
 * Bundle. The result arrives in onActivityResult, which passes it to the SDK and finishes the
 * activity, and onDestroy releases the shared instance.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.ArrayList;

/**
 * 腾讯分享
 * 
 */
public class TecentShareActivity extends BaseActivity
{
    private static final String TAG = "TecentShareActivity";
    
    // 应用APPID
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    
    /**
     * 腾讯分享
     */
    public static Tencent mTencent;
    
    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_wxentry;
    }
    
    @Override
    protected void initView()
    {
        mTencent = Tencent.createInstance(APP_ID, this);
        // 分享到QQ
        boolean shareqq = getIntent().getBooleanExtra("shareqq", false);
        if (shareqq)
        {
            // When either flag is set, the "article" extra must be present, because the share
            // methods call its getters without a null check.
            ArticleInfo article = getIntent().getParcelableExtra("article");
            shareArticle(article);
        }
        
        // 分享到空间
        boolean shareqzone = getIntent().getBooleanExtra("shareqzone", false);
        if (shareqzone)
        {
            ArticleInfo article = getIntent().getParcelableExtra("article");
            shareArticleToQzone(article);
        }
    }
    
    @Override
    protected void initData()
    {
        
    }
    
    @Override
    protected void refreshData()
    {
        
    }
    
    /**
     * Returns false with no message when no instance exists yet. Otherwise it returns true only if
     * the session is valid and the token has an open id, and shows a toast when either is missing.
     */
    public static boolean ready(Context context)
    {
        boolean ready = false;
        if (mTencent != null)
        {
            ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
            if (!ready)
            {
                ToastUtil.showMessage("login and get openId first, please!");
            }
        }
        return ready;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mTencent != null)
        {
            mTencent.releaseResource();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtil.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only this request code with RESULT_OK goes to handleResultData; every result is still
        // forwarded to the instance below.
        if (requestCode == 10104)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
        if (mTencent != null)
        {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every result, so the activity closes once the SDK screen returns, whatever the
        // outcome.
        finish();
    }
    
    // qq 分享回调接口
    IUiListener qqShareListener = new IUiListener()
    {
        @Override
        public void onCancel()
        {
            
        }
        
        @Override
        public void onComplete(Object response)
        {
            
        }
        
        @Override
        public void onError(UiError e)
        {
            
        }
    };
    
    /**
     * @method 分享到qq
     */
    private void shareArticle(ArticleInfo article)
    {
        // 标题
        String title = article.getTitle();
        // An empty title becomes the app name, an empty summary becomes two spaces, and an empty
        // image becomes the fixed logo URL. The target URL is passed on as given.
        if (TextUtils.isEmpty(title))
        {
            title = getResources().getString(R.string.app_name);
        }
        // 内容
        String summary = article.getSummary();
        if (TextUtils.isEmpty(summary))
        {
            summary = "  ";
        }
        // 图片
        String icon = article.getPreviewImg();
        if (TextUtils.isEmpty(icon))
        {
            icon = "http://images.example/skin/zl/images/logo.png";
        }
        
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", article.getShareUrl());
        params.putString("summary", summary);
        params.putString("imageUrl", icon);
        
        mTencent.shareToQQ(this, params, qqShareListener);
        
    }
    
    /**
     * @method 分享到空间
     */
    private void shareArticleToQzone(ArticleInfo article)
    {
        // 标题
        String title = article.getTitle();
        if (TextUtils.isEmpty(title))
        {
            title = getResources().getString(R.string.app_name);
        }
        // 内容
        String summary = article.getSummary();
        if (TextUtils.isEmpty(summary))
        {
            summary = "  ";
        }
        // 图片
        String icon = article.getPreviewImg();
        ToastUtil.showMessage(icon);
        if (TextUtils.isEmpty(icon))
        {
            icon = "http://images.example/skin/zl/images/logo.png";
            ToastUtil.showMessage(icon);
        }
        
        final Bundle params = new Bundle();
        // Unlike the QQ share, this request sets req_type to 1 and sends the image as a
        // one-element string list under "imageUrl".
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(icon);
        params.putStringArrayList("imageUrl", imageUrls);// 图片地址
        params.putString("targetUrl", article.getShareUrl());
        // The share call runs on a new thread, so this method returns before shareToQzone starts;
        // params is final so the Runnable can capture it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mTencent.shareToQzone(TecentShareActivity.this, params, qqShareListener);
            }
        }).start();
    }
}

/*
 * Shares an ArticleInfo to QQ or Qzone using the Tencent SDK. onCreate builds a Tencent instance
 * from APP_ID, then checks the boolean extras "shareqq" and "shareqzone", each using the "article"
 * parcelable. If both are true, both shares are started. The SDK sends its result back through
 * onActivityResult, which forwards it to Tencent and then closes this activity. mTencent is static
 * so that ready() can be called without an instance, and onDestroy releases it.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.bean.ArticleInfo;

import java.util.ArrayList;

/**
 * 本类使用于腾讯分享
 * 
 */
public class TecentShareActivity extends Activity {
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final String TAG = "TecentShareActivity";
	public static Tencent mTencent;
	
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		mTencent = Tencent.createInstance(APP_ID, this);
		// 是否分享到QQ
		boolean shareqq = getIntent().getBooleanExtra("shareqq", false);
		if (shareqq) {
			ArticleInfo article = getIntent().getParcelableExtra("article");
			shareArticle(article);
		}
		// 是否分享到QQ空间
		boolean shareqzone = getIntent().getBooleanExtra("shareqzone", false);
		if (shareqzone) {
			ArticleInfo article = getIntent().getParcelableExtra("article");
			shareArticleToQzone(article);
		}
		

	}

	/**
	 * Returns false when no instance exists yet. Otherwise the session must be valid and the token
	 * must carry an openId; if either check fails, a toast is shown before returning false.
	 */
	public static boolean ready(Context context) {
		if (mTencent == null) {
			return false;
		}
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getQQToken().getOpenId() != null;
		if (!ready)
			Toast.makeText(context,
					"login and get openId first, please!", Toast.LENGTH_SHORT)
					.show();
		return ready;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTencent != null)
			mTencent.releaseResource();
	}

	/**
	 * The activity finishes after any result, whatever the code, so it lives only for one share
	 * round trip.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode="
				+ resultCode);
		// 分享结果回调
		if (requestCode == 10104 && resultCode == RESULT_OK) {
			Tencent.handleResultData(data, qqShareListener);
		}

		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}

	/**
	 * Fills gaps before sharing: an empty title becomes the app name, an empty summary becomes two
	 * spaces, and an empty icon becomes a fixed logo address.
	 */
	private void shareArticle(ArticleInfo article) {
		String title = article.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = getResources().getString(R.string.app_name);
			}
			String summary = article.getSummary();// 摘要
			if (TextUtils.isEmpty(summary)) {
				summary = "  ";
			}
			String icon = article.getIcon();// 图标地址
			if (TextUtils.isEmpty(icon)) {
				icon = "http://static.share-app.example/images/logo.png";
			}
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("targetUrl", article.getUrl());
			params.putString("summary", summary);
			params.putString("imageUrl", icon);
		mTencent.shareToQQ(this, params, qqShareListener);
	}
	
	/**
	 * Uses the same fallbacks as shareArticle. Here the image goes in as a one-element list under
	 * "imageUrl", and the Qzone call runs on a new background thread.
	 */
	private void shareArticleToQzone(ArticleInfo article){
		String title = article.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		String summary = article.getSummary();// 摘要
		if (TextUtils.isEmpty(summary)) {
			summary = "  ";
		}
		String icon = article.getIcon();// 图标地址
		if (TextUtils.isEmpty(icon)) {
			icon = "http://static.share-app.example/images/logo.png";
		}
		final Bundle params = new Bundle();
		// 图文分享类型
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(icon);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("targetUrl", article.getUrl());
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(TecentShareActivity.this, params, qqShareListener);
			}
		}).start();
	}

}

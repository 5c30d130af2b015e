/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry serves.
 * A plain stand-in for a service this build cannot reach: QQ is treated as not installed, so there is
 * never a valid session, and every share reports failure to its listener's onError (on the UI thread).
 * A result handed back through handleResultData cannot come from QQ, so it is reported as cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** errorCode of the UiError sent when QQ is not available. */
	private static final int ERROR_NOT_INSTALLED = -6;

	private final String mAppId;
	private final QQToken mToken = new QQToken();

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportNotInstalled(activity, listener, "shareToQQ");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportNotInstalled(activity, listener, "shareToQzone");
	}

	/**
	 * This does nothing. The SDK hands the activity result on to the listener of the pending share
	 * or login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void handleResultData(Intent data, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void releaseResource() {
	}

	private void reportNotInstalled(Activity activity, final IUiListener listener, final String call) {
		if (listener == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed",
						call + " for app " + mAppId + " not sent"));
			}
		});
	}
}

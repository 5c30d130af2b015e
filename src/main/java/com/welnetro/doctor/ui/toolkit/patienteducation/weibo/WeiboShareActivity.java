/*
 * Shows its toast only when the boolean extra "share" is true, then always finishes at once, so it
 * never shows a screen of its own.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 微博分享. A plain stand-in: sharing goes through the Weibo client and its SDK, which can't be had
 * here, so the share ("share" with an "article") answers that the client is not installed.
 */
public class WeiboShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("share", false)) {
			Toast.makeText(this, "未安装微博客户端", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}

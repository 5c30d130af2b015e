/*
 * A banner that inflates its own row layout into itself and stays hidden until reconnect is
 * called. reconnect shows exactly one of the spinner and the warning icon and makes the banner
 * visible, and hideWarnBannerView collapses it again. The text is set on its own, so callers may
 * set it before or after reconnect.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 会话列表顶部的网络状态提示条：连接中显示转圈，连接失败显示警告图标，连上后隐藏
 */
public class NetWarnBannerView extends LinearLayout {

	private ImageView mWarnIcon;
	private ProgressBar mReconnectBar;
	private TextView mWarnText;

	public NetWarnBannerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The layout is attached to this view, so the three lookups below find their children
		// inside it.
		LayoutInflater.from(context).inflate(R.layout.net_warn_item, this, true);
		mWarnIcon = (ImageView) findViewById(R.id.net_warn_iv);
		mReconnectBar = (ProgressBar) findViewById(R.id.net_warn_pb);
		mWarnText = (TextView) findViewById(R.id.net_warn_tv);
		// 没有提示时不占位置
		setVisibility(View.GONE);
	}

	public void setNetWarnText(String text) {
		mWarnText.setText(text);
	}

	/**
	 * 显示提示条
	 * @param reconnecting true 正在连接（转圈），false 连接失败（警告图标）
	 */
	public void reconnect(boolean reconnecting) {
		mReconnectBar.setVisibility(reconnecting ? View.VISIBLE : View.GONE);
		mWarnIcon.setVisibility(reconnecting ? View.GONE : View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void hideWarnBannerView() {
		setVisibility(View.GONE);
	}
}

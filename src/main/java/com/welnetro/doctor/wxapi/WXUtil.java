/*
 * Shares a patient-education article to WeChat as a web-page message, either to a chat
 * (WXSceneSession) or to the timeline (WXSceneTimeline). Both public methods run the same send
 * with a different scene. send checks the share URL, then whether WeChat is installed, then builds
 * the message from the article's URL, title and summary. It shows a toast at each failure.
 * createApi is also used by WXPayManager, so every use builds a fresh API object and registers
 * APP_ID on it.
 */
package com.welnetro.doctor.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

/**
 * 把患教文章以网页链接分享到微信好友或朋友圈（文章的 shareUrl、标题、摘要）。
 * 没有安装微信或发送失败时给出提示。
 */
public class WXUtil {

	/** 微信开放平台的应用 ID（占位） */
	static final String APP_ID = "YOUR_WX_APP_ID";

	private static WXUtil instance;

	public static synchronized WXUtil getInstance() {
		if (instance == null) {
			instance = new WXUtil();
		}
		return instance;
	}

	private WXUtil() {
	}

	public void sendToWXSession(Context context, ArticleInfo article) {
		send(context, article, SendMessageToWX.Req.WXSceneSession);
	}

	public void sendToPengyouquan(Context context, ArticleInfo article) {
		send(context, article, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void send(Context context, ArticleInfo article, int scene) {
		// A null article or an empty share URL fails before WeChat is touched, with the same toast
		// as a failed send.
		if (article == null || TextUtils.isEmpty(article.getShareUrl())) {
			ToastUtil.showMessage(R.string.wx_share_failed);
			return;
		}
		IWXAPI api = createApi(context);
		if (!api.isWXAppInstalled()) {
			ToastUtil.showMessage(R.string.wx_not_installed);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = article.getShareUrl();
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = article.getTitle();
		message.description = article.getSummary();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string is built from the current milliseconds, so requests sent in
		// different milliseconds carry different tags.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		if (!api.sendReq(req)) {
			ToastUtil.showMessage(R.string.wx_share_failed);
		}
	}

	static IWXAPI createApi(Context context) {
		// A null context is passed on as null rather than dereferenced, and registerApp runs on
		// every call, not once.
		IWXAPI api = WXAPIFactory.createWXAPI(context == null ? null : context.getApplicationContext(), APP_ID);
		api.registerApp(APP_ID);
		return api;
	}
}

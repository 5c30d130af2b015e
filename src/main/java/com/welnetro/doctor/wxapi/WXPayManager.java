/*
 * Turns a web page's order parameters into a WeChat PayReq and hands it to the WeChat app through
 * an API object from WXUtil.createApi. Only failures are answered from here. If WeChat is missing,
 * the arguments are null or sendReq returns false, a BaseResp with ERR_UNSUPPORT or ERR_COMM is
 * posted to the listener on the main thread. A request handed over successfully gets no call from
 * this class. The instance is a process-wide singleton, created lazily under a lock.
 */
package com.welnetro.doctor.wxapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.welnetro.doctor.ECApplication;

import org.json.JSONObject;

/**
 * 网页发起的微信支付（weixinpay: 链接）：按服务器下发的订单参数组成 PayReq 交给微信。
 * 微信不可用或请求交不出去时，立即在主线程回答未支付（errCode 说明原因）。
 */
public class WXPayManager {

	/** 微信的通用错误 */
	public static final int ERR_COMM = -1;
	/** 微信未安装或不支持 */
	public static final int ERR_UNSUPPORT = -5;

	public interface WXPayResultListener {
		void onWXResult(int flagFromWhere, BaseResp resp);
	}

	private static WXPayManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized WXPayManager getInstance() {
		if (instance == null) {
			instance = new WXPayManager();
		}
		return instance;
	}

	private WXPayManager() {
	}

	/**
	 * @param flagFromWhere 调用方的标记，原样带回 onWXResult
	 * @param payArgs       订单参数：appid、partnerid、prepayid、noncestr、timestamp、package、sign
	 */
	public void payFromJS(WXPayResultListener listener, int flagFromWhere, JSONObject payArgs) {
		IWXAPI api = WXUtil.createApi(ECApplication.getInstance());
		// The install check runs first, so with WeChat absent the answer is ERR_UNSUPPORT even
		// when payArgs is also null.
		if (!api.isWXAppInstalled()) {
			answerUnpaid(listener, flagFromWhere, ERR_UNSUPPORT, "微信未安装");
			return;
		}
		if (payArgs == null) {
			answerUnpaid(listener, flagFromWhere, ERR_COMM, "支付参数错误");
			return;
		}
		PayReq req = new PayReq();
		// appid falls back to WXUtil.APP_ID; every other field defaults to the empty string from
		// optString, so a missing field still goes out in the request rather than failing here.
		req.appId = payArgs.optString("appid", WXUtil.APP_ID);
		req.partnerId = payArgs.optString("partnerid");
		req.prepayId = payArgs.optString("prepayid");
		req.nonceStr = payArgs.optString("noncestr");
		req.timeStamp = payArgs.optString("timestamp");
		req.packageValue = payArgs.optString("package");
		req.sign = payArgs.optString("sign");
		// A false return means the request was not handed over, which is reported as ERR_COMM.
		if (!api.sendReq(req)) {
			answerUnpaid(listener, flagFromWhere, ERR_COMM, "无法调起微信支付");
		}
	}

	private void answerUnpaid(final WXPayResultListener listener, final int flagFromWhere, int errCode, String errStr) {
		// With no listener the failure is silently dropped.
		if (listener == null) {
			return;
		}
		final BaseResp resp = new BaseResp();
		resp.errCode = errCode;
		resp.errStr = errStr;
		// 网页回调要在主线程执行，且不在 shouldOverrideUrlLoading 之内
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onWXResult(flagFromWhere, resp);
			}
		});
	}
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in for a client this build cannot reach: WeChat always answers "not installed",
 * so registering fails and no request is ever handed over (sendReq returns false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * Both arguments are ignored. The SDK's factory binds the handle to this context and appId.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NotInstalledApi();
	}

	private static class NotInstalledApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}
	}
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: the request that shares a message to a chat or to the timeline (朋友圈).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** Share to a chat chosen in WeChat. */
		public static final int WXSceneSession = 0;
		/** Share to the timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}

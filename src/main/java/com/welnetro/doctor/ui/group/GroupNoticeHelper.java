/*
 * Wraps an IM SDK group notice in a NoticeSystemMessage, sends the group-notice broadcast and then
 * passes the message to the listener, in that order. A null notice does nothing at all.
 */
package com.welnetro.doctor.ui.group;

import android.content.Intent;

import com.welnetro.doctor.ECApplication;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 群组系统通知的处理：收到通知后广播 "com.tumor.getGroupNoticeHeler"（工作组列表据此重新向服务器取组），
 * 再把通知交给监听者；会话列表里系统通知会话的摘要由 getNoticeContent 给出。
 */
public class GroupNoticeHelper {

	/** GroupsFragment 监听的广播 */
	public static final String ACTION_GROUP_NOTICE = "com.tumor.getGroupNoticeHeler";

	public interface OnPushGroupNoticeMessageListener {
		void onPushGroupNoticeMessage(NoticeSystemMessage msg);
	}

	public static void handleGroupNoticeMessage(ECGroupNoticeMessage notice, OnPushGroupNoticeMessageListener listener) {
		if (notice == null) {
			return;
		}
		NoticeSystemMessage msg = new NoticeSystemMessage(notice);
		ECApplication application = ECApplication.getInstance();
		// With no application instance the broadcast is skipped, but the listener is still called.
		if (application != null) {
			application.sendBroadcast(new Intent(ACTION_GROUP_NOTICE));
		}
		if (listener != null) {
			listener.onPushGroupNoticeMessage(msg);
		}
	}

	/**
	 * 系统通知会话中保存的内容即为显示文字；null 时返回空串，调用方可直接 toString()。
	 */
	public static CharSequence getNoticeContent(String content) {
		return content == null ? "" : content;
	}
}

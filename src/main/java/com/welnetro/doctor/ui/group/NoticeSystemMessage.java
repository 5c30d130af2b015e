/*
 * Pairs an SDK group notice with the local clock time, in milliseconds, at which the wrapper was
 * built; neither field changes after construction.
 */
package com.welnetro.doctor.ui.group;

import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 一条群组系统通知（有人加入、退出等），由 GroupNoticeHelper 从 IM SDK 的通知生成，交给监听者。
 */
public class NoticeSystemMessage {

	private final ECGroupNoticeMessage notice;
	/** 收到通知的时间（毫秒） */
	private final long dateCreated;

	public NoticeSystemMessage(ECGroupNoticeMessage notice) {
		this.notice = notice;
		this.dateCreated = System.currentTimeMillis();
	}

	public ECGroupNoticeMessage getNotice() {
		return notice;
	}

	public long getDateCreated() {
		return dateCreated;
	}
}

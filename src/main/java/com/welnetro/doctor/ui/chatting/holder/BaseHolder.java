/*
 * Holds the views shared by every chat row. Subclasses call initBaseViews with the row's
 * direction, then look up their own views. Getters return whatever the lookup found, so
 * direction-specific views stay null on the other side, and callers check them.
 */
package com.welnetro.doctor.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 聊天行共有的控件：时间、头像、发送者名字（接收行）、发送状态（发送行）。
 * type 是建立该holder的行类型，复用convertView前用它判断布局是否相同。
 */
public class BaseHolder {

	/**
	 * Final and set only by the constructor, so a recycled holder always reports the row type it
	 * was built for.
	 */
	private final int type;
	private TextView chattingTime;
	private TextView chattingUser;
	private ImageView chattingAvatar;
	private View chattingAvatarMask;
	private ImageView chattingState;
	private ProgressBar uploadState;

	public BaseHolder(int type) {
		this.type = type;
	}

	/**
	 * 查找共有控件；接收行没有发送状态，发送行不显示发送者名字
	 */
	protected void initBaseViews(View baseView, boolean receive) {
		// The time, avatar and mask are looked up for both directions. The other lookups depend on
		// receive, and the unused fields stay null.
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		chattingAvatar = (ImageView) baseView.findViewById(R.id.chatting_avatar_iv);
		chattingAvatarMask = baseView.findViewById(R.id.chatting_avatar_mask);
		if (receive) {
			chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
		} else {
			chattingState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
			uploadState = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
		}
	}

	public int getType() {
		return type;
	}

	public TextView getChattingTime() {
		return chattingTime;
	}

	/** 发送者名字，发送行为null */
	public TextView getChattingUser() {
		return chattingUser;
	}

	public ImageView getChattingAvatar() {
		return chattingAvatar;
	}

	/** 包住头像的外框，隐藏它就隐藏头像 */
	public View getChattingAvatarMask() {
		return chattingAvatarMask;
	}

	/** 发送失败的重发图标，接收行为null */
	public ImageView getChattingState() {
		return chattingState;
	}

	/** 发送中的进度，接收行为null */
	public ProgressBar getUploadState() {
		return uploadState;
	}
}

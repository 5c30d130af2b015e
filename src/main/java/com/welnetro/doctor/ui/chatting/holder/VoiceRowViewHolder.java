/*
 * Caches a voice row's views (the bubble, playback icon, duration text and loading spinner) on top
 * of the shared row views, so playback state can be switched without new lookups.
 */
package com.welnetro.doctor.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 语音行（chatting_item_from_voice / chatting_item_to_voice）的控件
 */
public class VoiceRowViewHolder extends BaseHolder {

	private View voicePlayContent;
	private ImageView voiceAnim;
	private TextView voiceLength;
	private ProgressBar voiceLoading;

	public VoiceRowViewHolder(int type) {
		super(type);
	}

	/**
	 * Shared views are resolved first, then the four voice views, so every getter is valid after
	 * this call.
	 */
	public BaseHolder initBaseHolder(View baseView, boolean receive) {
		initBaseViews(baseView, receive);
		voicePlayContent = baseView.findViewById(R.id.chatting_voice_play_content);
		voiceAnim = (ImageView) baseView.findViewById(R.id.chatting_voice_anim);
		voiceLength = (TextView) baseView.findViewById(R.id.chatting_voice_play_anim_tv);
		voiceLoading = (ProgressBar) baseView.findViewById(R.id.chatting_voice_loading);
		return this;
	}

	/** 语音气泡，点击播放或停止 */
	public View getVoicePlayContent() {
		return voicePlayContent;
	}

	/** 播放状态图标 */
	public ImageView getVoiceAnim() {
		return voiceAnim;
	}

	/** 时长（秒） */
	public TextView getVoiceLength() {
		return voiceLength;
	}

	/** 语音文件下载中 */
	public ProgressBar getVoiceLoading() {
		return voiceLoading;
	}
}

/*
 * Shows a received voice message: its duration, a loading indicator while the audio file is not
 * yet on disk, and a play animation frame. The frame depends on whether the chatting adapter is
 * currently playing this message. Taps on the play area go to the adapter's shared listener, keyed
 * by the list position tag. VoiceTxRow reuses this binding with the outgoing layout.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.ChattingListAdapter;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.VoiceRowViewHolder;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;

/**
 * 收到的语音消息：显示时长，语音文件未下载完时显示进度，点击由适配器播放或停止。
 */
public class VoiceRxRow extends BaseChattingRow {

	public VoiceRxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOICE_ROW_RECEIVED.ordinal();
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Reuses the view only if its holder has the same type. Otherwise it inflates the incoming
		// voice layout, with true for the received side.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_from_voice);
			convertView.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(
					convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			ECMessage msg, int position, boolean showColse) {
		VoiceRowViewHolder holder = (VoiceRowViewHolder) baseHolder;
		if (msg == null) {
			return;
		}
		// Keeps 0 and null for a non-voice body, which gives an empty length label and, for a
		// received message, the loading indicator.
		int duration = 0;
		String local = null;
		if (msg.getBody() instanceof ECVoiceMessageBody) {
			ECVoiceMessageBody body = (ECVoiceMessageBody) msg.getBody();
			duration = body.getDuration();
			local = body.getLocalUrl();
		}
		// The duration is shown in seconds followed by two apostrophes; for example, 12 becomes
		// 12''. A value of 0 or less shows nothing.
		holder.getVoiceLength().setText(duration > 0 ? duration + "''" : "");
		// Only received messages can be downloading: when there is no local path, or the file is
		// not there yet. Sent messages never show the loading indicator.
		boolean downloading = msg.getDirection() == ECMessage.Direction.RECEIVE
				&& (StringUtils.isEmpty(local) || !new File(local).exists());
		holder.getVoiceLoading().setVisibility(downloading ? View.VISIBLE : View.GONE);

		ChattingListAdapter adapter = ((ChattingActivity) context).getChattingAdapter();
		// Chooses a still frame from whether the adapter reports this message as playing. Each
		// bind resets the frame to match the adapter's state.
		holder.getVoiceAnim().setImageResource(
				adapter.isVoicePlaying(msg) ? R.drawable.chatfrom_voice_playing_f1
						: R.drawable.chatfrom_voice_playing_f3);
		holder.getVoicePlayContent().setTag(Integer.valueOf(position));
		holder.getVoicePlayContent().setOnClickListener(adapter.getOnClickListener());
		getMsgStateResId(position, holder, msg, adapter.getOnClickListener());
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view,
			ECMessage msg) {
		return false;
	}
}

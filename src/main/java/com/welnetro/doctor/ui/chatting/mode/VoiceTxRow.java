/*
 * Row for a sent voice message. The data binding comes from VoiceRxRow. Since the direction is not
 * RECEIVE, the download indicator stays hidden. Only the view type and the outgoing layout change.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.VoiceRowViewHolder;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;

/**
 * 发送的语音消息：与收到的语音行相同，另显示发送状态。
 */
public class VoiceTxRow extends VoiceRxRow {

	public VoiceTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOICE_ROW_TRANSMIT.ordinal();
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Same type check. The holder is built with false, for the sent side, on
		// chatting_item_to_voice.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_to_voice);
			convertView.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(
					convertView, false));
		}
		return convertView;
	}
}

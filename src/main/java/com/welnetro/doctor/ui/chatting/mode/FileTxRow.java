/*
 * Row for a sent file message. Data binding is inherited from FileRxRow unchanged. Only the view
 * type and the layout, the outgoing one, differ.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.FileRowViewHolder;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;

/**
 * 发送的文件消息：与收到的文件行相同，另显示发送状态。
 */
public class FileTxRow extends FileRxRow {

	public FileTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.FILE_ROW_TRANSMIT.ordinal();
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Same reuse rule as the received row. The holder is built with false, for the sent side,
		// on the chatting_item_file_to layout.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_file_to);
			convertView.setTag(new FileRowViewHolder(mRowType).initBaseHolder(
					convertView, false));
		}
		return convertView;
	}
}

/*
 * Shows a received file message (video messages are also shown this way) as one chat row.
 * buildChatView creates or reuses the row view and its FileRowViewHolder. buildChattingData then
 * fills in the file name and hooks the click area to the chatting adapter's shared click listener.
 * The listener finds the message through the list position stored as the view tag. FileTxRow
 * reuses the data binding and only swaps the layout.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.FileRowViewHolder;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;

/**
 * 收到的文件消息（视频消息也按文件显示）：显示文件名，点击由适配器打开。
 */
public class FileRxRow extends BaseChattingRow {

	public FileRxRow(int rowType) {
		super(rowType);
	}

	/**
	 * Returned as the adapter's view type, so rows of different kinds never share recycled views.
	 */
	@Override
	public int getChatViewType() {
		return ChattingRowType.FILE_ROW_RECEIVED.ordinal();
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A recycled view is reused only if its holder has this row's type. Otherwise a new
		// container is inflated, and its holder is built with true, which marks the received side.
		// The tag must be a BaseHolder, or the cast fails.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_file_from);
			convertView.setTag(new FileRowViewHolder(mRowType).initBaseHolder(
					convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			ECMessage msg, int position, boolean showColse) {
		FileRowViewHolder holder = (FileRowViewHolder) baseHolder;
		if (msg == null) {
			return;
		}
		// Stays null for a non-file body, so the name text ends up empty.
		String name = null;
		if (msg.getBody() instanceof ECFileMessageBody) {
			ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
			name = body.getFileName();
			// With no file name in the body, the last part of the local path is used instead. For
			// example, a local URL ending in /a/b/report.pdf gives "report.pdf".
			if (StringUtils.isEmpty(name) && !StringUtils.isEmpty(body.getLocalUrl())) {
				name = new File(body.getLocalUrl()).getName();
			}
		}
		holder.getFileName().setText(name);
		// The context must be the ChattingActivity. All rows share the adapter's single listener,
		// and the position tag tells it which message was clicked.
		View.OnClickListener onClickListener = ((ChattingActivity) context)
				.getChattingAdapter().getOnClickListener();
		holder.getClickArea().setTag(Integer.valueOf(position));
		holder.getClickArea().setOnClickListener(onClickListener);
		getMsgStateResId(position, holder, msg, onClickListener);
	}

	/**
	 * Returns false, so the row adds no menu items of its own.
	 */
	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view,
			ECMessage msg) {
		return false;
	}
}

/*
 * Shows a received image message as a thumbnail. getThumbnailPath looks for a local file, first
 * through the imginfo table and then through the message body. If a file exists, Universal Image
 * Loader draws it. If not, a placeholder is shown. Tapping the image goes to the chatting
 * adapter's shared listener, which reads the list position from the view's tag. ImageTxRow
 * inherits all of this and only changes the layout.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.storage.ImgInfoSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.ImageRowViewHolder;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;

/**
 * 收到的图片消息：显示缩略图，缩略图未下载完时显示占位图，点击看大图。
 */
public class ImageRxRow extends BaseChattingRow {

	public ImageRxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.IMAGE_ROW_RECEIVED.ordinal();
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Reuses the recycled view only when its holder type matches. Otherwise it inflates the
		// incoming picture layout, with true marking the received side.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_from_picture);
			convertView.setTag(new ImageRowViewHolder(mRowType).initBaseHolder(
					convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			ECMessage msg, int position, boolean showColse) {
		ImageRowViewHolder holder = (ImageRowViewHolder) baseHolder;
		if (msg == null) {
			return;
		}
		ImageView image = holder.getContentIv();
		String path = getThumbnailPath(msg);
		if (path != null) {
			ImageLoader.getInstance().displayImage("file://" + path, image,
					ImageLoaderConfig.chatDisplayImageOptionsBuilder);
		} else {
			// Cancels any load still pending on this recycled ImageView. Otherwise a load from an
			// earlier row could finish later and replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.pic_thumb_bg);
		}
		View.OnClickListener onClickListener = ((ChattingActivity) context)
				.getChattingAdapter().getOnClickListener();
		// The position tag is how the adapter's shared listener finds the message to open.
		image.setTag(Integer.valueOf(position));
		image.setOnClickListener(onClickListener);
		getMsgStateResId(position, holder, msg, onClickListener);
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view,
			ECMessage msg) {
		return false;
	}

	/**
	 * 本地缩略图：先找图片表里该消息的缩略图，再找消息体的本地文件；都不存在时为null
	 */
	static String getThumbnailPath(ECMessage msg) {
		// Skipped for messages without a msgId, since the table is looked up by msgId.
		if (!StringUtils.isEmpty(msg.getMsgId())) {
			ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(msg.getMsgId());
			if (imgInfo != null && !StringUtils.isEmpty(imgInfo.getThumbImgPath())) {
				// The table keeps only a file name, which is resolved against the image directory.
				// For example, a thumbImgPath of "t1.jpg" becomes <image dir>/t1.jpg. It is used
				// only if that file exists.
				File thumb = new File(FileAccessor.getImagePathName(),
						imgInfo.getThumbImgPath());
				if (thumb.exists()) {
					return thumb.getAbsolutePath();
				}
			}
		}
		// Fallback used when the table has no usable thumbnail. The body's local file is used, but
		// only if it is really on disk.
		if (msg.getBody() instanceof ECFileMessageBody) {
			String local = ((ECFileMessageBody) msg.getBody()).getLocalUrl();
			if (!StringUtils.isEmpty(local) && new File(local).exists()) {
				return local;
			}
		}
		return null;
	}
}

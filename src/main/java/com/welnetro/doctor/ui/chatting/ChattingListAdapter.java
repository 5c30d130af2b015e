/*
 * Shows up to mShowCount messages of conversation mThread through a cursor from
 * IMessageSqlManager, rebuilt by requery on construction, notifyChange and showMore. Each position
 * becomes an ECMessage, is mapped to a ChattingRowType, and is drawn by the IChattingRow stored in
 * mRows at that type's ID, which is also its view type. mShowCount grows with new arrivals and
 * with showMore, and is reset along with mTotalCount when setUsername finds a different thread.
 * One MediaPlayer plays at most one voice message, and mPlayingMsgId lets rows draw the playing
 * state.
 */
package com.welnetro.doctor.ui.chatting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.ConversationSqlManager;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.ImgInfoSqlManager;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.mode.ChattingRowType;
import com.welnetro.doctor.ui.chatting.mode.DescriptionRxRow;
import com.welnetro.doctor.ui.chatting.mode.DescriptionTxRow;
import com.welnetro.doctor.ui.chatting.mode.FileRxRow;
import com.welnetro.doctor.ui.chatting.mode.FileTxRow;
import com.welnetro.doctor.ui.chatting.mode.IChattingRow;
import com.welnetro.doctor.ui.chatting.mode.ImageRxRow;
import com.welnetro.doctor.ui.chatting.mode.ImageTxRow;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.welnetro.doctor.ui.chatting.mode.VoiceRxRow;
import com.welnetro.doctor.ui.chatting.mode.VoiceTxRow;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息列表的适配器：显示会话（im_message 中 sid 为 mThread）最近的 mShowCount 条消息，
 * 下拉时每次多显示 INCREATE_UNIT 条。每条消息按类型和方向交给对应的行绘制；
 * 行上的重发、语音、图片、文件点击都由 getOnClickListener() 处理，view 的 tag 为列表位置。
 */
public class ChattingListAdapter extends BaseAdapter {

	private static final String TAG = "ChattingListAdapter";
	/** 每次多显示的条数 */
	private static final int INCREATE_UNIT = 18;
	/** 与上一条相隔超过该时长才显示时间 */
	private static final long SHOW_TIME_INTERVAL = 3 * 60 * 1000L;

	private final ChattingActivity mContext;
	private final LayoutInflater mInflater;
	private final IChattingRow[] mRows;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mRecipients;
	private long mThread;
	private Cursor mCursor;
	/**
	 * Starts at one page and only grows until the thread changes.
	 */
	private int mShowCount = INCREATE_UNIT;
	/**
	 * The thread's message count at the last requery. 0 means it has not been counted yet, so
	 * requery does not treat the first count as new messages.
	 */
	private int mTotalCount;

	private MediaPlayer mMediaPlayer;
	private String mPlayingMsgId;

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows set the list position as the tag. Views without an Integer tag are ignored.
			if (!(v.getTag() instanceof Integer)) {
				return;
			}
			int position = (Integer) v.getTag();
			ECMessage msg = getItem(position);
			if (msg == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.chatting_state_iv:
				// The state icon acts only for a failed message; taps in other states do nothing.
				if (msg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
					mContext.doResendMsgRetryTips(msg, position);
				}
				break;
			case R.id.chatting_voice_play_content:
				playVoice(msg);
				break;
			case R.id.chatting_content_iv:
				viewImage(msg);
				break;
			case R.id.chatting_click_area:
				openFile(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param template 未使用：每行的消息都由数据库记录组装
	 * @param recipients 聊天对象（账号或群组ID）
	 * @param thread 会话ID，还没有会话时为0
	 */
	public ChattingListAdapter(ChattingActivity context, ECMessage template,
			String recipients, long thread) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRecipients = recipients;
		mThread = thread;
		ChattingRowType[] types = ChattingRowType.values();
		// mRows is indexed by getId(), so the IDs need to cover 0 to values().length - 1 without
		// gaps for every type to get a row.
		mRows = new IChattingRow[types.length];
		for (ChattingRowType type : types) {
			mRows[type.getId()] = createRow(type);
		}
		// The first query runs here, so getCount is correct before the list attaches.
		requery();
	}

	private static IChattingRow createRow(ChattingRowType type) {
		int id = type.getId();
		switch (type) {
		case DESCRIPTION_ROW_TRANSMIT:
			return new DescriptionTxRow(id);
		case IMAGE_ROW_RECEIVED:
			return new ImageRxRow(id);
		case IMAGE_ROW_TRANSMIT:
			return new ImageTxRow(id);
		case FILE_ROW_RECEIVED:
			return new FileRxRow(id);
		case FILE_ROW_TRANSMIT:
			return new FileTxRow(id);
		case VOICE_ROW_RECEIVED:
			return new VoiceRxRow(id);
		case VOICE_ROW_TRANSMIT:
			return new VoiceTxRow(id);
		// DESCRIPTION_ROW_RECEIVED and any type without its own case become the received text row.
		default:
			return new DescriptionRxRow(id);
		}
	}

	/**
	 * 重新按聊天对象查会话ID（第一条消息后会话才建立），返回会话ID；调用方随后 notifyChange
	 */
	public long setUsername(String recipients) {
		mRecipients = recipients;
		long thread = ConversationSqlManager.querySessionIdForBySessionId(recipients);
		// Paging is reset only when the thread changes. The same thread keeps how far the user has
		// scrolled back.
		if (thread != mThread) {
			mThread = thread;
			mTotalCount = 0;
			mShowCount = INCREATE_UNIT;
		}
		return mThread;
	}

	public long getThread() {
		return mThread;
	}

	/**
	 * 重新查询消息并刷新列表（可在任意线程调用）。新增的消息全部显示，不挤掉已显示的。
	 */
	public void notifyChange() {
		// Off the main thread the call reposts itself, so requery and notifyDataSetChanged always
		// run together on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					notifyChange();
				}
			});
			return;
		}
		requery();
		notifyDataSetChanged();
	}

	private void requery() {
		int total = mThread > 0 ? IMessageSqlManager.getTotalCount(mThread) : 0;
		// Example: mShowCount 36 and mTotalCount 40, then two messages arrive, so total is 42 and
		// mShowCount becomes 38, and the 36 rows already shown stay visible.
		if (mTotalCount > 0 && total > mTotalCount) {
			mShowCount += total - mTotalCount;
		}
		mTotalCount = total;
		Cursor old = mCursor;
		try {
			// Thread 0 has no conversation yet, so an empty cursor is used.
			mCursor = mThread > 0 ? IMessageSqlManager.queryIMessageCursor(mThread, mShowCount)
					: IMessageSqlManager.getNullCursor();
		} catch (Exception e) {
			LogUtil.e(TAG, "query messages of " + mRecipients + " failed: " + e);
			// A failed query leaves no cursor, which getCount reads as 0.
			mCursor = null;
		}
		// The old cursor is closed only after the new one is in place, and not when the query
		// returned the same object.
		if (old != null && old != mCursor) {
			old.close();
		}
	}

	/**
	 * 多显示 INCREATE_UNIT 条更早的消息，返回实际多出的条数（本地消息不够时小于 INCREATE_UNIT）
	 */
	public int showMore() {
		// On the main thread notifyChange requeries at once, so the difference is the number of
		// older rows actually added. For example, 18 shown with 25 stored returns 7.
		int before = getCount();
		mShowCount += INCREATE_UNIT;
		notifyChange();
		return Math.max(0, getCount() - before);
	}

	public int getIncreateUnitCnt() {
		return INCREATE_UNIT;
	}

	/** 本地消息是否已全部显示 */
	public boolean isLimitCount() {
		// mShowCount can exceed mTotalCount after showMore, which also counts as everything shown.
		return mShowCount >= mTotalCount;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/** 该语音消息是否正在播放 */
	public boolean isVoicePlaying(ECMessage msg) {
		return msg != null && mPlayingMsgId != null && mPlayingMsgId.equals(msg.getMsgId());
	}

	@Override
	public int getCount() {
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	/**
	 * 该位置的消息；位置无效或记录无法组装时为null
	 */
	@Override
	public ECMessage getItem(int position) {
		// This repositions the shared cursor before reading, so each call, including those from
		// getItemViewType and setTime, leaves it at its own position.
		if (position < 0 || position >= getCount() || !mCursor.moveToPosition(position)) {
			return null;
		}
		try {
			return IMessageSqlManager.packageMessage(mCursor);
		} catch (Exception e) {
			LogUtil.e(TAG, "bad message row " + position + ": " + e);
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mRows.length;
	}

	@Override
	public int getItemViewType(int position) {
		return getRowType(getItem(position));
	}

	private static int getRowType(ECMessage msg) {
		if (msg == null) {
			return ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId();
		}
		int type = ChattingsRowUtils.getMessageRowType(msg);
		// A negative value means ChattingsRowUtils has no row type for this message.
		if (type < 0) {
			// 视频等其它附件按文件显示
			type = msg.getDirection() == ECMessage.Direction.RECEIVE
					? ChattingRowType.FILE_ROW_RECEIVED.getId()
					: ChattingRowType.FILE_ROW_TRANSMIT.getId();
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECMessage msg = getItem(position);
		// A null message gets the received text row through getRowType.
		IChattingRow row = mRows[getRowType(msg)];
		View view = row.buildChatView(mInflater, convertView);
		// The holder is the tag set by the row's buildChatView. setTime and buildChattingBaseData
		// both fill it.
		BaseHolder holder = (BaseHolder) view.getTag();
		setTime(holder.getChattingTime(), msg, position);
		row.buildChattingBaseData(mContext, holder, msg, position, false);
		return view;
	}

	/** 第一条和与上一条相隔较久的消息上方显示时间 */
	private void setTime(TextView timeView, ECMessage msg, int position) {
		if (timeView == null) {
			return;
		}
		long time = msg == null ? 0 : msg.getMsgTime();
		ECMessage previous = position > 0 ? getItem(position - 1) : null;
		// Example: the previous message at 10:00:00 and this one at 10:03:01 are 181000 ms apart,
		// more than 180000, so the time shows. At 10:02:59 it stays hidden. A time of 0 or a null
		// message never shows a time.
		boolean show = time > 0
				&& (previous == null || time - previous.getMsgTime() > SHOW_TIME_INTERVAL);
		if (show) {
			timeView.setText(formatTime(time));
		}
		timeView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private static String formatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		// A different year shows the full date, the same year on another day shows month and day,
		// and the same day shows only the time.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public void onResume() {
		notifyChange();
	}

	/** 停止播放语音 */
	public void onPause() {
		stopVoice();
	}

	public void onDestory() {
		stopVoice();
		// Afterwards the cursor is null and getCount is 0. A later notifyChange would query again.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	// ---------------- 行上的点击 ----------------

	/** 点击正在播放的语音则停止，否则播放该语音 */
	private void playVoice(ECMessage msg) {
		// Read before stopVoice clears mPlayingMsgId, so a tap on the playing message only stops
		// it.
		boolean playing = isVoicePlaying(msg);
		stopVoice();
		if (!playing) {
			String path = msg.getBody() instanceof ECVoiceMessageBody
					? ((ECVoiceMessageBody) msg.getBody()).getLocalUrl() : null;
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				ToastUtil.showMessage("语音还未下载完成");
			} else {
				try {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// On completion the player is released and the list redrawn so the row
							// leaves the playing state.
							stopVoice();
							notifyDataSetChanged();
						}
					});
					// prepare is synchronous and runs inside the click handler.
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					// The ID is set only after start succeeds, so a failed start never marks a
					// message as playing.
					mPlayingMsgId = msg.getMsgId();
				} catch (IOException e) {
					LogUtil.e(TAG, "play " + path + " failed: " + e);
					stopVoice();
					ToastUtil.showMessage("语音播放失败");
				} catch (RuntimeException e) {
					LogUtil.e(TAG, "play " + path + " failed: " + e);
					stopVoice();
					ToastUtil.showMessage("语音播放失败");
				}
			}
		}
		// Redrawing in every case updates both the row that was playing and this one.
		notifyDataSetChanged();
	}

	private void stopVoice() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 未开始播放
			}
			// release runs even when stop failed, so the player is always freed.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPlayingMsgId = null;
	}

	/** 大图浏览：有图片记录时用本地缩略图和大图，否则用消息体的本地文件或服务器地址 */
	private void viewImage(ECMessage msg) {
		ViewImageInfo info = null;
		ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(msg.getMsgId());
		// An imginfo record takes precedence over the message body when both exist.
		if (imgInfo != null) {
			info = new ViewImageInfo();
			info.setIndex(msg.getMsgId());
			info.setThumbnailurl(imgInfo.getThumbImgPath());
			info.setPicurl(imgInfo.getBigImgPath());
		} else if (msg.getBody() instanceof ECFileMessageBody) {
			ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
			// A local file that exists is preferred over the remote URL.
			if (!TextUtils.isEmpty(body.getLocalUrl()) && new File(body.getLocalUrl()).exists()) {
				info = new ViewImageInfo(body.getLocalUrl(), null, true);
			} else if (!TextUtils.isEmpty(body.getRemoteUrl())) {
				info = new ViewImageInfo(null, body.getRemoteUrl(), false);
			}
		}
		if (info == null) {
			ToastUtil.showMessage("图片还未下载完成");
			return;
		}
		ArrayList<ViewImageInfo> images = new ArrayList<ViewImageInfo>();
		images.add(info);
		CCPAppManager.startChattingImageViewAction(mContext, 0, images, false, -1);
	}

	/** 用系统里能打开该类型的应用打开文件；文件还没下载时打开服务器地址 */
	private void openFile(ECMessage msg) {
		if (!(msg.getBody() instanceof ECFileMessageBody)) {
			return;
		}
		ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String local = body.getLocalUrl();
		if (!TextUtils.isEmpty(local) && new File(local).exists()) {
			String ext = DemoUtils.getExtensionName(local);
			String type = ext == null ? null : MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
			intent.setDataAndType(Uri.fromFile(new File(local)), type == null ? "*/*" : type);
		} else if (!TextUtils.isEmpty(body.getRemoteUrl())) {
			// With no local file, the remote URL is opened without a type and the system resolves
			// the handler from the URI.
			intent.setData(Uri.parse(body.getRemoteUrl()));
		} else {
			ToastUtil.showMessage("文件还未下载完成");
			return;
		}
		// Lets the receiving app read the file URI given in the data.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showMessage("没有可以打开该文件的应用");
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "open " + local + " failed: " + e);
			ToastUtil.showMessage("无法打开该文件");
		}
	}
}

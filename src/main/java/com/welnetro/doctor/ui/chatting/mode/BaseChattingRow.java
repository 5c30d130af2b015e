/*
 * Template for chat rows. buildChattingBaseData fills the avatar and sender name from the message,
 * then always delegates to the subclass's buildChattingData. Avatar and name come from the user's
 * own profile for sent messages, and for received messages from the message's userData, falling
 * back to the local contact store. getMsgStateResId is a helper subclasses call to show the
 * sending progress or the failed-resend icon on sent rows. Each row type is bound to a holder
 * whose direction-specific views may be null.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.IMChattingHelper;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天行的基类：先填头像和发送者名字，再交给子类按消息内容绑定。
 */
public abstract class BaseChattingRow implements IChattingRow {

	/** 该行的类型，即 ChattingRowType 的 ordinal */
	protected int mRowType;

	public BaseChattingRow(int rowType) {
		mRowType = rowType;
	}

	/**
	 * 按消息内容绑定holder
	 */
	public abstract void buildChattingData(Context context, BaseHolder baseHolder,
			ECMessage detail, int position, boolean showColse);

	public abstract boolean onCreateRowContextMenu(ContextMenu contextMenu, View view,
			ECMessage msg);

	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder,
			ECMessage detail, int position, boolean showColse) {
		// A null message skips the avatar step, but buildChattingData still runs, so subclasses
		// must handle a null detail.
		if (detail != null) {
			setAvatarAndName(context, baseHolder, detail);
		}
		buildChattingData(context, baseHolder, detail, position, showColse);
	}

	/**
	 * 发送行的状态：发送中显示进度，失败显示重发图标（点击由listener处理，tag为列表位置），
	 * 其它情况都不显示。
	 * 
	 * @return 显示的图标资源，没有图标时为0
	 */
	protected int getMsgStateResId(int position, BaseHolder holder, ECMessage msg,
			View.OnClickListener listener) {
		// Trace: SEND+FAILED shows the resend icon with the position tag, hides progress and
		// returns that id. SEND+SENDING shows progress, hides the icon and returns 0. RECEIVE
		// returns 0, and its views are null.
		int resId = 0;
		boolean sending = false;
		if (msg != null && msg.getDirection() == ECMessage.Direction.SEND) {
			if (msg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
				resId = R.drawable.msg_state_failed_resend;
			}
			sending = msg.getMsgStatus() == ECMessage.MessageStatus.SENDING;
		}
		ProgressBar progress = holder.getUploadState();
		if (progress != null) {
			progress.setVisibility(sending ? View.VISIBLE : View.GONE);
		}
		ImageView state = holder.getChattingState();
		if (state != null) {
			if (resId != 0) {
				state.setImageResource(resId);
				state.setTag(Integer.valueOf(position));
				state.setOnClickListener(listener);
				state.setVisibility(View.VISIBLE);
			} else {
				// The listener is cleared because recycled rows would otherwise keep a resend
				// click from a previous message.
				state.setOnClickListener(null);
				state.setVisibility(View.GONE);
			}
		}
		return resId;
	}

	/**
	 * 收到的消息是否由患者发出（userData 中用户类型为 pa）
	 */
	protected boolean isPatient(String from, ECMessage msg) {
		// from is the sender's user type taken from userData, not an account id, and it counts
		// only for received messages.
		return msg != null && msg.getDirection() == ECMessage.Direction.RECEIVE
				&& "pa".equals(from);
	}

	/**
	 * 发送的消息用自己的头像；收到的消息优先用 userData 里的名字和头像，
	 * 没有时查本地联系人。群聊里显示发送者名字。
	 */
	private void setAvatarAndName(Context context, BaseHolder holder, ECMessage msg) {
		String name = null;
		String head = null;
		// Doctor avatar options are the default and switch to patient options only when userData
		// marks the sender as "pa".
		DisplayImageOptions options = ImageLoaderConfig.opDoctorHeadImg72;
		if (msg.getDirection() == ECMessage.Direction.SEND) {
			head = UserManager.getInstance().getHeadImage();
		} else {
			UserDataMsg dataMsg = JSONParsing.jsonToUserDataMsg(msg.getUserData());
			if (dataMsg != null) {
				name = dataMsg.getUserName();
				head = dataMsg.getUserHeadImage();
				if ("pa".equals(dataMsg.getUserType())) {
					options = ImageLoaderConfig.opPatientHeadImg72;
				}
			}
			// The contact lookup runs only when userData gave no name, and then its avatar
			// replaces the userData one as well.
			if (StringUtils.isEmpty(name)) {
				ECContacts contact = ContactsPatientsSqlManager.getContact(IMChattingHelper
						.getVoipAccount(msg.getForm()));
				if (contact != null) {
					name = contact.getNickname();
					head = contact.getHeadurl();
				}
			}
		}
		ImageView avatar = holder.getChattingAvatar();
		if (avatar != null) {
			ImageLoader.getInstance().displayImage(
					UrlUtil.getAvatarUrl(APIService.IMAGE, head), avatar, options);
		}
		TextView user = holder.getChattingUser();
		if (user != null) {
			// Names show only inside ChattingActivity when isPeerChat is true and a name exists,
			// and are hidden elsewhere.
			boolean group = context instanceof ChattingActivity
					&& ((ChattingActivity) context).isPeerChat();
			user.setText(name);
			user.setVisibility(group && !StringUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
		}
	}
}

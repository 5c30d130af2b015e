package com.welnetro.doctor.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.modify.TextBean;
import com.welnetro.doctor.common.modify.XiaoYiMessageBeanModify;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.ECAtSessionId;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.ConversationSqlManager;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.chatting.base.EmojiconTextView;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackPainBean;
import com.welnetro.doctor.ui.chatting.form.bean.XiaoYiMessageBean;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.mode.Conversation;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话列表（消息tab）：头像、名称、最后一条消息、时间和未读数
 */
public class ConversationAdapter extends CCPListAdapter<Conversation> {

	/** 群发助手的会话 */
	private static final String MASS_ASSISTANT_SESSION = "847582000051940qfzs";
	/** 工作组头像，按headImgFlag选，0 和 1 相同 */
	private static final int[] GROUP_HEADS = { R.drawable.list_left_head_zn01,
			R.drawable.list_left_head_zn01, R.drawable.list_left_head_zn02,
			R.drawable.list_left_head_zn03, R.drawable.list_left_head_zn04,
			R.drawable.list_left_head_zn05, R.drawable.list_left_head_zn06 };
	/** 群聊头像，按headImgFlag选 */
	private static final int[] GROUP_CHAT_HEADS = { R.drawable.list_left_head_gzz01,
			R.drawable.list_left_head_gzz01, R.drawable.list_left_head_gzz02,
			R.drawable.list_left_head_gzz03, R.drawable.list_left_head_gzz04,
			R.drawable.list_left_head_gzz05, R.drawable.list_left_head_gzz06 };

	private final int padding;
	private int avatarHeight;
	/** 有人@我的会话 */
	private Map<String, String> atSessionMap = new HashMap<String, String>();
	private OnListAdapterCallBackListener mCallBackListener;

	public ConversationAdapter(Context context, OnListAdapterCallBackListener listener) {
		super(context, new Conversation());
		mCallBackListener = listener;
		padding = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
		// 头像按占位图的高度显示成正方形
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_left_head_zn01);
		avatarHeight = bitmap.getHeight();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void initCursor() {
		notifyChange();
	}

	@Override
	protected Conversation getItem(Conversation item, Cursor cursor) {
		Conversation conversation = new Conversation();
		conversation.setCursor(cursor);
		// 私有群的名称换成成员名字
		if (conversation.getUsername() != null && conversation.getUsername().endsWith("@priategroup.com")) {
			ArrayList<String> memberIds = GroupMemberSqlManagerNew.getGroupMemberID(conversation.getSessionId());
			if (memberIds != null) {
				String[] members = memberIds.toArray(new String[memberIds.size()]);
				conversation.setUsername(DemoUtils.listToString(ContactsPatientsSqlManager.getContactName(members), ","));
			}
		}
		return conversation;
	}

	@Override
	protected void notifyChange() {
		if (mCallBackListener != null) {
			mCallBackListener.OnListAdapterCallBack();
		}
		Cursor cursor = ConversationSqlManager.getConversationCursorNew(UserManager.getInstance().getSaveID());
		atSessionMap.clear();
		atSessionMap.putAll(ECAtSessionId.getAtSessionIds());
		if (cursor != null) {
			setCursor(cursor);
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.conversation_item, null);
			holder = new ViewHolder();
			holder.user_avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.nickname_tv = (TextView) convertView.findViewById(R.id.nickname_tv);
			holder.group_within_flag = (TextView) convertView.findViewById(R.id.group_within_flag);
			holder.last_msg_tv = (EmojiconTextView) convertView.findViewById(R.id.last_msg_tv);
			holder.tipcnt_tv = (TextView) convertView.findViewById(R.id.tipcnt_tv);
			holder.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.user_avatar.getLayoutParams();
			lp.height = avatarHeight;
			lp.width = avatarHeight;
			holder.user_avatar.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Conversation conversation = getItem(position);
		if (conversation == null) {
			return convertView;
		}
		holder.nickname_tv.setText(conversation.getUsername());
		holder.last_msg_tv.setText(getConversationSnippet(conversation));
		// 发送失败/发送中的图标
		holder.last_msg_tv.setCompoundDrawablesWithIntrinsicBounds(getSendStatusDrawable(conversation), null, null, null);
		holder.update_time_tv.setText(DateUtil.getDateString(conversation.getDateTime(), 3).trim());
		holder.update_time_tv.setVisibility(View.VISIBLE);
		int unread = conversation.getUnreadCount();
		holder.tipcnt_tv.setText(unread > 99 ? "99+" : String.valueOf(unread));
		holder.tipcnt_tv.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);

		String sessionId = conversation.getSessionId();
		int flag = conversation.getHeadImgFlag();
		if (sessionId != null && sessionId.startsWith("g")) {
			// 群组："A" 是工作组，其他是群聊
			if ("A".equals(conversation.getIsChatGroup())) {
				holder.nickname_tv.setText(conversation.getUsername() + "工作组");
				holder.group_within_flag.setVisibility(View.VISIBLE);
				holder.user_avatar.setImageResource(GROUP_HEADS[flag >= 0 && flag < GROUP_HEADS.length ? flag : 0]);
			} else {
				holder.group_within_flag.setVisibility(View.INVISIBLE);
				holder.user_avatar.setImageResource(GROUP_CHAT_HEADS[flag >= 0 && flag < GROUP_CHAT_HEADS.length ? flag : 0]);
			}
			holder.user_avatar.setPadding(0, 0, 0, 0);
		} else if (MASS_ASSISTANT_SESSION.equals(sessionId)) {
			holder.user_avatar.setImageResource(R.drawable.list_left_head_qfzs);
			holder.user_avatar.setPadding(padding, padding, padding, padding);
			holder.group_within_flag.setVisibility(View.INVISIBLE);
		} else {
			holder.group_within_flag.setVisibility(View.INVISIBLE);
			holder.user_avatar.setPadding(0, 0, 0, 0);
			ECContacts contact = ContactsPatientsSqlManager.getContact(sessionId);
			String url = UrlUtil.getAvatarUrl(APIService.IMAGE, contact == null ? null : contact.getHeadurl());
			ImageLoader.getInstance().displayImage(url, holder.user_avatar, ImageLoaderConfig.opPatientHeadImg96);
		}
		return convertView;
	}

	/**
	 * 最后一条消息的摘要：语音/文件/图片/视频显示类型，特殊消息（小依、患教、表单、调查表、病历）显示名称
	 */
	private CharSequence getConversationSnippet(Conversation conversation) {
		CharSequence string;
		int type = conversation.getMsgType();
		if (type == ECMessage.Type.VOICE.ordinal()) {
			string = mContext.getString(R.string.app_voice);
		} else if (type == ECMessage.Type.FILE.ordinal()) {
			string = mContext.getString(R.string.app_file);
		} else if (type == ECMessage.Type.IMAGE.ordinal()) {
			string = mContext.getString(R.string.app_pic);
		} else if (type == ECMessage.Type.VIDEO.ordinal()) {
			string = mContext.getString(R.string.app_video);
		} else {
			String content = conversation.getContent();
			XiaoYiMessageBeanModify xiaoYiModify = JSONParsing.parsingJson2(content);
			ArticleInfo article = JSONParsing.jsonToArticleInfo(content);
			FeedbackPainBean painBean = JSONParsing.jsonToFeedbacPainBean(content);
			FeedbackDiscomfortBean discomfortBean = JSONParsing.jsonToFeedbackDiscomfortBean(content);
			QuestionnaireInfo quesInfo = JSONParsing.jsonToQuesBean(content);
			XiaoYiMessageBean xiaoYi = JSONParsing.parsingJson(content);
			TextBean textBean = JSONParsing.parsingJsontext(content);
			ECContacts record = ECContacts.switchStringToECContactsWhenSendMedicalRecord(content);
			if (xiaoYiModify != null && !StringUtils.isEmpty(xiaoYiModify.getTypeDetails())) {
				string = xiaoYiModify.getTitle();
			} else if (article != null && !StringUtils.isEmpty(article.getArticleId())) {
				string = "患教分享";
			} else if ((painBean != null && painBean.getFormNum() != 0)
					|| (discomfortBean != null && discomfortBean.getFormNum() != 0)) {
				string = "表单消息";
			} else if (!StringUtils.isEmpty(content) && quesInfo != null && !StringUtils.isEmpty(quesInfo.getSurveyId())) {
				string = "调查表";
			} else if (xiaoYi != null && !StringUtils.isEmpty(xiaoYi.getTypeDetails())) {
				string = xiaoYi.getTitle();
			} else if (textBean != null && !StringUtils.isEmpty(textBean.getMsgId())) {
				string = textBean.getContent();
			} else if (record != null && !TextUtils.isEmpty(record.getPatientsId())) {
				string = "病历";
			} else {
				string = content;
			}
		}
		if (string == null) {
			string = "";
		}
		if ("A".equals(conversation.getIsChatGroup()) && atSessionMap.containsKey(conversation.getSessionId())) {
			// 有人@我
			string = Html.fromHtml(mContext.getString(R.string.conversation_at, TextUtils.htmlEncode(string.toString())));
		}
		return string;
	}

	private Drawable getSendStatusDrawable(Conversation conversation) {
		if (conversation.getSendStatus() == ECMessage.MessageStatus.FAILED.ordinal()) {
			return DemoUtils.getDrawables(mContext, R.drawable.msg_state_failed);
		} else if (conversation.getSendStatus() == ECMessage.MessageStatus.SENDING.ordinal()) {
			return DemoUtils.getDrawables(mContext, R.drawable.msg_state_sending);
		}
		return null;
	}

	private static class ViewHolder {
		ImageView user_avatar;
		TextView nickname_tv;
		TextView group_within_flag;
		EmojiconTextView last_msg_tv;
		TextView tipcnt_tv;
		TextView update_time_tv;
	}
}

/*
 * Turns a database cursor of chat conversations into list rows, each showing a display name, an
 * unread-count bubble and an avatar chosen by session kind. notifyChange is the refresh path: it
 * calls back the listener, swaps in a new cursor from ConversationSqlManager, reloads the set of
 * sessions with an @-mention, and then notifies the list; initCursor just runs it once.
 * getItem(Conversation, Cursor) builds each row's Conversation from the cursor, and getView binds
 * it into a recycled ViewHolder. The avatar size is fixed once in the constructor from a bundled
 * drawable's height.
 */
package com.welnetro.doctor.common.modify;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.ECAtSessionId;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.ConversationSqlManager;
import com.welnetro.doctor.storage.DraftOrderSqlManage;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.CCPListAdapter;
import com.welnetro.doctor.ui.chatting.base.EmojiconTextView;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackPainBean;
import com.welnetro.doctor.ui.chatting.form.bean.XiaoYiMessageBean;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.mode.Conversation;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.GroupNoticeHelper;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConversationAdapterModify extends CCPListAdapter<Conversation> {

	/**
	 * Pixel size of the OneDPPadding dimension, used as inner padding for the avatar of the one
	 * fixed session.
	 */
	private final int padding;
	/**
	 * Height in pixels of list_left_head_zn01, measured once and then used as both the width and
	 * the height of every row avatar.
	 */
	private int avatarHeight;
	/**
	 * Session ids that carry an @-mention, refilled from ECAtSessionId on every notifyChange and
	 * checked by getConversationSnippet.
	 */
	private Map<String,String>  atSessionMap = new HashMap<String, String>();
	private OnListAdapterCallBackListener mCallBackListener;
	
	public ConversationAdapterModify(Context context,OnListAdapterCallBackListener listener){
		super(context, new Conversation());
		mCallBackListener = listener;
		padding = context.getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
		
       // The bitmap is decoded only to read its height, then recycled because nothing else holds
       // it.
       Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.list_left_head_zn01);
        
        avatarHeight = bitmap.getHeight();
       
        if (!bitmap.isRecycled()) {
            // 回收
        	bitmap.recycle();
        }
	}
	
	   @Override
	    protected void initCursor() {
	        notifyChange();
	    }
	    @Override
	    protected Conversation getItem(Conversation item, Cursor cursor) {
	        // A new Conversation is built for each call; the item argument is not reused.
	        Conversation conversation = new Conversation();
	        conversation.setCursor(cursor);
	        // When a username ends with the private-group suffix, it is replaced by the group
	        // members' contact names joined with commas, for example members named A and B give
	        // "A,B". If the member id list is null, the stored username stays.
	        if(conversation.getUsername() != null && conversation.getUsername().endsWith("@priategroup.com")){
	        	ArrayList<String> mArrayList = GroupMemberSqlManagerNew.getGroupMemberID(conversation.getSessionId());
	        	if(mArrayList != null){
	        		String[] members = new String[mArrayList.size()];
		        	members = mArrayList.toArray(members);
		        	String memberStr = DemoUtils.listToString(ContactsPatientsSqlManager.getContactName(members),",");
		        	conversation.setUsername(memberStr);
	        	}
	        }
	        return conversation;
	    }
	     
	    private final CharSequence getConversationTime(Conversation coversation) {
	        return DateUtil.getDateString(coversation.getDateTime(), 3).trim();
	    }
	     
	    private final CharSequence getConversationSnippet(Conversation conversation) {
	        if (conversation == null) {
				return "";
			}
	        CharSequence string = null;
	        if("ec_group@yuntongxun.com".equals(conversation.getSessionId())) {
	        	GroupNoticeHelper.getNoticeContent(conversation.getContent()).toString();
	        }
	        // Voice, file, image and video are matched by comparing the stored type with
	        // ECMessage.Type ordinals, so the database must hold the enum ordinal. These four
	        // types get a fixed label string.
	        if(conversation.getMsgType() == ECMessage.Type.VOICE.ordinal()){
	        	string = mContext.getString(R.string.app_voice);
	        }else if(conversation.getMsgType() == ECMessage.Type.FILE.ordinal()){
	        	string = mContext.getString(R.string.app_file);
	        }else if(conversation.getMsgType() == ECMessage.Type.IMAGE.ordinal()){
	        	string = mContext.getString(R.string.app_pic);
	        }else if(conversation.getMsgType() == ECMessage.Type.VIDEO.ordinal()){
	        	string = mContext.getString(R.string.app_video);
	        }else{
	        	// Every parser runs on the content, and the first check below that matches wins.
	        	// The order is: modified XiaoYi message, article share, pain or discomfort form,
	        	// questionnaire, XiaoYi message, plain text, medical record, and finally the raw
	        	// content.
	        	String content = conversation.getContent();

				XiaoYiMessageBean xiaoYiMessage = JSONParsing.parsingJson(content); //小依消息
				XiaoYiMessageBeanModify xiaoYiMessageBeanModify = JSONParsing.parsingJson2(content);
				TextBean textBean = JSONParsing.parsingJsontext(content); //文本消息
				ArticleInfo jsonToArticleInfo = JSONParsing.jsonToArticleInfo(content); //患教分享消息
				FeedbackPainBean painBean = JSONParsing.jsonToFeedbacPainBean(content); //分享疼痛表消息
				FeedbackDiscomfortBean feedbackDiscomfortBean = JSONParsing.jsonToFeedbackDiscomfortBean(content); //分享不适反馈表消息
				QuestionnaireInfo quesInfo = JSONParsing.jsonToQuesBean(content); //分享调查表问卷消息
				ECContacts jsonToPatientInfoBean = ECContacts.switchStringToECContactsWhenSendMedicalRecord(content); //发送病例消息

				// Most of these branches return at once and skip the @-mention prefix. Only the
				// medical-record label and the four media labels reach the mention check below.
				if (xiaoYiMessageBeanModify != null && !StringUtils.isEmpty(xiaoYiMessageBeanModify.getTypeDetails()))
					return xiaoYiMessageBeanModify.getTitle();
				else if(jsonToArticleInfo != null && !StringUtils.isEmpty(jsonToArticleInfo.getArticleId()))
					return "患教分享";
				else if((painBean != null && painBean.getFormNum() != 0) || (feedbackDiscomfortBean != null && feedbackDiscomfortBean.getFormNum() != 0))
					return "表单消息";
				else if(!StringUtils.isEmpty(content) && quesInfo != null && !StringUtils.isEmpty(quesInfo.getSurveyId()))
					return "调查表";
				else if (xiaoYiMessage != null && !StringUtils.isEmpty(xiaoYiMessage.getTypeDetails()))
					return xiaoYiMessage.getTitle();
				else if (textBean != null && !StringUtils.isEmpty(textBean.getMsgId()))
					return textBean.getContent();
				else if (jsonToPatientInfoBean != null && !TextUtils.isEmpty(jsonToPatientInfoBean.getPatientsId()))//病历消息
					string = "病历";
				else
					return conversation.getContent();
	        }

			// For sessions whose isChatGroup is "A" and that have a pending mention, the label is
			// put into the conversation_at string and rendered as HTML.
			if ("A".equals(conversation.getIsChatGroup()) && atSessionMap.containsKey(conversation.getSessionId())) {
				//@我
				string = Html.fromHtml(mContext.getString(R.string.conversation_at,string));
			}
	        return string;
	    }
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder mViewHolder = null;
	        // A view without a tag is inflated fresh, so the tag serves as the marker that a row
	        // has been set up and can be recycled.
	        if (convertView == null || convertView.getTag() == null) {
	            convertView = View.inflate(mContext, R.layout.activity_conversation_modify, null);
	            mViewHolder = new ViewHolder();
	            mViewHolder.user_avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
	            mViewHolder.nickname_tv =(TextView) convertView.findViewById(R.id.nickname_tv);
	            mViewHolder.tipcnt_tv = (TextView) convertView.findViewById(R.id.tipcnt_tv);
	            mViewHolder.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
	            mViewHolder.group_within_flag = (TextView) convertView.findViewById(R.id.group_within_flag);
	            mViewHolder.conversation_item_ll = (LinearLayout) convertView.findViewById(R.id.conversation_item_ll);
	            
	            // The avatar is forced to a square of avatarHeight by avatarHeight, so every row
	            // keeps the same size whatever image is loaded later.
	            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mViewHolder.user_avatar.getLayoutParams();
	            mLayoutParams.height = avatarHeight;
	            mLayoutParams.width = avatarHeight;
	            mViewHolder.user_avatar.setLayoutParams(mLayoutParams);
	            convertView.setTag(mViewHolder);
	        }else{
	            mViewHolder = (ViewHolder) convertView.getTag();
	        }
 
	        // A null item leaves the recycled row showing the previous row's content.
	        Conversation conversation = getItem(position);
			Log.d("convertion", String.valueOf(conversation != null ? conversation.getUsername() : null));
	        if(conversation != null){
	        	mViewHolder.nickname_tv.setText(conversation.getUsername());

				DraftOrderSqlManage.queryDraft(conversation.getSessionId(), UserManager.getInstance().getVoipAccount());
	        	//未读消息
	        	mViewHolder.tipcnt_tv.setText(conversation.getUnreadCount()+"");
	        	//无未读消息时隐藏消息气泡
				mViewHolder.tipcnt_tv.setVisibility((conversation.getUnreadCount()==0)?View.GONE:View.VISIBLE);
				//隐藏消息时间
	        	mViewHolder.update_time_tv.setVisibility(View.GONE);

	            // Session ids starting with "g" are groups. isChatGroup "A" gets the name suffix
	            // 工作组, shows the in-group flag and uses the work-group avatar set. Any other value
	            // hides the flag and uses the group-chat avatar set. Both sets are chosen by the
	            // stored head-image flag.
	            if(conversation.getSessionId().startsWith("g")){
	                   String isChatGroup = conversation.getIsChatGroup();
	                if (!StringUtils.isEmpty(isChatGroup) && isChatGroup.equals("A")) {
						int falg = conversation.getHeadImgFlag();
						mViewHolder.nickname_tv.setText(conversation.getUsername()+"工作组");
						mViewHolder.group_within_flag.setVisibility(View.VISIBLE);
	                	setGroupBg(mViewHolder.user_avatar,falg);
	                }else{
						int falg = conversation.getHeadImgFlag();
						mViewHolder.group_within_flag.setVisibility(View.INVISIBLE);
						setGroupChatBg(mViewHolder.user_avatar,falg);
	                }
	            	// Padding is cleared because a recycled view may still carry the padding set
	            	// in the fixed-session branch.
	            	mViewHolder.user_avatar.setPadding(0,0,0,0);
	            }else if(conversation.getSessionId().equals("847582000051940qfzs")){
	            	mViewHolder.user_avatar.setImageResource(R.drawable.list_left_head_qfzs);
	                mViewHolder.user_avatar.setPadding(padding,padding,padding,padding);
					mViewHolder.group_within_flag.setVisibility(View.INVISIBLE);
	            }else{
					mViewHolder.group_within_flag.setVisibility(View.INVISIBLE);
					// Other sessions are looked up as patient contacts. When no contact is found,
					// the avatar keeps whatever image the recycled view last had.
					ECContacts mContact = ContactsPatientsSqlManager.getContact(conversation.getSessionId());
					if (mContact != null){
						String url = UrlUtil.getAvatarUrl(APIService.IMAGE, mContact.getHeadurl());
						ImageLoader.getInstance().displayImage(url, mViewHolder.user_avatar, ImageLoaderConfig.opPatientHeadImg96);
					}
	            }
	        }
	         
	        return convertView;
	    }
	    @Override
	    protected void notifyChange() {
	    	// The listener is called before the cursor is replaced, so it runs even when the query
	    	// returns null.
	    	if(mCallBackListener != null){
	   		 mCallBackListener.OnListAdapterCallBack();
	   	 }
	        // The query is keyed by the saved user id plus a fixed second argument. A null cursor
	        // keeps the current one.
	        Cursor cursor = ConversationSqlManager.getConversationCursorNew2(UserManager.getInstance().getSaveID(),"84758200005287");
	        if (cursor != null) {
	            setCursor(cursor);
	        }
			// The map is cleared before refilling, so mentions no longer reported by ECAtSessionId
			// drop out.
			atSessionMap.clear();
			atSessionMap.putAll(ECAtSessionId.getAtSessionIds());
	        super.notifyDataSetChanged();
	    }
	    /**
	     * Maps the send status to a state icon by comparing ECMessage.MessageStatus ordinals:
	     * FAILED and SENDING get their drawables, and any other status gets null.
	     */
	    private static Drawable getChattingSnippentCompoundDrawables(
				Context context, Conversation conversation) {

			if (conversation.getSendStatus() == ECMessage.MessageStatus.FAILED.ordinal()) {
				return DemoUtils.getDrawables(context,
						R.drawable.msg_state_failed);
			} else if (conversation.getSendStatus() == ECMessage.MessageStatus.SENDING
					.ordinal()) {
				return DemoUtils.getDrawables(context,
						R.drawable.msg_state_sending);
			}
			return null;
		}
	    
	    /**
	     * Caches the row's views so a recycled row avoids repeated findViewById calls. getView
	     * fills only avatar, nickname, unread count, time, group flag and the item layout; the
	     * remaining fields stay null.
	     */
	    private static class ViewHolder{
	    	ImageView user_avatar;
	        TextView nickname_tv;
	        TextView group_within_flag;
	        EmojiconTextView last_msg_tv;
	        TextView tipcnt_tv;
	        TextView update_time_tv;
	        ImageView prospect_iv;
	        ImageView image_input_text;
	        LinearLayout conversation_item_ll;
	    }
		/**
		 * Flags 0 and 1 both map to the first work-group image and 2–6 map to their numbered
		 * images. Any other value leaves the ImageView's current image unchanged, which on a
		 * recycled row is the previous row's avatar.
		 */
		public void setGroupBg(ImageView myImageView,int flag){
			switch (flag) {
				case 0:
					myImageView.setImageResource(R.drawable.list_left_head_zn01);
					break;

				case 1:
					myImageView.setImageResource(R.drawable.list_left_head_zn01);
					break;
				case 2:
					myImageView.setImageResource(R.drawable.list_left_head_zn02);
					break;
				case 3:
					myImageView.setImageResource(R.drawable.list_left_head_zn03);
					break;
				case 4:
					myImageView.setImageResource(R.drawable.list_left_head_zn04);
					break;
				case 5:
					myImageView.setImageResource(R.drawable.list_left_head_zn05);
					break;
				case 6:
					myImageView.setImageResource(R.drawable.list_left_head_zn06);
					break;
			}
		}
		/**
		 * Same mapping as setGroupBg but with the group-chat image set: 0 and 1 share the first
		 * image, 2–6 map to their numbered images, and other values change nothing.
		 */
		public void setGroupChatBg(ImageView myImageView,int flag){
			switch (flag) {
				case 0:
					myImageView.setImageResource(R.drawable.list_left_head_gzz01);
					break;
				case 1:
					myImageView.setImageResource(R.drawable.list_left_head_gzz01);
					break;
				case 2:
					myImageView.setImageResource(R.drawable.list_left_head_gzz02);
					break;
				case 3:
					myImageView.setImageResource(R.drawable.list_left_head_gzz03);
					break;
				case 4:
					myImageView.setImageResource(R.drawable.list_left_head_gzz04);
					break;
				case 5:
					myImageView.setImageResource(R.drawable.list_left_head_gzz05);
					break;
				case 6:
					myImageView.setImageResource(R.drawable.list_left_head_gzz06);
					break;
			}
		}
}

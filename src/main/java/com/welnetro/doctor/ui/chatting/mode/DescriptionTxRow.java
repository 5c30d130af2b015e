/*
 * Renders an outgoing chat row whose text body is shown in one of several panels of a
 * DescriptionViewHolder, chosen by the form number in the message's user-data JSON. buildChatView
 * creates or reuses the row view and stores its holder as the tag; buildChattingData later takes
 * that holder back and fills it for one message. Each form-number branch sets the visibility of
 * the panels it uses, because the same holder is reused for different messages as the list
 * scrolls. The last step passes the row's position, holder and message, with the chat adapter's
 * click listener, to the inherited getMsgStateResId.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.form.FeedbackDiscomfortActivity;
import com.welnetro.doctor.ui.chatting.form.FeedbackPainActivity;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.DescriptionViewHolder;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.ChartFileActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QuestionnaireActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row type for outgoing description messages, built on the "chatting_item_to" layout.
 */
public class DescriptionTxRow extends BaseChattingRow {

	public String jsonString;

	public DescriptionTxRow(int type) {
		super(type);
	}

	@Override
	public int getChatViewType() {
		// The ordinal is the view type the adapter uses, so only rows of this type reuse each
		// other's views.
		return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view,
			ECMessage msg) {
		// Returning false adds no context-menu entries for these rows.
		return false;
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A recycled view is reused only when its tag holder has the same row type; otherwise a
		// new container is inflated, so the cast in buildChattingData always finds a
		// DescriptionViewHolder.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_to);
			convertView.setTag(new DescriptionViewHolder(mRowType)
					.initBaseHolder(convertView, false));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(final Context context, BaseHolder baseHolder,
			ECMessage msg, int position, boolean showColse) {
		DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;
		if (null == msg) {
			return;
		}
		// The body is cast to a text body, so this row expects only text messages; the JSON
		// payloads below are read from that text.
		ECTextMessageBody textBody = (ECTextMessageBody) msg.getBody();

		final String textString = textBody.getMessage();
		final String userData = msg.getUserData();

		String formNum = "";
		UserDataMsg userDataMsg = null;
		// User data is parsed only when present. Otherwise formNum stays "", which matches no
		// branch.
		if (!StringUtils.isEmpty(userData)) {
			userDataMsg = JSONParsing.jsonToUserDataMsg(userData);
			formNum = userDataMsg.getFormNum();
		}
		// Both user data and a user type are needed to enter the branch chain. Without them the
		// panels are left as the holder already had them, and only the status step at the end
		// runs.
		if (!StringUtils.isEmpty(userData)
				&& !StringUtils.isEmpty(userDataMsg.getUserType())) {

			// Feedback form: shows the label panel with the avatar mask, and a click opens
			// FeedbackDiscomfortActivity.
			if ("10".equals(formNum)) {
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getTextView().setText("反馈不适");
				holder.getLinearLayout()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context,
										FeedbackDiscomfortActivity.class);
								// Every activity opened from this row's feedback panels gets the
								// "isColse" extra set to true.
								intent.putExtra("isColse", true);
								context.startActivity(intent);
							}
						});
			} else if ("20".equals(formNum)) {
				// Same panel layout as the branch above, but a click opens FeedbackPainActivity.
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getTextView().setText("反馈疼痛");
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);

				holder.getLinearLayout()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context,
										FeedbackPainActivity.class);
								intent.putExtra("isColse", true);
								context.startActivity(intent);
							}
						});
			} else if ("30".equals(formNum)) {
				// The label panel is shown, but the avatar mask's visibility is not set in this
				// branch.
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getTextView().setText("预约住院");
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);

				holder.getLinearLayout()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
							}
						});
			} else if ("50".equals(formNum) || "141".equals(formNum)) {
				// 教育文章
				final ArticleInfo articleInfo = JSONParsing
						.jsonToArticleInfo(textString);
				// If the body cannot be parsed as an article, the method returns here. That also
				// skips the status step at the end of the method.
				if (articleInfo == null) {
					return;
				}
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.VISIBLE);
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getPatientEducationText()
						.setText(articleInfo.getTitle());
				holder.getPatientEducationLayout().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String article_id = articleInfo.getArticleId();
								Intent intent = null;
								// An article of type "2" opens the video player; any other type
								// opens the text article screen. Both receive the same
								// "article_id" extra.
								if (articleInfo.getType().equals("2")) {
									intent = new Intent(context,
											VideoPlayActivity.class);
									intent.putExtra("article_id", article_id);
								} else {
									intent = new Intent(context,
											ArticleActivity.class);
									intent.putExtra("article_id", article_id);
								}
								context.startActivity(intent);
							}
						});
			} else if ("60".equals(formNum)) {
				// 不显示内容
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				// Every content panel is hidden, so only the row frame and status remain.
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
			} else if ("143".equals(formNum) || "142".equals(formNum)) {
				// 调查表
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				holder.getLinearLayout().setVisibility(View.VISIBLE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
				holder.getTextView().setText("调查表");
				holder.getLinearLayout()
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The survey id is read only at click time, from "examine" → "fn"
								// in the message text. For example, {"examine":{"fn":"s1"}} opens
								// QuestionnaireActivity with surveyId "s1". Invalid JSON or a
								// missing field leaves the id empty, and the click does nothing.
								String surveyId = "";
								try {
									JSONObject jsonObject = new JSONObject(
											textString);
									JSONObject jsonObject2 = jsonObject
											.optJSONObject("examine");
									if (jsonObject2 != null) {
										surveyId = jsonObject2.optString("fn");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (!StringUtils.isEmpty(surveyId)) {
									Intent intent = new Intent(context,
											QuestionnaireActivity.class);
									intent.putExtra("isShowSendBtn", false);
									intent.putExtra("surveyId", surveyId);
									intent.putExtra("isChatInto", true);
									context.startActivity(intent);
								}
							}
						});
			} else if ("2".equals(formNum)) {
				// 发送病历

				ECContacts patient = ECContacts
						.switchStringToECContactsWhenSendMedicalRecord(textString);
				// When the body does not yield a patient, the method returns before binding, which
				// also skips the status step.
				if (patient == null) {
					return;
				}
				String name = patient.getNickname();
				String headImg = patient.getHeadurl();
				final String patientId = patient.getPatientsId();

				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getDescTextView().setVisibility(View.GONE);
				holder.getPatientEducationLayout().setVisibility(View.GONE);
				holder.getChattingAvatar().setVisibility(View.VISIBLE);
				holder.getSendMedicalRecord().setVisibility(View.VISIBLE);
				holder.getPatientName().setText(name);
				// The avatar URL is built from the image service base and the patient's head image
				// path, then loaded with the 72-size patient avatar options.
				String imageUrl = UrlUtil.getAvatarUrl(
						APIService.IMAGE, headImg);
				ImageLoader.getInstance().displayImage(imageUrl,
						holder.getPatientHeadImg(),
						ImageLoaderConfig.opPatientHeadImg72);
				holder.getSendMedicalRecord().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the patient id is copied into a fresh ECContacts passed as
								// "HPATIENTS", with "from_where" set to 1. An empty id makes the
								// click a no-op.
								if (!TextUtils.isEmpty(patientId)) {
									Intent intent = new Intent(context,
											ChartFileActivity.class);
									ECContacts ecContacts = new ECContacts();
									ecContacts.setPatientsId(patientId);
									intent.putExtra("HPATIENTS", ecContacts);
									intent.putExtra("from_where", 1);
									context.startActivity(intent);
								}
							}
						});
			} else {
				holder.getLinearLayout().setVisibility(View.GONE);
				holder.getSendMedicalRecord().setVisibility(View.GONE);
				// When showColse is true, the text and avatar mask are hidden. Otherwise the raw
				// message text is shown, and LinkMovementMethod makes any links in it clickable.
				if (showColse) {
					holder.getChattingAvatarMask().setVisibility(View.GONE);
					holder.getDescTextView().setVisibility(View.GONE);
				} else {
					holder.getDescTextView().setVisibility(View.VISIBLE);
					holder.getDescTextView().setText(textBody.getMessage());
					holder.getDescTextView().setMovementMethod(
							LinkMovementMethod.getInstance());

					holder.getChattingAvatarMask().setVisibility(View.VISIBLE);

				}
				holder.getPatientEducationLayout().setVisibility(View.GONE);
			}
		}

		// The context is cast to ChattingActivity, so this row can only be bound inside that
		// activity.
		View.OnClickListener onClickListener = ((ChattingActivity) context)
				.getChattingAdapter().getOnClickListener();
		// Runs for every bound message except the two early returns above.
		getMsgStateResId(position, holder, msg, onClickListener);

	}

}

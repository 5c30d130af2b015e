/*
 * Draws a received chat message whose text body carries a payload, picking the layout from the
 * form number in the message's user-data JSON. buildChatView inflates the received-side container
 * and stores a DescriptionViewHolder as its tag. buildChattingData later gets that holder back as
 * its tag argument. It parses the body text the way the form number calls for, switches holder
 * sections on or off, fills them, and sets click listeners that start other activities. The passed
 * context is cast to ChattingActivity, so this row works only inside that activity.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.TextBean;
import com.welnetro.doctor.common.modify.XiaoYiMessageBeanModify;
import com.welnetro.doctor.common.utils.DensityUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.MsgsFormNumCheckUtils;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.form.FeedbackDiscomfortActivity;
import com.welnetro.doctor.ui.chatting.form.FeedbackPainActivity;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackDiscomfortBean;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackPainBean;
import com.welnetro.doctor.ui.chatting.form.bean.XiaoYiMessageBean;
import com.welnetro.doctor.ui.chatting.holder.BaseHolder;
import com.welnetro.doctor.ui.chatting.holder.DescriptionViewHolder;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.view.ChattingItemContainer;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.ChartFileActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QuestionnaireActivity;
import com.welnetro.doctor.ui.web.GraphicMessageActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each form-number branch sets the visibility of the sections it uses and hides several others, so
 * that state left on the holder by an earlier bind does not show through.
 */
public class DescriptionRxRow extends BaseChattingRow {

    /**
     * Set only in buildChatView; buildChattingData declares a local of the same name, so binding
     * always works on the holder passed in as the tag.
     */
    private DescriptionViewHolder holder;

    /**
     * The row type is kept by the base class as mRowType and later handed to each new
     * DescriptionViewHolder.
     */
    public DescriptionRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // Uses the chatting_item_from layout, the received-side bubble, which matches the
        // DESCRIPTION_ROW_RECEIVED type returned by getChatViewType.
        ChattingItemContainer v = new ChattingItemContainer(inflater, R.layout.chatting_item_from);
        holder = new DescriptionViewHolder(mRowType);
        // The tag is the value returned by initBaseHolder; that tag object is what
        // buildChattingData receives and casts back to DescriptionViewHolder.
        v.setTag(holder.initBaseHolder(v, true));
        return v;
    }

    @Override
    public void buildChattingData(final Context context, BaseHolder tag, ECMessage detail, int position, boolean isColse) {
        // The tag must be the DescriptionViewHolder built in buildChatView, or this cast throws.
        DescriptionViewHolder holder = (DescriptionViewHolder) tag;
        if (detail != null) {
            // Assumes the body is a text body; a message with another body type would fail this
            // cast.
            ECTextMessageBody textBody = (ECTextMessageBody) detail.getBody();

            // Starts as an empty string so a missing body or message gives later parsing "" rather
            // than null.
            String descText = "";
            if (textBody != null && textBody.getMessage() != null) {
                descText = textBody.getMessage();
            }
            // Stays empty when the message has no user data; in that case the whole layout block
            // below is skipped by the same emptiness test.
            String formnum = "";
            UserDataMsg dataMsg = null;
            String userData = detail.getUserData();
            if (!StringUtils.isEmpty(userData)) {
                dataMsg = JSONParsing.jsonToUserDataMsg(userData);
                formnum = dataMsg.getFormNum();
            }

            // Final copy of the body text so the click listeners created below can capture it.
            final String json = descText;
            // Only messages with user data get any section changes; without it, control goes
            // straight to the status update at the end.
            if (!StringUtils.isEmpty(userData)) {
                // Sender type and VoIP id are final so the avatar listener can read them later.
                final String from = dataMsg.getUserType();
                final String userVoip = dataMsg.getUserVoip();


                //点击患者头像进入患者详情
                if (isPatient(from, detail)) {
                    holder.getChattingAvatar().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, PatientsDetailsActivity.class);
                            //根据voip 去数据库查询这个患者的信息并跳转到患者详情页面
                            ECContacts parseDoctor = ContactsPatientsSqlManager.getContactSetPhoto(userVoip);
                            // When no local contact matches the VoIP id, the click does nothing.
                            if (parseDoctor != null) {
                                intent.putExtra("HPATIENTS", parseDoctor);
                                intent.putExtra("fromChattingActivity", true);
                                ChattingActivity chat = (ChattingActivity) context;
                                // The group id is added only for a peer chat, so a one-to-one chat
                                // opens the details page without it.
                                if (chat.isPeerChat()) {
                                    intent.putExtra("groupId", chat.getGroupidSer());
                                }
                                context.startActivity(intent);
                            }
                        }
                    });
                }


                /**
                 * formnum 10 为不适报告 20为疼痛报告 40为小医图文消息
                 * */
                if ("10".equals(formnum)) {

                    // The bean is parsed once at bind time and captured by the click listener, so
                    // the click opens exactly the data shown.
                    final FeedbackDiscomfortBean feedbackDiscomfortBean = JSONParsing.jsonToFeedbackDiscomfortBean(json);
                    holder.getTextView().setText("反馈不适");
                    holder.getLinearLayout().setVisibility(View.VISIBLE);
                    holder.getPatiDocText().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getChattingAvatar().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);


                    // When the sender is not the patient, the label reads "not filled" and the tip
                    // says the doctor sent the form to the patient; otherwise the label reads
                    // "filled" in the filled colour.
                    if (!isPatient(from, detail)) {
                        holder.getViewFeedbackText().setText("未填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_no_fill_color_from));
                        holder.getFeedbackTipsTextView().setText("医生向患者发送了表单");
                    } else {
                        holder.getViewFeedbackText().setText("已填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_fill_color_from));
                    }


                    holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            Intent intent = new Intent(context, FeedbackDiscomfortActivity.class);
                            Bundle bundle = new Bundle();
                            // The bean is wrapped in a Bundle under this key, and the Bundle is
                            // then put into the intent under a second key.
                            bundle.putSerializable("feedbackdiscomfortbundle", feedbackDiscomfortBean);
                            intent.putExtra("feedbackdiscomfortintent", bundle);
                            // Always passes true here, whatever isColse value this method was
                            // called with.
                            intent.putExtra("isColse", true);
                            context.startActivity(intent);
                        }
                    });


                } else if ("20".equals(formnum)) {
                    // Same structure as the "10" branch, but it parses a pain bean and opens
                    // FeedbackPainActivity.
                    final FeedbackPainBean feedbackPainBean = JSONParsing.jsonToFeedbacPainBean(json);
                    holder.getTextView().setText("反馈疼痛");
                    holder.getLinearLayout().setVisibility(View.VISIBLE);
                    holder.getPatiDocText().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getChattingAvatar().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    if (!isPatient(from, detail)) {
                        holder.getViewFeedbackText().setText("未填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_no_fill_color_from));
                        holder.getFeedbackTipsTextView().setText("医生向患者发送了表单");
                    } else {
                        holder.getViewFeedbackText().setText("已填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_fill_color_from));
                    }


                    holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            Intent intent = new Intent(context, FeedbackPainActivity.class);
                            Bundle bundle = new Bundle();
                            // The pain bean travels under the same bundle and intent keys that the
                            // discomfort branch uses.
                            bundle.putSerializable("feedbackdiscomfortbundle", feedbackPainBean);
                            intent.putExtra("feedbackdiscomfortintent", bundle);
                            intent.putExtra("isColse", true);
                            context.startActivity(intent);
                        }
                    });


                } else if ("40".equals(formnum)) {
                    //小医图文消息
                    final XiaoYiMessageBean msgBean = JSONParsing.parsingJson(json);
                    // Graphic-message layout: the mask, form, education and plain-text sections
                    // are hidden and only the XYMessage card is shown.
                    holder.getChattingAvatarMask().setVisibility(View.GONE);
                    holder.getLinearLayout().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.VISIBLE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    // An empty summary or time leaves the text view as it was instead of clearing
                    // it.
                    if (!StringUtils.isEmpty(msgBean.getSummary())) {
                        holder.getGraphicMsgContent().setText(msgBean.getSummary());
                    }
                    if (!StringUtils.isEmpty(msgBean.getMessageTime())) {
                        holder.getGraphicMsgData().setText(msgBean.getMessageTime());
                    }
                    LinearLayout parentlayout = holder.getParentlayout();
                    // Widens the parent layout to full width, with DensityUtil.px2dip(context, 20)
                    // as padding on both sides, so the card spans the row.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    parentlayout.setLayoutParams(linearParams);
                    parentlayout.setPadding(DensityUtil.px2dip(context, 20), 0, DensityUtil.px2dip(context, 20), 0);
                    // The image address is built from the APIService.IMAGE base and the bean's
                    // image path through UrlUtil.processUrl.
                    String url = UrlUtil.processUrl(APIService.IMAGE, msgBean.getImage());
                    ImageLoader.getInstance().displayImage(url, holder.getGraphicMsgPic(), ImageLoaderConfig.opList);
                    holder.getGraphicMsgTitle().setText(msgBean.getTitle());
                    holder.getXYMessage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GraphicMessageActivity.class);
                            // Only typeDetails is sent, under the key "xiaoyiurl".
                            intent.putExtra("xiaoyiurl", msgBean.getTypeDetails());
                            context.startActivity(intent);

                        }
                    });

                }else if("300".equals(formnum)){
                    // Mirrors the "40" branch, but parses with parsingJson2 into the modify bean,
                    // whose click also reports to the server and passes more extras.
                    final XiaoYiMessageBeanModify msgBean=JSONParsing.parsingJson2(json);
                    holder.getChattingAvatarMask().setVisibility(View.GONE);
                    holder.getLinearLayout().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.VISIBLE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(msgBean.getSummary())) {
                        holder.getGraphicMsgContent().setText(msgBean.getSummary());
                    }
                    if (!StringUtils.isEmpty(msgBean.getMessageTime())) {
                        holder.getGraphicMsgData().setText(msgBean.getMessageTime());
                    }
                    LinearLayout parentlayout = holder.getParentlayout();
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    parentlayout.setLayoutParams(linearParams);
                    parentlayout.setPadding(DensityUtil.px2dip(context, 20), 0, DensityUtil.px2dip(context, 20), 0);
                    String url = UrlUtil.processUrl(APIService.IMAGE, msgBean.getImage());
                    ImageLoader.getInstance().displayImage(url, holder.getGraphicMsgPic(), ImageLoaderConfig.opList);
                    holder.getGraphicMsgTitle().setText(msgBean.getTitle());
                    holder.getXYMessage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击后调用
                            APIService.getInstance().getPhysicianassisted(context, Integer.parseInt(msgBean.getMsgId()), new HttpHandler());


                            // Besides the URL key, the title, image, summary and typeDetails are
                            // passed on, so the page gets the card's content as well.
                            Intent intent = new Intent(context, GraphicMessageActivity.class);
                            intent.putExtra("xiaoyiurl", msgBean.getTypeDetails());
                            intent.putExtra("title", msgBean.getTitle());
                            intent.putExtra("image", msgBean.getImage());
                            intent.putExtra("summary", msgBean.getSummary());
                            intent.putExtra("typeDetails", msgBean.getTypeDetails());
                            context.startActivity(intent);

                        }
                    });
                } else if ("0".equals(formnum)) {


                    // Plain text: the raw body string is shown as it is, with no JSON parsing.
                    holder.getLinearLayout().setVisibility(View.GONE); // 表单
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);// 文字教育模块
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getChattingAvatar().setVisibility(View.VISIBLE);
                    holder.getChattingUser().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setText(json);

                } else if ("301".equals(formnum)) {

                    // The body is parsed into a TextBean and only its content field is shown. The
                    // later visibility calls in this branch override the earlier ones, so the mask
                    // and text end up visible.
                    TextBean parsingJsontext = JSONParsing.parsingJsontext(json);
                    holder.getChattingAvatarMask().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getChattingUser().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setText(parsingJsontext.getContent());

                } else if ("50".equals(formnum) || "141".equals(formnum)) {//文字教育

                    // Form numbers "50" and "141" share this education-article layout, which shows
                    // the article title in the education section.
                    final ArticleInfo articleInfo = JSONParsing.jsonToArticleInfo(json);

                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.VISIBLE);

                    holder.getLinearLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);

                    holder.getPatientEducationText().setText(articleInfo.getTitle());

                    holder.getChattingAvatar().setVisibility(View.VISIBLE);

                    holder.getPatientEducationLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String article_id = articleInfo.getArticleId();
                            Intent intent;
                            // Type "2" opens the video player and any other type opens the article
                            // page; both get the same article_id extra.
                            if (articleInfo.getType().equals("2")) // 2是视频
                            {
                                intent = new Intent(context, VideoPlayActivity.class);
                                intent.putExtra("article_id", article_id);
                            } else {
                                intent = new Intent(context, ArticleActivity.class);
                                intent.putExtra("article_id", article_id);
                            }
                            context.startActivity(intent);
                        }
                    });

                } else if("143".equals(formnum)||"142".equals(formnum)){

                    // Questionnaire forms "142" and "143": the body text is kept whole and parsed
                    // only when the card is clicked.
                    final String json2 =descText;
                    holder.getTextView().setText("调查表");
                    holder.getLinearLayout().setVisibility(View.VISIBLE);
                    // Unlike the feedback branches, this one keeps PatiDocText visible.
                    holder.getPatiDocText().setVisibility(View.VISIBLE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getChattingAvatar().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);


                    if (!isPatient(from, detail)) {
                        holder.getViewFeedbackText().setText("未填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_no_fill_color_from));
                        holder.getFeedbackTipsTextView().setText("医生向患者发送了表单");
                    } else {
                        holder.getViewFeedbackText().setText("已填写");
                        holder.getViewFeedbackText().setTextColor(context.getResources().getColor(R.color.chatting_text_fill_color_from));
                    }


                    holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            String fn="";
                            String replyId="";
                            String fi="";
                            try {
                                // Reads fn, replyId and fi from the "examine" object. A missing
                                // object leaves all three empty, and malformed JSON is only
                                // logged, with the same result.
                                JSONObject jsonObj = new JSONObject(json2);
                                JSONObject examine = jsonObj.optJSONObject("examine");
                                if(examine!=null){
                                    fn=examine.optString("fn");
                                    replyId=examine.optString("replyId");
                                    fi=examine.optString("fi");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Opens the questionnaire only when fn is present. For example,
                            // {"examine":{"fn":"7","replyId":"3","fi":"1"}} gives surveyId "7",
                            // replyId "3" and surveyStatus "1"; with no "examine" object the click
                            // does nothing.
                            if(!StringUtils.isEmpty(fn)){
                                Intent intent = new Intent(context, QuestionnaireActivity.class);
                                intent.putExtra("isShowSendBtn", false);
                                intent.putExtra("surveyId", fn);
                                intent.putExtra("replyId", replyId);
                                intent.putExtra("isChatInto", true);
                                intent.putExtra("surveyStatus", fi);
                                context.startActivity(intent);
                            }

                        }
                    });


                }else if ("2".equals(formnum)) {// 发送病历
                    // Form "2" carries a patient record; the body is converted straight into an
                    // ECContacts.
                    final String parseDoctorJson = descText;
                    ECContacts contact = ECContacts.switchStringToECContactsWhenSendMedicalRecord(parseDoctorJson);
                    // When the body cannot be converted, the method returns here, so the
                    // message-status update at the end is skipped for this row.
                    if (contact == null) {
                        return;
                    }
                    String name = contact.getNickname(); // 患者名字
                    String headImg = contact.getHeadurl(); // 患者头像
                    final String patientId = contact.getPatientsId(); // 患者id

                    holder.getLinearLayout().setVisibility(View.GONE);
                    holder.getDescTextView().setVisibility(View.GONE);
                    holder.getPatientEducationLayout().setVisibility(View.GONE);
                    holder.getXYMessage().setVisibility(View.GONE);
                    holder.getChattingAvatar().setVisibility(View.VISIBLE);
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    holder.getSendMedicalRecord().setVisibility(View.VISIBLE);

                    holder.getPatientName().setText(name);
                    // The avatar address is built by UrlUtil.getAvatarUrl from the
                    // APIService.IMAGE base and the contact's head image path.
                    String url = UrlUtil.getAvatarUrl(APIService.IMAGE, headImg);
                    ImageLoader.getInstance().displayImage(url, holder.getPatientHeadImg(), ImageLoaderConfig.opPatientHeadImg72);

                    holder.getSendMedicalRecord().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // An empty patient id makes the click a no-op. Otherwise a fresh
                            // ECContacts carrying only that id is passed, together with from_where
                            // 1.
                            if (!TextUtils.isEmpty(patientId)) {
                                Intent intent = new Intent(context, ChartFileActivity.class);
                                ECContacts patient = new ECContacts();
                                patient.setPatientsId(patientId);
                                intent.putExtra("HPATIENTS", patient);
                                intent.putExtra("from_where", 1);
                                context.startActivity(intent);
                            }
                        }
                    });
                } else {
                    // Fallback for any other form number: a plain text bubble, or an upgrade
                    // notice when the number is not recognised.
                    holder.getSendMedicalRecord().setVisibility(View.GONE);
                    holder.getLinearLayout().setVisibility(View.GONE); // 反馈不适
                    // When isColse is true, the text is cleared and hidden.
                    if (isColse) {
                        holder.getChattingAvatarMask().setVisibility(View.GONE);
                        holder.getDescTextView().setVisibility(View.GONE);
                        holder.getDescTextView().setText("");
                    } else {
                        holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                        holder.getDescTextView().setVisibility(View.VISIBLE);
                        // LinkMovementMethod makes links in the body text clickable.
                        holder.getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
                        holder.getChattingUser().setVisibility(View.VISIBLE);
                        // A number rejected by MsgsFormNumCheckUtils shows a notice asking the
                        // user to upgrade to the latest version; an accepted number shows the raw
                        // body text.
                        if (!MsgsFormNumCheckUtils.checkFormNum(formnum)) {
                            holder.getDescTextView().setText("不支持的消息，请升级到最新版本查看");
                        } else {
                            holder.getDescTextView().setText("");
                            holder.getDescTextView().setText(textBody.getMessage());
                        }
                    }
                    holder.getPatientEducationLayout().setVisibility(View.GONE);// 文字教育模块
                    holder.getXYMessage().setVisibility(View.GONE);
                    // Shows the mask in every fallback case, overriding the hide done when isColse
                    // is true.
                    holder.getChattingAvatarMask().setVisibility(View.VISIBLE);
                    // Final visibility follows the content: an empty text, for example after
                    // isColse cleared it or for an empty body, hides the view, and any text shows
                    // it.
                    if (holder.getDescTextView().getText().toString().isEmpty()) {
                        holder.getDescTextView().setVisibility(View.GONE);
                    } else {
                        holder.getDescTextView().setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs for every non-null message except the early return in the record branch. It
            // uses the adapter's shared click listener to set the send-state indicator for this
            // position.
            ChattingActivity main = (ChattingActivity) context;
            View.OnClickListener mOnClickListener = main.getChattingAdapter().getOnClickListener();
            getMsgStateResId(position, holder, detail, mOnClickListener);

        }
    }

    /**
     * The adapter's view-type id is the enum ordinal, so reordering ChattingRowType changes the
     * value returned here.
     */
    @Override
    public int getChatViewType() {
        return ChattingRowType.DESCRIPTION_ROW_RECEIVED.ordinal();
    }

    /**
     * Returning false means no context menu entries are added for these rows.
     */
    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v,
                                          ECMessage message) {
        return false;
    }

}

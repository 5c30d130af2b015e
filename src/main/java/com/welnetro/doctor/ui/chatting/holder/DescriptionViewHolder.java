/*
 * Caches every view that a text row can show, so binding code can switch between plain text and
 * the various cards by visibility without repeated lookups. initBaseHolder must run once on the
 * inflated row before any getter is used. Views absent from a layout come back null from
 * findViewById, which is why some getters return null on send rows.
 */
package com.welnetro.doctor.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 文本行（chatting_item_from / chatting_item_to）的控件。一条文本消息按表单编号显示为
 * 普通文字、表单卡片、患教文章、小医图文或病历卡片之一；发送行的布局没有小医图文和
 * 表单填写状态，这些getter在发送行返回null。
 */
public class DescriptionViewHolder extends BaseHolder {

	/**
	 * The next six fields make up the plain text and form card area: the bubble layout, text, card
	 * container, card title, fill status and tips.
	 */
	private LinearLayout parentlayout;
	private TextView descTextView;
	private LinearLayout linearLayout;
	private TextView textView;
	private TextView viewFeedbackText;
	private TextView feedbackTipsTextView;
	private TextView patiDocText;
	/**
	 * Patient education article card and its text.
	 */
	private View patientEducationLayout;
	private TextView patientEducationText;
	/**
	 * Assistant card views: the container, title, date, picture and summary text.
	 */
	private View xyMessage;
	private TextView graphicMsgTitle;
	private TextView graphicMsgData;
	private ImageView graphicMsgPic;
	private TextView graphicMsgContent;
	/**
	 * Medical record card with the patient's avatar and name.
	 */
	private View sendMedicalRecord;
	private ImageView patientHeadImg;
	private TextView patientName;

	public DescriptionViewHolder(int type) {
		super(type);
	}

	/**
	 * Shared views are resolved first through initBaseViews, then the text-specific ones. The
	 * method returns this, typed as BaseHolder, so callers can store it like any other holder.
	 */
	public BaseHolder initBaseHolder(View baseView, boolean receive) {
		initBaseViews(baseView, receive);
		parentlayout = (LinearLayout) baseView.findViewById(R.id.chatting_content_area);
		descTextView = (TextView) baseView.findViewById(R.id.chatting_content_itv);
		linearLayout = (LinearLayout) baseView.findViewById(R.id.chatting_content);
		textView = (TextView) baseView.findViewById(R.id.textView);
		viewFeedbackText = (TextView) baseView.findViewById(R.id.view_feedback);
		feedbackTipsTextView = (TextView) baseView.findViewById(R.id.view_feedback_tips);
		patiDocText = (TextView) baseView.findViewById(R.id.tips_tv);
		patientEducationLayout = baseView.findViewById(R.id.PatientEducation);
		patientEducationText = (TextView) baseView.findViewById(R.id.PatientEducationText);
		xyMessage = baseView.findViewById(R.id.articles);
		graphicMsgTitle = (TextView) baseView.findViewById(R.id.article_name);
		graphicMsgData = (TextView) baseView.findViewById(R.id.tvDate);
		graphicMsgPic = (ImageView) baseView.findViewById(R.id.article_image);
		graphicMsgContent = (TextView) baseView.findViewById(R.id.article_content);
		sendMedicalRecord = baseView.findViewById(R.id.card_layout);
		patientHeadImg = (ImageView) baseView.findViewById(R.id.avatar_image);
		patientName = (TextView) baseView.findViewById(R.id.tvName);
		return this;
	}

	/** 气泡所在的纵向布局，小医图文时被拉成整行宽 */
	public LinearLayout getParentlayout() {
		return parentlayout;
	}

	/** 普通文字 */
	public TextView getDescTextView() {
		return descTextView;
	}

	/** 表单卡片（不适、疼痛、住院、调查表） */
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	/** 表单卡片的标题 */
	public TextView getTextView() {
		return textView;
	}

	/** 表单是否已填写 */
	public TextView getViewFeedbackText() {
		return viewFeedbackText;
	}

	/** 表单卡片下方的说明 */
	public TextView getFeedbackTipsTextView() {
		return feedbackTipsTextView;
	}

	/** 调查表卡片上的查看提示 */
	public TextView getPatiDocText() {
		return patiDocText;
	}

	/** 患教文章卡片 */
	public View getPatientEducationLayout() {
		return patientEducationLayout;
	}

	/**
	 * Title text inside the patient education card.
	 */
	public TextView getPatientEducationText() {
		return patientEducationText;
	}

	/** 小医图文卡片 */
	public View getXYMessage() {
		return xyMessage;
	}

	/**
	 * The assistant card's title, date, picture and summary follow in the order they appear in the
	 * card.
	 */
	public TextView getGraphicMsgTitle() {
		return graphicMsgTitle;
	}

	public TextView getGraphicMsgData() {
		return graphicMsgData;
	}

	public ImageView getGraphicMsgPic() {
		return graphicMsgPic;
	}

	public TextView getGraphicMsgContent() {
		return graphicMsgContent;
	}

	/** 病历卡片 */
	public View getSendMedicalRecord() {
		return sendMedicalRecord;
	}

	/**
	 * Avatar and name shown inside the medical record card.
	 */
	public ImageView getPatientHeadImg() {
		return patientHeadImg;
	}

	public TextView getPatientName() {
		return patientName;
	}
}

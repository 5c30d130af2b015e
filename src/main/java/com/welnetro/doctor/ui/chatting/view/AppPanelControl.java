/*
 * Defines the feature ids for the chat panel and two id lists, cap and chatInGroup. getCapability
 * turns a list of ids into Capability items in the same order. Each item's constructor looks up
 * the string and icon resources for its id. AppPanel shows these items and switches on the same
 * ids when one is clicked.
 */
package com.welnetro.doctor.ui.chatting.view;

import com.welnetro.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天功能面板的功能项。cap 是与患者聊天（含患者群）的功能，chatInGroup 是组内沟通的功能。
 */
public class AppPanelControl {

	/**
	 * The ids must stay distinct. Both the constructor below and AppPanel.onCapabilityClick switch
	 * on them.
	 */
	public static final int CAP_TAKE_PICTURE = 1;
	public static final int CAP_SELECT_IMAGE = 2;
	public static final int CAP_MODEL = 3;
	public static final int CAP_FEEDBACK_DISCOMFORT = 4;
	public static final int CAP_FEEDBACK_PAIN = 5;
	public static final int CAP_FEEDBACK_IN_HOSPITAL = 6;
	public static final int CAP_PATIENT_EDUCATION = 7;
	public static final int CAP_OFFICE_PATIENT_EDUCATION = 8;
	public static final int CAP_QUESTIONNAIRE = 9;
	public static final int CAP_MEDICAL_RECORD = 10;

	/**
	 * Public and non-final, so callers can swap or change the array before calling getCapability.
	 */
	public int[] cap = { CAP_TAKE_PICTURE, CAP_SELECT_IMAGE, CAP_MODEL,
			CAP_FEEDBACK_DISCOMFORT, CAP_FEEDBACK_PAIN, CAP_PATIENT_EDUCATION,
			CAP_OFFICE_PATIENT_EDUCATION, CAP_QUESTIONNAIRE };

	public int[] chatInGroup = { CAP_TAKE_PICTURE, CAP_SELECT_IMAGE, CAP_MODEL,
			CAP_MEDICAL_RECORD };

	/**
	 * 把功能ID列表换成带名字和图标的功能项
	 */
	public List<Capability> getCapability(int[] ids) {
		List<Capability> list = new ArrayList<Capability>();
		for (int id : ids) {
			list.add(new Capability(id));
		}
		return list;
	}

	/**
	 * 一个功能项
	 */
	public static class Capability {

		public final int id;
		public final int nameRes;
		public final int iconRes;

		/**
		 * Package-private, so outside code gets items only through getCapability.
		 */
		Capability(int id) {
			this.id = id;
			switch (id) {
			case CAP_TAKE_PICTURE:
				nameRes = R.string.app_panel_tackpic;
				iconRes = R.drawable.input_panel_camera_select;
				break;
			case CAP_SELECT_IMAGE:
				nameRes = R.string.app_panel_pic;
				iconRes = R.drawable.input_panel_image_selector;
				break;
			case CAP_MODEL:
				nameRes = R.string.app_panel_model;
				iconRes = R.drawable.input_panel_reply_select;
				break;
			case CAP_FEEDBACK_DISCOMFORT:
				nameRes = R.string.app_panel_feedback_discomfort;
				iconRes = R.drawable.input_panel_bsfk_selector;
				break;
			case CAP_FEEDBACK_PAIN:
				nameRes = R.string.app_panel_feedback_pain;
				iconRes = R.drawable.input_panel_ttfk_selector;
				break;
			case CAP_FEEDBACK_IN_HOSPITAL:
				nameRes = R.string.app_panel_feedback_zhuyuan;
				iconRes = R.drawable.input_panel_bsfk_selector;
				break;
			case CAP_PATIENT_EDUCATION:
				nameRes = R.string.app_panel_patient_education;
				iconRes = R.drawable.input_panel_wdhj_selector;
				break;
			case CAP_OFFICE_PATIENT_EDUCATION:
				nameRes = R.string.app_panel_patient_office;
				iconRes = R.drawable.input_panel_kshj_selector;
				break;
			case CAP_QUESTIONNAIRE:
				nameRes = R.string.app_panel_patient_questionnaire;
				iconRes = R.drawable.input_panel_dcb_select;
				break;
			// Any id not listed above, including CAP_MEDICAL_RECORD, gets the medical record name
			// and icon.
			default:
				nameRes = R.string.app_panel_medical_record;
				iconRes = R.drawable.input_panel_tjbl_selector;
				break;
			}
		}
	}
}

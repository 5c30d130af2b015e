/*
 * A serializable carrier of a questionnaire's ids, name and status, built from a list reply and
 * passed between activities as an Intent extra.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.bean;

import java.io.Serializable;

/**
 * A questionnaire (调查表) shared in a chat or mass send, handed to QuestionnaireActivity as the
 * "QuestionnaireInfo" extra.
 */
public class QuestionnaireInfo implements Serializable {

	/**
	 * A fixed version id lets copies serialized before a compatible field change still be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Used to build the survey page address and as the key for sending.
	 */
	private String surveyId;
	private String surveyName;
	/** The patient's reply, when the message is an answered questionnaire. */
	private String replyId;
	private String surveyStatus;

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setSurveyStatus(String surveyStatus) {
		this.surveyStatus = surveyStatus;
	}

}

/*
 * Holds one mass-assistant message record as plain fields with getters and setters. It can turn
 * that record into ContentValues keyed by column name, for a database insert or update. The class
 * is Serializable, so an instance can be put into an Intent or a Bundle.
 */
package com.welnetro.doctor.ui.toolkit.massassistant.bean;

import android.content.ContentValues;

import com.welnetro.doctor.ui.user.UserManager;

import java.io.Serializable;

public class MassAssistantBean implements Serializable{
	/**
	 * Kept as an int and put into the content values as an Integer, unlike every other field,
	 * which is a String.
	 */
	private int typeNum;
	private String recipientNum;
	private String recipientName;
	private String msgType;
	private String msgParam;
	private String msgParamId;
	private String reMark;
	private String msgTime;
	private String expandField;
	private String doctorid;
	
	public int getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(int typeNum) {
		this.typeNum = typeNum;
	}

	public String getRecipientNum() {
		return recipientNum;
	}

	public void setRecipientNum(String recipientNum) {
		this.recipientNum = recipientNum;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgParam() {
		return msgParam;
	}

	public void setMsgParam(String msgParam) {
		this.msgParam = msgParam;
	}

	public String getMsgParamId() {
		return msgParamId;
	}

	public void setMsgParamId(String msgParamId) {
		this.msgParamId = msgParamId;
	}

	public String getReMark() {
		return reMark;
	}

	public void setReMark(String reMark) {
		this.reMark = reMark;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getExpandField() {
		return expandField;
	}

	public void setExpandField(String expandField) {
		this.expandField = expandField;
	}

	public String getDoctorid() {
	    return doctorid;
    }

	public void setDoctorid(String doctorid) {
	    this.doctorid = doctorid;
    }

	/**
	 * Maps each field to a column of the same name, and a null field is put as a null value. The
	 * doctorid column is filled from UserManager's saved ID at call time, not from this bean's
	 * doctorid field, so the stored value depends on the current UserManager state.
	 */
	public ContentValues buildContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("recipientNum", recipientNum);
		cv.put("recipientName", recipientName);
		cv.put("msgType", msgType);
		cv.put("msgParam", msgParam);
		cv.put("msgParamId", msgParamId);
		cv.put("reMark", reMark);
		cv.put("msgTime", msgTime);
		cv.put("typeNum", typeNum);
		cv.put("expandField", expandField);
		cv.put("doctorid",UserManager.getInstance().getSaveID());
		return cv;
	}
}

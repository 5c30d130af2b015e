/*
 * One class serves two row shapes. The table fields, msg through doctorId, are filled by setters
 * and leave only through buildContentValues or the getters. The bill-list fields, patientName
 * through chatType, are set only by the five-String constructor. Neither path touches the other's
 * fields: an item built for the bill list has null strings and zero ints in its table fields, and
 * buildContentValues never writes the bill-list fields.
 */
package com.welnetro.doctor.ui.pay.bean;

import android.content.ContentValues;

/**
 * One income entry. The no-argument form is a row of income_detail_table (filled from the income
 * detail response or the table); the five-String form is one row of the monthly bill list.
 */
public class RevenueItem {

	private String msg;
	private String logId;
	/** Month the entry belongs to; the list groups rows under month headers by it. */
	private String monthDate;
	/** 收入或支出 (in or out). */
	private int inoutType;
	/** Amount in fen. */
	private int inoutValue;
	private String ctime;
	/** 1 for the entries of one group (groupId), 0 for the doctor's own (groupId "-1"). */
	private int isGroup;
	private String groupId;
	private String doctorId;
	// Bill list row
	private String patientName;
	private String currencyNum;
	private String modifyDate;
	private String groupName;
	private String chatType;

	public RevenueItem() {
		super();
	}

	public RevenueItem(String patientName, String currencyNum, String modifyDate, String groupName, String chatType) {
		super();
		this.patientName = patientName;
		this.currencyNum = currencyNum;
		this.modifyDate = modifyDate;
		this.groupName = groupName;
		this.chatType = chatType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getMonthDate() {
		return monthDate;
	}

	public void setMonthDate(String monthDate) {
		this.monthDate = monthDate;
	}

	public int getInoutType() {
		return inoutType;
	}

	public void setInoutType(int inoutType) {
		this.inoutType = inoutType;
	}

	public int getInoutValue() {
		return inoutValue;
	}

	public void setInoutValue(int inoutValue) {
		this.inoutValue = inoutValue;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * Keys are the income_detail_table columns (AbstractSQLManager.IncomeDetailInfoSql).
	 */
	public ContentValues buildContentValues() {
		// Every table field is put, so unset Strings become NULL and unset ints become 0. For
		// example, a new entry with only monthDate set stores an inoutValue of 0.
		ContentValues cv = new ContentValues();
		cv.put("msg", msg);
		cv.put("monthDate", monthDate);
		cv.put("inoutType", inoutType);
		cv.put("inoutValue", inoutValue);
		cv.put("ctime", ctime);
		cv.put("logId", logId);
		// The key is the lowercase "isgroup" even though the field is isGroup; the key must match
		// the table column exactly.
		cv.put("isgroup", isGroup);
		cv.put("groupId", groupId);
		cv.put("doctorId", doctorId);
		return cv;
	}


	public String getPatientName() {
		return patientName;
	}

	public String getCurrencyNum() {
		return currencyNum;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getGroupName() {
		return groupName;
	}
}

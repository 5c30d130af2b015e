/*
 * Holds one row of the arrangement list, which is either a remind or a referral, with no logic
 * beyond getters and setters. The list adapter picks between remind fields and referral fields by
 * `stateId`. States 10 and 30 read hospital, doctor, referral time and start date. Other states
 * read group name, date and part of day. Being Serializable, a whole row can travel between
 * screens in an Intent.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.bean;

import java.io.Serializable;

/**
 * One hospital arrangement (a remind) or one referral, as listed by HospitalArrangeActivity and
 * handed between screens as a Serializable extra.
 */
public class HospitalArrangeBean implements Serializable {

	/**
	 * A fixed id keeps Java serialization from computing a new one whenever fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;

	/** 状态; for referrals 10 and 30 are the rows HospitalArrangeFerralActivity shows. */
	private int stateId;
	/** Unread message count of the remind. */
	private int countMsg;
	private String remindId;
	/**
	 * Shown by the list adapter for non-referral rows, joined with `periodTime`.
	 */
	private String date;
	/**
	 * Used as the referral row's date only when `referralTime` is empty.
	 */
	private String startDate;
	/** 上午/下午 part of the day ("dayTime"). */
	private String periodTime;
	/**
	 * Shown under the date line; the view is hidden when this is empty.
	 */
	private String content;
	private String patientsName;
	private String patientsId;
	private String groupId;
	/**
	 * Shown only for non-referral rows outside history mode.
	 */
	private String groupName;
	/** Creation time "yyyy-MM-dd HH:mm:ss", the sort key of the merged list. */
	private String ctime;
	/** Older list API: state text and the patient's user id. */
	private String stateName;
	private String userId;
	// 转诊 (referral) fields
	private String orderId;
	private String patientTel;
	/**
	 * Preferred date for referral rows.
	 */
	private String referralTime;
	private String doctorName;
	/**
	 * Joined with `doctorName` to form the referral row's group line.
	 */
	private String hospital;
	private String city;
	private String department;

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public int getCountMsg() {
		return countMsg;
	}

	public void setCountMsg(int countMsg) {
		this.countMsg = countMsg;
	}

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(String periodTime) {
		this.periodTime = periodTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPatientsName() {
		return patientsName;
	}

	public void setPatientsName(String patientsName) {
		this.patientsName = patientsName;
	}

	public String getPatientsId() {
		return patientsId;
	}

	public void setPatientsId(String patientsId) {
		this.patientsId = patientsId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPatientTel() {
		return patientTel;
	}

	public void setPatientTel(String patientTel) {
		this.patientTel = patientTel;
	}

	public String getReferralTime() {
		return referralTime;
	}

	public void setReferralTime(String referralTime) {
		this.referralTime = referralTime;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	/**
	 * `city` and `department` have setters but no getters here, so within this class they only
	 * travel with the serialized object.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

}

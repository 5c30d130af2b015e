/*
 * Plain Serializable bean of patient strings with no logic. Each setter stores its argument as
 * given, and each getter returns the field, which is null until it is set.
 */
package com.welnetro.doctor.ui.contact.wight;

import java.io.Serializable;

/**
 * One patient row of the letter-indexed patient lists, copied from the cached ECContacts and
 * handed on as the "HPATIENTS" extra. sortLetters is the upper-case first pinyin letter of the
 * name, or "#".
 */
public class SortModel implements Serializable {

	/**
	 * Keeps the stream version fixed, so Java serialization does not compute one from the class
	 * shape and refuse objects written before a compatible field change.
	 */
	private static final long serialVersionUID = 1L;

	/** The patient's VoIP account (ECContacts contactid). */
	private String voip;
	private String name;
	private String patientsId;
	private String phone;
	private String doctorId;
	private String type;
	private String headimage;
	private String sex;
	private String birthday;
	private String tumorType;
	private String identity;
	private String remark;
	private String city;
	private String wechatid;
	/**
	 * Holds whatever string the caller sets. Nothing here derives it from the name or checks that
	 * it is a single letter.
	 */
	private String sortLetters;

	public String getVoip() {
		return voip;
	}

	public void setVoip(String voip) {
		this.voip = voip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPatientsId() {
		return patientsId;
	}

	public void setPatientsId(String patientsId) {
		this.patientsId = patientsId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setTumorType(String tumorType) {
		this.tumorType = tumorType;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setWechatid(String wechatid) {
		this.wechatid = wechatid;
	}

	/**
	 * Returns null if setSortLetters was never called.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}

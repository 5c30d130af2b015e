/*
 * Holds one discomfort feedback form as strings plus an integer form number.
 * JSONParsing.jsonToFeedbackDiscomfortBean fills every field except additionalDescription from the
 * keys of a nested "form" object. Being Serializable, a filled instance can be written with
 * standard Java serialization.
 */
package com.welnetro.doctor.ui.chatting.form.bean;

import java.io.Serializable;

public class FeedbackDiscomfortBean implements Serializable{

	/**
	 * Read from the integer key "fn"; it stays 0 when the key is absent or not convertible,
	 * because optInt falls back to 0.
	 */
	private int formNum;
	private String vomitingNumber;
	private String diarrheaNumber;
	/**
	 * Upper-case field name; its setter assigns it without "this." because the parameter name
	 * differs in case.
	 */
	private String OtherSymptoms;
	
	//感冒发热
	private String fever;
	/**
	 * Filled from key "cx"; the parser stores "" for an absent key, while an unset field stays
	 * null.
	 */
	private String bleeding;
	
	//身体状态
	private String physicalCondition;
	//补充说明
	private String additionalDescription;
	
	public int getFormNum() {
		return formNum;
	}
	public void setFormNum(int formNum) {
		this.formNum = formNum;
	}
	public String getVomitingNumber() {
		return vomitingNumber;
	}
	public void setVomitingNumber(String vomitingNumber) {
		this.vomitingNumber = vomitingNumber;
	}
	public String getDiarrheaNumber() {
		return diarrheaNumber;
	}
	public void setDiarrheaNumber(String diarrheaNumber) {
		this.diarrheaNumber = diarrheaNumber;
	}
	public String getOtherSymptoms() {
		return OtherSymptoms;
	}
	public void setOtherSymptoms(String otherSymptoms) {
		OtherSymptoms = otherSymptoms;
	}
	public String getFever() {
		return fever;
	}
	public void setFever(String fever) {
		this.fever = fever;
	}
	public String getBleeding() {
		return bleeding;
	}
	public void setBleeding(String bleeding) {
		this.bleeding = bleeding;
	}
	public String getPhysicalCondition() {
		return physicalCondition;
	}
	public void setPhysicalCondition(String physicalCondition) {
		this.physicalCondition = physicalCondition;
	}
	public String getAdditionalDescription() {
		return additionalDescription;
	}
	public void setAdditionalDescription(String additionalDescription) {
		this.additionalDescription = additionalDescription;
	}
	
	
	
}

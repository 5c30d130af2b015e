/*
 * Holds one pain feedback form as strings plus an integer form number.
 * JSONParsing.jsonToFeedbacPainBean fills it from a nested "pain" object using keys "dj", "bw",
 * "mq", "jl", "cs" and "fn". Being Serializable, an instance can be written with standard Java
 * serialization.
 */
package com.welnetro.doctor.ui.chatting.form.bean;

import java.io.Serializable;

public class FeedbackPainBean implements Serializable{

	/**
	 * Comes from integer key "fn"; 0 when that key is missing.
	 */
	private int formNum;
	private String painLevel;
	private String painArea;
	private String medicationName;
	private String medicationDosage;
	/**
	 * The parser never sets this field, so it stays null unless setContent is called.
	 */
	private String content;
	private String medicationGoid;
	
	public int getFormNum() {
		return formNum;
	}
	public void setFormNum(int formNum) {
		this.formNum = formNum;
	}
	public String getPainLevel() {
		return painLevel;
	}
	public void setPainLevel(String painLevel) {
		this.painLevel = painLevel;
	}
	public String getPainArea() {
		return painArea;
	}
	public void setPainArea(String painArea) {
		this.painArea = painArea;
	}
	public String getMedicationName() {
		return medicationName;
	}
	public void setMedicationName(String medicationName) {
		this.medicationName = medicationName;
	}
	public String getMedicationDosage() {
		return medicationDosage;
	}
	public void setMedicationDosage(String medicationDosage) {
		this.medicationDosage = medicationDosage;
	}
	public String getMedicationGoid() {
		return medicationGoid;
	}
	public void setMedicationGoid(String medicationGoid) {
		this.medicationGoid = medicationGoid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}

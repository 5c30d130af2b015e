/*
 * A plain Serializable record with no logic or checks. type is kept as given, so a value other
 * than 1 or 2 is stored unchanged.
 */
package com.welnetro.doctor.ui.pay.bean;

import java.io.Serializable;

/**
 * Questions answered and income earned, either the doctor's own (type 1) or one group's (type 2).
 */
public class QuestionsBean implements Serializable {

	/**
	 * A fixed id stops Java serialization from computing one from the class shape, so small
	 * compatible changes do not break reading saved instances.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int totalQuestion;
	/** 健康豆 (virtual currency). */
	private int incomeVirtual;
	/**
	 * Kept as a String, unlike the int incomeVirtual; no conversion or parsing happens here.
	 */
	private String incomeRMB;
	/** 1 = 个人, 2 = group. */
	private int type;
	private String groupId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalQuestion() {
		return totalQuestion;
	}

	public void setTotalQuestion(int totalQuestion) {
		this.totalQuestion = totalQuestion;
	}

	public int getIncomeVirtual() {
		return incomeVirtual;
	}

	public void setIncomeVirtual(int incomeVirtual) {
		this.incomeVirtual = incomeVirtual;
	}

	public String getIncomeRMB() {
		return incomeRMB;
	}

	public void setIncomeRMB(String incomeRMB) {
		this.incomeRMB = incomeRMB;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}

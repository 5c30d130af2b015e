/*
 * Serializable income-detail row that holds a patient name, an income time and an amount, all
 * three kept as strings with plain getters and setters.
 */
package com.welnetro.doctor.ui.pay.bean;

import java.io.Serializable;

public class IncomeDetailsBean implements Serializable{


	private static final long serialVersionUID = 5267209004852308700L;
	
	private String patientName;
	
	private String incomeTime;
	
	private String incomeVirtual;

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getIncomeTime() {
		return incomeTime;
	}

	public void setIncomeTime(String incomeTime) {
		this.incomeTime = incomeTime;
	}

	public String getIncomeVirtual() {
		return incomeVirtual;
	}

	public void setIncomeVirtual(String incomeVirtual) {
		this.incomeVirtual = incomeVirtual;
	}

}

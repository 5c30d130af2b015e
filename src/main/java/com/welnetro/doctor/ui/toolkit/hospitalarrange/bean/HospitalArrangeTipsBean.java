/*
 * Carries one doctor's flag row and turns it into ContentValues for a table insert or update with
 * the columns doctorid and state.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.bean;

import android.content.ContentValues;

/**
 * The red-point flag of new arrangements (table HospitaArrngeTips) and of new referrals (table
 * HospitaReferal, same columns): one row per doctor, state "1" while unseen.
 */
public class HospitalArrangeTipsBean {

	private String doctorId;
	private String state;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Both columns are always put, so a field left null is written as a null column value. `state`
	 * has no getter and is read only through this method.
	 */
	public ContentValues buildContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("doctorid", doctorId);
		cv.put("state", state);
		return cv;
	}

}

/*
 * A record of one notice that is mainly written: setters fill it and buildContentValues turns it
 * into a row, while only content and orderTime can be read back.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;

/**
 * One appointment notice shown in the scrolling strip of the toolkit home; one row of
 * notice_table (AbstractSQLManager.AnnouncementInfoSql).
 */
public class AnnouncementInfo {

	private String patientName;
	private String doctorName;
	private String appointmentType;
	private String content;
	/** Milliseconds, as the server sends orderTime. */
	private long orderTime;

	/**
	 * The strings start as null and orderTime as 0 until they are set.
	 */
	public AnnouncementInfo() {
		super();
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setAppointmentType(String appointmentType) {
		this.appointmentType = appointmentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public ContentValues buildContentValues() {
		// Column names are lower case and differ from the field names; orderTime is stored as a
		// long.
		ContentValues cv = new ContentValues();
		cv.put("patientname", patientName);
		cv.put("doctorname", doctorName);
		cv.put("appointmenttype", appointmentType);
		cv.put("content", content);
		cv.put("ordertime", orderTime);
		return cv;
	}

}

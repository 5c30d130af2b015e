/*
 * Holds one per-day count and builds its database row for the logged-in doctor.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.bean;

import android.content.ContentValues;

import com.welnetro.doctor.ui.user.UserManager;

/**
 * Number of arrangements on one day (data), one row of the HospitalArrange table. Rows belong to
 * the logged-in doctor: buildContentValues stores the current saved id as doctorid, the key
 * HospitalArrangeSqlManager reads them back by.
 */
public class RedPointBean {

	private String data;
	private int countNum;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public ContentValues buildContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("data", data);
		// The doctor id is read when this is called, not when the bean is filled. Rows built after
		// a user switch are therefore filed under the new id.
		cv.put("doctorid", UserManager.getInstance().getSaveID());
		cv.put("countNum", countNum);
		return cv;
	}

}

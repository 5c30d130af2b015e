/*
 * Data holder for one toolkit entry with an image address, name, flag and action address, which
 * buildContentValues copies into a ContentValues map.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;

public class ToolkitsBean {

	private String mToolkitsUrl;
	private String mToolkitsName;
	private String mToolkitsFlag;
	private String actionUrl;

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getmToolkitsUrl() {
		return mToolkitsUrl;
	}

	public void setmToolkitsUrl(String mToolkitsUrl) {
		this.mToolkitsUrl = mToolkitsUrl;
	}

	public String getmToolkitsName() {
		return mToolkitsName;
	}

	public void setmToolkitsName(String mToolkitsName) {
		this.mToolkitsName = mToolkitsName;
	}

	public String getmToolkitsFlag() {
		return mToolkitsFlag;
	}

	public void setmToolkitsFlag(String mToolkitsFlag) {
		this.mToolkitsFlag = mToolkitsFlag;
	}
	
	/**
	 * Unlike the getter names, these keys keep the "m" prefix of the fields, except actionUrl;
	 * readers of the map must use these exact strings.
	 */
	public ContentValues buildContentValues(){
		ContentValues cv=new ContentValues();
		cv.put("mToolkitsUrl", mToolkitsUrl);
		cv.put("mToolkitsName", mToolkitsName);
		cv.put("mToolkitsFlag", mToolkitsFlag);
		cv.put("actionUrl", actionUrl);
		
		return cv;
	}

}

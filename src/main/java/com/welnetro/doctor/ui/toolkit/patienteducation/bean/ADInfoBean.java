/*
 * Plain data holder for one advertisement: setters fill its name, image address, target address,
 * jump type and relation id, and buildContentValues copies them into one ContentValues map.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;

public class ADInfoBean {

	private int jumpType;
	private String mAdName;
	private String mImageUrl;
	private String mTargetUrl;
	private String relationId;
	
	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int mJumpType) {
		this.jumpType = mJumpType;
	}

	public String getmAdName() {
		return mAdName;
	}

	public void setmAdName(String mAdName) {
		this.mAdName = mAdName;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmTargetUrl() {
		return mTargetUrl;
	}

	public void setmTargetUrl(String mTargetUrl) {
		this.mTargetUrl = mTargetUrl;
	}
	
	/**
	 * Keys do not all match field names, since mAdName is stored under "name"; unset strings go in
	 * as null and an unset jumpType as 0.
	 */
	public ContentValues buildContentValues(){
		ContentValues cv=new ContentValues();
		cv.put("relationId", relationId);
		cv.put("name", mAdName);
		cv.put("imageUrl", mImageUrl);
		cv.put("jumpType", jumpType);
		cv.put("targetUrl", mTargetUrl);
		return cv;
	}

}

/*
 * Has no setters: the constructor fills every column field and buildContentValues copies them back
 * out, so one object is enough to write a whole row.
 */
package com.welnetro.doctor.ui.login.bean;

import android.content.ContentValues;

/**
 * One splash-screen picture, a row of the start_image table. It is shown while the current time
 * lies between beginTime and endTime and visible is 1.
 */
public class StartImage {

	private int id;
	private String url;
	private String createTime;
	private String beginTime;
	private String endTime;
	private String modifyTime;
	/** Where the downloaded picture is kept on this device. */
	private String localPath;
	/** 1 once the picture has been downloaded to localPath. */
	private int isExsit;
	private int visible;

	/**
	 * The six String parameters sit side by side, so callers must keep their order; swapping
	 * beginTime and endTime would still compile.
	 */
	public StartImage(int id, String url, String createTime, String beginTime, String endTime, String modifyTime,
			String localPath, int isExsit, int visible) {
		this.id = id;
		this.url = url;
		this.createTime = createTime;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.modifyTime = modifyTime;
		this.localPath = localPath;
		this.isExsit = isExsit;
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getVisible() {
		return visible;
	}

	/**
	 * Keys are the start_image columns.
	 */
	public ContentValues buildContentValues() {
		// Every field goes in, id included, so writing these values sets the row id explicitly;
		// the isExsit key keeps that spelling to match its column.
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("url", url);
		cv.put("createTime", createTime);
		cv.put("beginTime", beginTime);
		cv.put("endTime", endTime);
		cv.put("modifyTime", modifyTime);
		cv.put("localPath", localPath);
		cv.put("isExsit", isExsit);
		cv.put("visible", visible);
		return cv;
	}

}

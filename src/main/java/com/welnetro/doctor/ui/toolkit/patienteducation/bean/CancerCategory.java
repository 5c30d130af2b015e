/*
 * Value object for one cancer category with id, name, summary, preview image and update time,
 * convertible to a ContentValues map and passed between components as a Parcelable.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class CancerCategory implements Parcelable {

	private int cancerId;
	private String cancerName;
	private String summary;
	private String previewImg;
	private String updateTime;
	
	public CancerCategory() {
		super();
	}

	public CancerCategory(int cancerId, String cancerName, String summary, String previewImg, String updateTime) {
		super();
		this.cancerId = cancerId;
		this.cancerName = cancerName;
		this.summary = summary;
		this.previewImg = previewImg;
		this.updateTime = updateTime;
	}

	public int getCancerId() {
		return cancerId;
	}

	public void setCancerId(int cancerId) {
		this.cancerId = cancerId;
	}

	public String getCancerName() {
		return cancerName;
	}

	public void setCancerName(String cancerName) {
		this.cancerName = cancerName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPreviewImg() {
		return previewImg;
	}

	public void setPreviewImg(String previewImg) {
		this.previewImg = previewImg;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Each field goes under a key equal to its own name; cancerId is boxed as an Integer, the rest
	 * are strings that may be null.
	 */
	public ContentValues buildContentValues() {
		ContentValues cv=new ContentValues();
		cv.put("cancerId", cancerId);
		cv.put("cancerName",cancerName);
		cv.put("summary", summary);
		cv.put("previewImg",previewImg);
		cv.put("updateTime", updateTime);
		return cv;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them: cancerId, cancerName,
	 * summary, previewImg, updateTime; a mismatch silently assigns values to the wrong fields.
	 */
	public CancerCategory(Parcel in) {
		super();
		cancerId=in.readInt();
		cancerName=in.readString();
		summary=in.readString();
		previewImg=in.readString();
		updateTime=in.readString();
	}

	/**
	 * Parcelable requires this public static field; createFromParcel delegates to the Parcel
	 * constructor above.
	 */
	public static final Parcelable.Creator<CancerCategory> CREATOR = new Creator<CancerCategory>() {

		@Override
		public CancerCategory[] newArray(int size) {
			return new CancerCategory[size];
		}

		@Override
		public CancerCategory createFromParcel(Parcel in) {
			return new CancerCategory(in);
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written into the Parcel, so the contents flag stays 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cancerId);
		dest.writeString(cancerName);
		dest.writeString(summary);
		dest.writeString(previewImg);
		dest.writeString(updateTime);
	}
}

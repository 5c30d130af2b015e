/*
 * Holds one tool's server fields plus two order numbers and a delete flag. buildContentValues maps
 * every field to a column of the same name. The Parcel constructor and writeToParcel move the same
 * ten fields in one fixed order, so the object can travel in an Intent.
 */
package com.welnetro.doctor.ui.toolkit.medicaltools.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One medical tool (a web page opened by IndividualToolActivity), a row of the medical_tool
 * table and the "medicaltool" extra.
 */
public class MedicalTool implements Parcelable {

	private int id;
	private String name;
	private String icon;
	private String description;
	private String url;
	/** Order given by the server ("orderBy"). */
	private int orderNumServer;
	/** Order the list is shown in; starts as the server order and is kept across updates. */
	private int orderNumUser;
	private String remark;
	private String updateTime;
	/** 1 = visible (kept), 0 = removed by the server. */
	private int deleteFlag;

	/**
	 * Leaves every field at its default, to be filled by the setters.
	 */
	public MedicalTool() {
	}

	/**
	 * Takes every field in column order, with the server and user order numbers given separately.
	 */
	public MedicalTool(int id, String name, String icon, String description, String url, int orderNumServer,
			int orderNumUser, String remark, String updateTime, int deleteFlag) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.description = description;
		this.url = url;
		this.orderNumServer = orderNumServer;
		this.orderNumUser = orderNumUser;
		this.remark = remark;
		this.updateTime = updateTime;
		this.deleteFlag = deleteFlag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrderNumServer() {
		return orderNumServer;
	}

	public void setOrderNumServer(int orderNumServer) {
		this.orderNumServer = orderNumServer;
	}

	public int getOrderNumUser() {
		return orderNumUser;
	}

	public void setOrderNumUser(int orderNumUser) {
		this.orderNumUser = orderNumUser;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	/**
	 * Keys are the medical_tool columns.
	 */
	public ContentValues buildContentValues() {
		// All ten fields go in, with null strings as null values, so a full row is written from
		// one object.
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("icon", icon);
		cv.put("description", description);
		cv.put("url", url);
		cv.put("orderNumServer", orderNumServer);
		cv.put("orderNumUser", orderNumUser);
		cv.put("remark", remark);
		cv.put("updateTime", updateTime);
		cv.put("deleteFlag", deleteFlag);
		return cv;
	}

	/**
	 * Reads must follow writeToParcel field for field; a field added to only one side shifts every
	 * later read.
	 */
	protected MedicalTool(Parcel in) {
		id = in.readInt();
		name = in.readString();
		icon = in.readString();
		description = in.readString();
		url = in.readString();
		orderNumServer = in.readInt();
		orderNumUser = in.readInt();
		remark = in.readString();
		updateTime = in.readString();
		deleteFlag = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as MedicalTool(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeInt(orderNumServer);
		dest.writeInt(orderNumUser);
		dest.writeString(remark);
		dest.writeString(updateTime);
		dest.writeInt(deleteFlag);
	}

	/**
	 * Parcelable requires this static CREATOR, which rebuilds the tool through the Parcel
	 * constructor.
	 */
	public static final Creator<MedicalTool> CREATOR = new Creator<MedicalTool>() {

		@Override
		public MedicalTool createFromParcel(Parcel source) {
			return new MedicalTool(source);
		}

		@Override
		public MedicalTool[] newArray(int size) {
			// Used when unparcelling arrays; the elements start as null.
			return new MedicalTool[size];
		}
	};

}

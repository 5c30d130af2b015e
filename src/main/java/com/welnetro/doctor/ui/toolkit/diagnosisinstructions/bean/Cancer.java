/*
 * Carries one cancer type along two routes: buildValues writes it as a table row, and the Parcel
 * constructor and writeToParcel pass it through an Intent. All five fields travel on both routes.
 * A new field must be added to buildValues, writeToParcel and the Parcel constructor, and the last
 * two must keep the same order.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cancer type of the diagnosis guide, a row of the cancer table and the "cancer" extra of
 * the cancer picker.
 */
public class Cancer implements Parcelable {

	private int id;
	private String name;
	private int ordernum;
	private int deleteFlag;
	/** In seconds, as the table keeps it. */
	private String updateTime;

	public Cancer() {
	}

	public Cancer(int id, String name, int ordernum, int deleteFlag, String updateTime) {
		this.id = id;
		this.name = name;
		this.ordernum = ordernum;
		this.deleteFlag = deleteFlag;
		this.updateTime = updateTime;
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

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Keys are the cancer table columns.
	 */
	public ContentValues buildValues() {
		// Keys equal the field names. id and the other ints go in as Integers, and an unset field
		// goes in as 0 or NULL.
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("ordernum", ordernum);
		cv.put("deleteFlag", deleteFlag);
		cv.put("updateTime", updateTime);
		return cv;
	}

	/**
	 * Reads int, String, int, int, String, the same order writeToParcel writes. A mismatch would
	 * move values into the wrong fields without raising any error.
	 */
	protected Cancer(Parcel in) {
		id = in.readInt();
		name = in.readString();
		ordernum = in.readInt();
		deleteFlag = in.readInt();
		updateTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(ordernum);
		dest.writeInt(deleteFlag);
		dest.writeString(updateTime);
	}

	/**
	 * The framework calls this to rebuild a Cancer from an Intent extra. Each call returns a new
	 * object, which is why the picker compares cancers by id rather than by reference.
	 */
	public static final Creator<Cancer> CREATOR = new Creator<Cancer>() {

		@Override
		public Cancer createFromParcel(Parcel source) {
			return new Cancer(source);
		}

		@Override
		public Cancer[] newArray(int size) {
			return new Cancer[size];
		}
	};

}

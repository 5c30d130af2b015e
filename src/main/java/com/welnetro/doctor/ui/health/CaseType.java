/*
 * A Parcelable pair of id and name that travels between activities as an intent extra.
 */
package com.welnetro.doctor.ui.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 病程类型 of a record (the "case_type" extra of the type picker); an empty id means none was
 * chosen.
 */
public class CaseType implements Parcelable {

	private String id;
	private String name;

	/**
	 * The empty constructor leaves both id and name null.
	 */
	public CaseType() {
	}

	public CaseType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Fields are read in the order writeToParcel writes them, id then name; changing one order
	 * without the other swaps the values.
	 */
	protected CaseType(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<CaseType> CREATOR = new Creator<CaseType>() {

		@Override
		public CaseType createFromParcel(Parcel source) {
			return new CaseType(source);
		}

		@Override
		public CaseType[] newArray(int size) {
			return new CaseType[size];
		}
	};

}

/*
 * Wraps the tumour type so it can be passed between screens as a Parcelable extra.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient's record (档案) the record and chart screens work on, passed as the
 * "record_info" extra. Its tumour type selects the indicators the flag editor offers.
 */
public class RecordInfo implements Parcelable {

	private String tumourType;

	public RecordInfo() {
	}

	public String getTumourType() {
		return tumourType;
	}

	/**
	 * Reads fields in the order `writeToParcel` writes them. Any new field must be added to both
	 * methods in the same position.
	 */
	protected RecordInfo(Parcel in) {
		tumourType = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tumourType);
	}

	public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {

		@Override
		public RecordInfo createFromParcel(Parcel source) {
			return new RecordInfo(source);
		}

		@Override
		public RecordInfo[] newArray(int size) {
			return new RecordInfo[size];
		}
	};

}

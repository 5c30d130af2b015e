/*
 * Holds one medical-record case, with its id, hospital, description, date and picture list, and
 * passes it between components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, with casedate last even though it is declared before
 * imageList.
 */
package com.welnetro.doctor.ui.toolkit.medicalrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnetro.doctor.ui.chatting.ViewImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历实体类
 *
 */
public class RecordCase implements Parcelable  {

	private String caseId;
	private String hospital;
	private String description;
	private String casedate;  
	private ArrayList<ViewImageInfo> imageList;

	/**
	 * Starting with an empty list means a new case's getImageList is non-null until setImageList
	 * replaces it.
	 */
	public RecordCase() {
		imageList = new ArrayList<ViewImageInfo>();
	}

	public ArrayList<ViewImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<ViewImageInfo> imageList) {
		// The cast requires an ArrayList; any other List implementation throws ClassCastException
		// here.
		this.imageList = (ArrayList<ViewImageInfo>) imageList;
	}

	public String getId() {
		return caseId;
	}

	public void setId(String id) {
		this.caseId = id;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCasedate() {
		return casedate;
	}

	public void setCasedate(String casedate) {
		this.casedate = casedate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caseId);
		dest.writeString(hospital);
		dest.writeString(description);
		// Pictures go through Java serialization, so ViewImageInfo must be Serializable for this
		// write to succeed.
		dest.writeSerializable(imageList);
		dest.writeString(casedate);
	}
	
	public static final Parcelable.Creator<RecordCase> CREATOR = new Creator<RecordCase>() {
		@Override
		public RecordCase createFromParcel(Parcel source) {
			return new RecordCase(source);
		}

		@Override
		public RecordCase[] newArray(int size) {
			return new RecordCase[size];
		}
	};

	private RecordCase(Parcel source){
		caseId = source.readString();
		hospital = source.readString();
		description = source.readString();
		imageList = (ArrayList<ViewImageInfo>) source.readSerializable();
		casedate = source.readString();
	}

}

/*
 * Carries a case id, a list of CaseFlag entries and a case date between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, string, serializable list, string, or values land in the wrong fields.
 */
package com.welnetro.doctor.ui.toolkit.medicalrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;

import java.util.ArrayList;

public class IllnessRecords implements Parcelable{

	private String caseId;
	private ArrayList<CaseFlag> flagsList;
	private String casedate;
	
	public IllnessRecords(){
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}


	public String getCasedate() {
		return casedate;
	}

	public void setCasedate(String casedate) {
		this.casedate = casedate;
	}

	public ArrayList<CaseFlag> getFlagsList() {
		return flagsList;
	}

	public void setFlagsList(ArrayList<CaseFlag> flagsList) {
		this.flagsList = flagsList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caseId);
		// The flag list goes through Java serialization, so every CaseFlag it holds must be
		// Serializable or the write fails.
		dest.writeSerializable(flagsList);
		dest.writeString(casedate);
	}
	
	/**
	 * Parcel reads use CREATOR to rebuild instances through the private constructor.
	 */
	public static final Parcelable.Creator<IllnessRecords> CREATOR = new Creator<IllnessRecords>() {
		@Override
		public IllnessRecords createFromParcel(Parcel source) {
			return new IllnessRecords(source);
		}

		@Override
		public IllnessRecords[] newArray(int size) {
			return new IllnessRecords[size];
		}
	};

	private IllnessRecords(Parcel source){
		caseId = source.readString();
		flagsList = (ArrayList<CaseFlag>) source.readSerializable();
		casedate = source.readString();
	}

}

/*
 * Holds one reminder record: three ids, a date, patient and content text, a confirm value and an
 * update time. It can travel between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because Parcel data is read back strictly
 * in sequence.
 */
package com.welnetro.doctor.ui.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Shedule implements Parcelable {

    private int remindId;
    private int userId;
    private int docId;
    private String date;
    private String patient;
    private String content;
    private int confirm;
    private String updateTime;

    public Shedule(int remindId, int userId, int docId, String date,
			String patient, String content, int confirm,
			String updateTime) {

		this.remindId = remindId;
		this.userId = userId;
		this.docId = docId;
		this.date = date;
		this.patient = patient;
		this.content = content;
		this.confirm = confirm;
		this.updateTime = updateTime;
	}

	/**
	 * Reads three ints, three strings, an int and a string, in exactly the order writeToParcel
	 * writes them. If one side is reordered and not the other, every later field gets the wrong
	 * value.
	 */
	public Shedule(Parcel in) {
    	remindId = in.readInt();
    	userId = in.readInt();
    	docId = in.readInt();
    	date = in.readString();
    	patient = in.readString();
    	content = in.readString();
    	confirm = in.readInt();
    	updateTime = in.readString();
    }

    /**
     * Android uses this to rebuild a Shedule from a Parcel. newArray returns an array with every
     * slot null.
     */
    public static final Parcelable.Creator<Shedule> CREATOR = new Creator<Shedule>() {
        public Shedule[] newArray(int size) {
            return new Shedule[size];
        }

        public Shedule createFromParcel(Parcel in) {
            return new Shedule(in);
        }
    };

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getDocId() {
        return docId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getPatient() {
        return patient;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

	/**
	 * Returns 0 because the object writes no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is not used. Strings may be written as null and come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(remindId);
		dest.writeInt(userId);
		dest.writeInt(docId);
		dest.writeString(date);
		dest.writeString(patient);
		dest.writeString(content);
		dest.writeInt(confirm);
		dest.writeString(updateTime);
	}
}

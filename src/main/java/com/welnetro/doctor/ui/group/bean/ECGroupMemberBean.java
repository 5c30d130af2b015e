/*
 * Extends the SDK group member with a doctor id, a head image path, a group start value and a
 * doctor name. It is made Parcelable by appending three of those fields after the parent's parcel
 * data.
 */
package com.welnetro.doctor.ui.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.ECGroupMember;

public class ECGroupMemberBean extends ECGroupMember implements Parcelable{
    
    private String doctorId; // 成员ID
    private String headImage;
    private String groupStart;
    private String doctorName;
    
    public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public ECGroupMemberBean() {
        
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getGroupStart() {
        return groupStart;
    }

    public void setGroupStart(String groupStart) {
        this.groupStart = groupStart;
    }
    

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in the same order
     * that writeToParcel writes them.
     */
    public static final Creator<ECGroupMemberBean> CREATOR = new Creator<ECGroupMemberBean>() {

        @Override
        public ECGroupMemberBean[] newArray(int size) {
            return new ECGroupMemberBean[size];
        }

        @Override
        public ECGroupMemberBean createFromParcel(Parcel in) {
            return new ECGroupMemberBean(in);
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first so that the Parcel constructor can pass the same stream to
        // super(in) before reading the three strings. doctorName is not written, so it comes back
        // null after a parcel round trip.
        super.writeToParcel(dest, flags);
        dest.writeString(doctorId);
        dest.writeString(headImage);
        dest.writeString(groupStart);
    }

    /**
     * The read order must mirror writeToParcel exactly; if one field moved, every field after it
     * would be read into the wrong member.
     */
    public ECGroupMemberBean(Parcel in){
        super(in);
        doctorId = in.readString();
        headImage = in.readString();
        groupStart = in.readString();
    }
}

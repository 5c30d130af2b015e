/*
 * One pending or handled friend or group request, converted two ways: buildContentValues gives the
 * table row, and writeToParcel with CREATOR carries it through an Intent. The Parcel carries every
 * field, including contactid and phone, which the table does not store. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.welnetro.doctor.ui.contact.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 添加好友 / 加入分组的请求，对应 requstaddbuddy 表的一行。
 * type：0 个人好友请求，1 分组请求；state：0 待处理，1 已处理。
 * Parcelable：好友申请列表通过 Intent 传递。
 */
public class RequestAddBuddyBean implements Parcelable {

    /** 请求者（患者）id，存于 request_id 列 */
    private String patientId;
    /** 请求者名字，存于 requestname 列 */
    private String patientName;
    /** 头像，存于 picurl 列 */
    private String picURL;
    /**
     * Compared with 0 or 1 as listed above. buildContentValues always writes it, as 0 when it was
     * never set.
     */
    private int type;
    private String doctorId;
    private String remark;
    private String groupId;
    private String groupName;
    private int state;
    /** 以下两项表中没有对应列，只随 Parcel 传递 */
    private String contactid;
    private String phone;

    public RequestAddBuddyBean() {
    }

    /**
     * The read order must match writeToParcel field by field. Swapping two Strings would silently
     * put each value into the wrong field.
     */
    protected RequestAddBuddyBean(Parcel in) {
        patientId = in.readString();
        patientName = in.readString();
        picURL = in.readString();
        type = in.readInt();
        doctorId = in.readString();
        remark = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        state = in.readInt();
        contactid = in.readString();
        phone = in.readString();
    }

    /**
     * requstaddbuddy 表的列；个人请求不写 groupId，保持 "groupId is null" 的查询成立
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        // Unlike ECContacts, null Strings are put as null here, so an update overwrites these
        // columns even when the field is unset.
        values.put("request_id", patientId);
        values.put("type", type);
        values.put("requestname", patientName);
        values.put("picurl", picURL);
        values.put("doctorid", doctorId);
        values.put("remark", remark);
        // Both null and "" are skipped, so a personal request leaves the groupId column unset.
        if (!TextUtils.isEmpty(groupId)) {
            values.put("groupId", groupId);
        }
        values.put("groupName", groupName);
        values.put("state", state);
        return values;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /** 请求者的名字，同 {@link #setPatientName(String)} */
    public void setNickname(String nickname) {
        this.patientName = nickname;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientId);
        dest.writeString(patientName);
        dest.writeString(picURL);
        dest.writeInt(type);
        dest.writeString(doctorId);
        dest.writeString(remark);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(state);
        dest.writeString(contactid);
        dest.writeString(phone);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<RequestAddBuddyBean> CREATOR = new Creator<RequestAddBuddyBean>() {
        @Override
        public RequestAddBuddyBean createFromParcel(Parcel in) {
            return new RequestAddBuddyBean(in);
        }

        @Override
        public RequestAddBuddyBean[] newArray(int size) {
            return new RequestAddBuddyBean[size];
        }
    };
}

/*
 * A plain holder for one doctor row, with buildContentValues turning it into column values for a
 * database insert or update.
 */
package com.welnetro.doctor.ui.contact.bean;

import android.content.ContentValues;

/**
 * 同科室医生（会诊请求的医生），对应 Samedepartmentdoctor 表的一行。
 * state 存于 addState 列。
 */
public class DepartmentDoctorBean {

    private String doctorId;
    private String doctorName;
    private String doctorPhone;
    private String doctorAvatar;
    private int state;

    public DepartmentDoctorBean() {
    }

    /**
     * Field and column names differ: phone goes to doctorTel, avatar to doctorHeadimg and state to
     * addState. Every column is put, including null Strings, so an update with this object
     * overwrites all five columns, blanks included.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("doctorTel", doctorPhone);
        values.put("doctorName", doctorName);
        values.put("addState", state);
        values.put("doctorHeadimg", doctorAvatar);
        values.put("doctorId", doctorId);
        return values;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.doctorPhone = doctorPhone;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

/*
 * A patient's membership in a group, stored in a different table from its parent. It reuses the
 * inherited fields but replaces the whole column mapping with its own.
 */
package com.welnetro.doctor.ui.contact.bean;

import android.content.ContentValues;

/**
 * 分组里的患者：groupcontacts 表的一行（患者与分组、医生的关系）。
 */
public class GroupECContacts extends ECContacts {

    private static final long serialVersionUID = 1L;

    /** 关系状态，存于 groupcontacts 的 deleteFlag 列（0 正常） */
    private String delectFalg;

    public GroupECContacts() {
    }

    /**
     * groupcontacts 表的列
     */
    @Override
    public ContentValues buildContentValues() {
        // Starts from a fresh ContentValues, so none of the parent's columns appear. Several names
        // differ in case from the parent's, such as groupId, showincontacts and contactid.
        ContentValues values = new ContentValues();
        putIfNotNull(values, "doctorid", getDoctorId());
        putIfNotNull(values, "groupId", getGroupId());
        putIfNotNull(values, "fromDoctorName", getFromDoctorName());
        putIfNotNull(values, "fromDoctorId", getFromDoctorId());
        putIfNotNull(values, "showincontacts", getShowInContacts());
        putIfNotNull(values, "patientsid", getPatientsId());
        putIfNotNull(values, "contactid", getContactid());
        // This field is separate from the inherited relationStatus, so setDeleteflag has no effect
        // on this column.
        putIfNotNull(values, "deleteFlag", delectFalg);
        return values;
    }

    public String getDelectFalg() {
        return delectFalg;
    }

    public void setDelectFalg(String delectFalg) {
        this.delectFalg = delectFalg;
    }
}

/*
 * Links one patient to one tag within a group and produces a table row that is always marked as
 * not deleted.
 */
package com.welnetro.doctor.ui.contact.tag.bean;

import android.content.ContentValues;

/**
 * 患者与标签的关系，对应 patient_and_tag_relation 表的一行。
 */
public class PatientAndTagRelation {

    private String patientId;
    private String tagId;
    private String groupId;

    /**
     * The fields are set only here and have no setters, so a relation is never changed after
     * construction.
     */
    public PatientAndTagRelation(String patientId, String tagId, String groupId) {
        this.patientId = patientId;
        this.tagId = tagId;
        this.groupId = groupId;
    }

    /**
     * deleteFlag 写 0：查询用 deleteFlag<>'1' 过滤，NULL 会被当作不匹配
     */
    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("patientId", patientId);
        values.put("tagId", tagId);
        values.put("groupId", groupId);
        values.put("deleteFlag", 0);
        return values;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getTagId() {
        return tagId;
    }
}

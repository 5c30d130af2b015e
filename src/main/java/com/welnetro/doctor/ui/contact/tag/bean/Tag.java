/*
 * A patient tag with its group id, name, delete flag and mark. buildValues gives the table row,
 * and writeToParcel with CREATOR carries the same five fields through an Intent. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.welnetro.doctor.ui.contact.tag.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分组里的患者标签，对应 patient_tag 表的一行。deleteFlag 为 1 表示服务器已删除。
 */
public class Tag implements Parcelable {

    private String id;
    private String groupIdOfTag;
    private String name;
    /**
     * Defaults to 0, a live tag; both the row and the Parcel carry it.
     */
    private int deleteFlag;
    /**
     * There is only a setter; the value leaves the object only through buildValues and
     * writeToParcel.
     */
    private String mark;

    public Tag() {
    }

    /**
     * Leaves deleteFlag at 0 and mark null, so buildValues writes a live tag with a null mark.
     */
    public Tag(String id, String groupIdOfTag, String name) {
        this.id = id;
        this.groupIdOfTag = groupIdOfTag;
        this.name = name;
    }

    /**
     * The order must match writeToParcel: three Strings, the int, then mark.
     */
    protected Tag(Parcel in) {
        id = in.readString();
        groupIdOfTag = in.readString();
        name = in.readString();
        deleteFlag = in.readInt();
        mark = in.readString();
    }

    /**
     * Every column is put, nulls included, so an update overwrites all five columns.
     */
    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("groupIdOfTag", groupIdOfTag);
        values.put("name", name);
        values.put("deleteFlag", deleteFlag);
        values.put("mark", mark);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupIdOfTag() {
        return groupIdOfTag;
    }

    public void setGroupIdOfTag(String groupIdOfTag) {
        this.groupIdOfTag = groupIdOfTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(groupIdOfTag);
        dest.writeString(name);
        dest.writeInt(deleteFlag);
        dest.writeString(mark);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild tags from a Parcel.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}

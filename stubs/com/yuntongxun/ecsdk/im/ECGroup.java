/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A chat group as the SDK describes it (the app's GroupsBean adds its own fields on top).
 * Parcelable: subclasses write this state first, then their own.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

public class ECGroup implements Parcelable {

    /** How a new member gets in. */
    public enum Permission {
        AUTO_JOIN
    }

    private String groupId;
    private String name;
    private String owner;
    private String dateCreated;
    private String declare;
    private int groupType;
    private int count;
    private Permission permission = Permission.AUTO_JOIN;

    public ECGroup() {
    }

    protected ECGroup(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        owner = in.readString();
        dateCreated = in.readString();
        declare = in.readString();
        groupType = in.readInt();
        count = in.readInt();
        int p = in.readInt();
        permission = p < 0 ? null : Permission.values()[p];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(owner);
        dest.writeString(dateCreated);
        dest.writeString(declare);
        dest.writeInt(groupType);
        dest.writeInt(count);
        dest.writeInt(permission == null ? -1 : permission.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /** The group's announcement. */
    public String getDeclare() {
        return declare;
    }

    /** How many members the group has. */
    public int getCount() {
        return count;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}

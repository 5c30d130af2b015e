/*
 * Bundles a group's id, name, admin flag and nested ConsultPrice so the whole set can be put into
 * an Intent as one Parcelable. The price travels inside the same Parcel through writeParcelable
 * and is rebuilt with ConsultPrice's class loader. The no-argument constructor leaves every field
 * null or false until the setters run.
 */
package com.welnetro.doctor.ui.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The consultation price of one group, passed between the price screens as a Parcelable extra.
 */
public class GroupPrice implements Parcelable {
	private String groupId;
	private String groupName;
	/** Only an admin of the group may change its price. */
	private boolean isAdmin;
	private ConsultPrice price;

	public GroupPrice() {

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

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public ConsultPrice getPrice() {
		return price;
	}

	public void setPrice(ConsultPrice price) {
		this.price = price;
	}

	/**
	 * Reads in the order writeToParcel writes: groupId, groupName, isAdmin, price.
	 */
	protected GroupPrice(Parcel in) {
		groupId = in.readString();
		groupName = in.readString();
		// The boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
		// back as true.
		isAdmin = in.readByte() != 0;
		// ConsultPrice's own class loader is needed to find its CREATOR. A null price written by
		// writeParcelable reads back as null.
		price = in.readParcelable(ConsultPrice.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeByte((byte) (isAdmin ? 1 : 0));
		dest.writeParcelable(price, flags);
	}

	public static final Creator<GroupPrice> CREATOR = new Creator<GroupPrice>() {

		@Override
		public GroupPrice createFromParcel(Parcel source) {
			return new GroupPrice(source);
		}

		@Override
		public GroupPrice[] newArray(int size) {
			return new GroupPrice[size];
		}
	};

}

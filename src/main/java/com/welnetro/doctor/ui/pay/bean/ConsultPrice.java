/*
 * Price record that Android can pass between components as a Parcelable. writeToParcel flattens
 * the four fields, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.welnetro.doctor.ui.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsultPrice implements Parcelable {
	private String priceId;
	private int priceVirtual;
	private int priceRMB;
	private String remark;

	public ConsultPrice() {

	}

	public ConsultPrice(String priceId, int priceVirtual, int priceRMB, String remark) {
		this.priceId = priceId;
		this.priceVirtual = priceVirtual;
		this.priceRMB = priceRMB;
		this.remark = remark;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public int getPriceVirtual() {
		return priceVirtual;
	}

	public void setPriceVirtual(int priceVirtual) {
		this.priceVirtual = priceVirtual;
	}

	public int getPriceRMB() {
		return priceRMB;
	}

	public void setPriceRMB(int priceRMB) {
		this.priceRMB = priceRMB;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (string, int, int, string);
	 * reordering either side shifts every later value.
	 */
	public ConsultPrice(Parcel in) {
		priceId = in.readString();
		priceVirtual = in.readInt();
		priceRMB = in.readInt();
		remark = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(priceId);
		dest.writeInt(priceVirtual);
		dest.writeInt(priceRMB);
		dest.writeString(remark);
	}

	/**
	 * Android finds this field by name to unparcel ConsultPrice objects, so it has to stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<ConsultPrice> CREATOR = new Creator<ConsultPrice>() {

		@Override
		public ConsultPrice createFromParcel(Parcel source) {
			return new ConsultPrice(source);
		}

		@Override
		public ConsultPrice[] newArray(int size) {
			return new ConsultPrice[size];
		}
	};


}

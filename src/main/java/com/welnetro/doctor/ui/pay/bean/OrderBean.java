/*
 * Holds one order row and exposes it mainly through buildContentValues. orderId and orderState
 * have setters but no getters, so they leave the object only as ContentValues.
 */
package com.welnetro.doctor.ui.pay.bean;

import android.content.ContentValues;

/**
 * The consultation order of one chat partner (recipients) for one doctor (userId), a row of the
 * orders table.
 */
public class OrderBean {

	/** Chat partner's VoIP account. */
	private String recipients;
	private String orderId;
	private String userId;
	private int orderState;

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	/**
	 * All four values are always put, so an unset String becomes NULL and an unset state becomes
	 * 0.
	 */
	public ContentValues buildContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("recipients", recipients);
		cv.put("orderId", orderId);
		cv.put("userId", userId);
		// orderState is stored under the column key "state", not under the field's own name.
		cv.put("state", orderState);
		return cv;
	}

}

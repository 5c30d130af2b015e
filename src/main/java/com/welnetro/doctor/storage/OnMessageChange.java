/*
 * Callback contract: implementers receive a user id string through onChanged.
 */
package com.welnetro.doctor.storage;

public interface OnMessageChange {
	public void onChanged(String fromUserId);
}

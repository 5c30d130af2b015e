/*
 * An immutable holder: getUserId returns exactly the string given to the constructor.
 */
package com.welnetro.doctor.core;

/**
 * 当前登录的IM用户: the signed-in doctor as the IM knows him, by his voip account.
 */
public class ClientUser {

	private final String userId;

	public ClientUser(String userId) {
		this.userId = userId;
	}

	/** The voip account. */
	public String getUserId() {
		return userId;
	}
}

/*
 * Stand-in for the Tencent QQ open SDK, which no registry serves.
 * A plain stand-in: the login token of Tencent.getQQToken(). QQ login is not available in this build,
 * so the token never carries an openId.
 */
package com.tencent.connect.auth;

public class QQToken {

	public String getOpenId() {
		return null;
	}
}

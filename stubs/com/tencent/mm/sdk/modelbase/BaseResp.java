/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: the answer WeChat gives to a request (for the app, the result of a WeChat payment).
 * WeChat is not available in this build, so no payment ever succeeds: errCode tells why.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
	public String errStr;
}

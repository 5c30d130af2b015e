/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: a request the app hands to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Lets the app match WeChat's answer to its request. */
	public String transaction;
}

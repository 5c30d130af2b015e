/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: a payment request built from the order the server prepared.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: a web page shared as a link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
 * A plain stand-in: the message shared to WeChat (title, description, thumbnail, and the shared object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries, e.g. a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

/*
 * Plain data holder for one imginfo row. ImageRxRow.getThumbnailPath reads its msgId and thumbnail
 * file name to find a local thumbnail. No setter checks its input.
 */
package com.welnetro.doctor.ui.chatting.mode;

/**
 * 图片消息在本地的文件信息（表 imginfo 的一行）。路径都是图片目录
 * （FileAccessor.getImagePathName()）下的文件名；收到的图片在原图下载前，
 * bigImgPath 是服务器上的地址。
 */
public class ImgInfo {

	/** 表中的行ID，未入库时为0 */
	private long id;
	/** 对应消息的 msgId */
	private String msglocalid;
	/**
	 * For a received image this is a server address until the original is downloaded. After that
	 * it is a file name in the image directory.
	 */
	private String bigImgPath;
	/**
	 * File name only. Readers resolve it against FileAccessor.getImagePathName().
	 */
	private String thumbImgPath;
	/** 原图字节数 */
	private long totalLen;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsglocalid() {
		return msglocalid;
	}

	public void setMsglocalid(String msglocalid) {
		this.msglocalid = msglocalid;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getThumbImgPath() {
		return thumbImgPath;
	}

	public void setThumbImgPath(String thumbImgPath) {
		this.thumbImgPath = thumbImgPath;
	}

	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}
}

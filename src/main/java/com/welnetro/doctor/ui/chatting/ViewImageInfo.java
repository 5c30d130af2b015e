/*
 * Describes one image for the large-image viewer, addressed by message id and thumbnail name, by
 * server url, or by local path. It can cross process or activity boundaries either as a Parcelable
 * or through Java serialization, and the two paths carry the same eight fields.
 */
package com.welnetro.doctor.ui.chatting;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnetro.doctor.common.utils.StringUtils;

import java.io.Serializable;

/**
 * 大图浏览的一张图片。聊天图片用 index（消息ID）和 thumbnailurl（图片目录下的缩略图名）；
 * 病历和网页图片用 picurl（服务器地址）或 local（本地路径）。既可打包也可序列化，
 * 病历把整个列表作为 Serializable 写进 Parcel。
 */
public class ViewImageInfo implements Parcelable, Serializable {

	/**
	 * Keeping this fixed lets previously serialized instances still be read after fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String index;
	private String thumbnailurl;
	private String picurl;
	private String local;
	private boolean isDownload;
	private int imageSize;
	private int picId;
	/** 病历图片的上传操作：1 新增，2 删除 */
	private int operateType;

	public ViewImageInfo() {
	}

	/**
	 * Leaves index, thumbnailurl and every int field at their defaults.
	 */
	public ViewImageInfo(String local, String picurl, boolean isDownload) {
		this.local = local;
		this.picurl = picurl;
		this.isDownload = isDownload;
	}

	/** 聊天图片的消息ID，用于查图片表 */
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLocal() {
		return local;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	/**
	 * 可直接加载的地址：有服务器地址用服务器地址，否则用本地文件（file://）
	 */
	public String getTureUrl() {
		if (!StringUtils.isEmpty(picurl)) {
			return picurl;
		}
		if (!StringUtils.isEmpty(local)) {
			return "file://" + local;
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel field for field, because Parcel values are
		// read back by position only.
		dest.writeString(index);
		dest.writeString(thumbnailurl);
		dest.writeString(picurl);
		dest.writeString(local);
		// The boolean travels as 1 or 0, and the reader treats anything other than 1 as false.
		dest.writeInt(isDownload ? 1 : 0);
		dest.writeInt(imageSize);
		dest.writeInt(picId);
		dest.writeInt(operateType);
	}

	public static final Parcelable.Creator<ViewImageInfo> CREATOR = new Parcelable.Creator<ViewImageInfo>() {

		@Override
		public ViewImageInfo createFromParcel(Parcel source) {
			ViewImageInfo info = new ViewImageInfo();
			info.index = source.readString();
			info.thumbnailurl = source.readString();
			info.picurl = source.readString();
			info.local = source.readString();
			info.isDownload = source.readInt() == 1;
			info.imageSize = source.readInt();
			info.picId = source.readInt();
			info.operateType = source.readInt();
			return info;
		}

		@Override
		public ViewImageInfo[] newArray(int size) {
			return new ViewImageInfo[size];
		}
	};
}

/*
 * Extends ArticleInfo with the favourite's owner, delete flag and update time, and carries these
 * both into a database row and through a Parcel. The parcel constructor and writeToParcel must
 * read and write the same fields in the same order, after the ArticleInfo part, or every later
 * field is read from the wrong place.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article in the user's favourites, one row of the collection_article_info table.
 */
public class CollectionArticleInfo extends ArticleInfo {

	private String userId;
	/** 2 means the server removed the favourite. */
	private int deleteFlag;
	private String updateTime;

	public CollectionArticleInfo() {
		super();
	}

	/**
	 * Reached only through CREATOR; super(source) consumes the ArticleInfo fields first, so the
	 * three reads here must match the three writes in writeToParcel.
	 */
	private CollectionArticleInfo(Parcel source) {
		super(source);
		userId = source.readString();
		deleteFlag = source.readInt();
		updateTime = source.readString();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Keys are the collection_article_info columns (AbstractSQLManager.CollectionArticleInfoSql).
	 * The share url is not stored.
	 */
	public ContentValues buildContentValues() {
		// A new ContentValues is built on each call; the keys mix delete_flag and update_time with
		// camelCase names, and each must match its column exactly.
		ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("delete_flag", deleteFlag);
		cv.put("articleId", getArticleId());
		cv.put("readCount", getReadCount());
		cv.put("summary", getSummary());
		cv.put("update_time", updateTime);
		cv.put("title", getTitle());
		cv.put("articleUrl", getArticleUrl());
		cv.put("modifyDate", getModifyDate());
		cv.put("type", getType());
		cv.put("previewImg", getPreviewImg());
		return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeInt(deleteFlag);
		dest.writeString(updateTime);
	}

	public static final Parcelable.Creator<CollectionArticleInfo> CREATOR = new Creator<CollectionArticleInfo>() {

		@Override
		public CollectionArticleInfo createFromParcel(Parcel source) {
			return new CollectionArticleInfo(source);
		}

		@Override
		public CollectionArticleInfo[] newArray(int size) {
			return new CollectionArticleInfo[size];
		}
	};

}

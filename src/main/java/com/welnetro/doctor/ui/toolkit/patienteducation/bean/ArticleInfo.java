/*
 * Apart from getters and setters, the class produces two outputs: the parcel form of all nine
 * fields, and a four-key JSON string for chat messages that leaves out the images, links, date and
 * read count.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One patient-education article. Abstract: each concrete subclass keeps its own CREATOR so that
 * unparcelling yields the subclass; the fields are written and read here, in one fixed order.
 */
public abstract class ArticleInfo implements Parcelable {

	private String articleId;
	private String title;
	private String summary;
	private String previewImg;
	private String shareUrl;
	private String articleUrl;
	private String modifyDate;
	/** "2" is a video, anything else an article (the server's typeNum). */
	private String type;
	private int readCount;

	public ArticleInfo() {
		super();
	}

	/**
	 * This constructor serves the subclasses' CREATORs. Its reads must mirror writeToParcel, so a
	 * subclass reads its own fields only after calling it.
	 */
	protected ArticleInfo(Parcel source) {
		articleId = source.readString();
		title = source.readString();
		summary = source.readString();
		previewImg = source.readString();
		shareUrl = source.readString();
		articleUrl = source.readString();
		modifyDate = source.readString();
		type = source.readString();
		readCount = source.readInt();
	}

	/**
	 * The chat message text of a sent article: the keys articleId, title, summary and typeNum, the
	 * ones JSONParsing.jsonToArticleInfo reads back. A type that is not a number is sent as 0.
	 */
	public static String toJSONStringForSendEducationArticle(ArticleInfo info) {
		JSONObject jo = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null id, title or summary is left out
			// rather than sent as null.
			jo.put("articleId", info.getArticleId());
			jo.put("title", info.getTitle());
			jo.put("summary", info.getSummary());
			int typeNum = 0;
			try {
				// Integer.parseInt also throws NumberFormatException on null, so a missing type
				// ends as 0 too. Example: "2" gives 2, and "video" gives 0.
				typeNum = Integer.parseInt(info.getType());
			} catch (NumberFormatException e) {
			}
			jo.put("typeNum", typeNum);
		} catch (JSONException e) {
			// On a JSON error the string holds the keys added so far.
			e.printStackTrace();
		}
		return jo.toString();
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPreviewImg() {
		return previewImg;
	}

	public void setPreviewImg(String previewImg) {
		this.previewImg = previewImg;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as ArticleInfo(Parcel).
		dest.writeString(articleId);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(previewImg);
		dest.writeString(shareUrl);
		dest.writeString(articleUrl);
		dest.writeString(modifyDate);
		dest.writeString(type);
		// readCount is the only int and comes last; changing the order breaks every parcel read.
		dest.writeInt(readCount);
	}

}

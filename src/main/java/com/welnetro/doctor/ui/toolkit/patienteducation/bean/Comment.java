/*
 * Holds one comment's author, text, date and like state; only the like count and the like flag
 * have setters, so they are the only fields that can change after parsing.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

/**
 * One reader comment under an article. Filled by Gson from the comment list, so the field names
 * are the JSON keys.
 */
public class Comment {

	private String id;
	private String authorName;
	private String authorHead;
	private String content;
	private String date;
	private int zanCount;
	/** Greater than 0 when the current user has liked this comment. */
	private int hasZan;

	public String getId() {
		return id;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorHead() {
		return authorHead;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getZanCount() {
		return zanCount;
	}

	/**
	 * Lets the shown count be changed in place without parsing the list again.
	 */
	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getHasZan() {
		return hasZan;
	}

	public void setHasZan(int hasZan) {
		this.hasZan = hasZan;
	}

}

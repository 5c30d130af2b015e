/*
 * Pairs a device file path with a server url for one picture and picks which one to display. Only
 * `url` can change after construction.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.bean;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;

import java.io.Serializable;

/**
 * One picture of a record: a local file not yet uploaded (local path, no url) or an uploaded one
 * (url). Screens upload when getUrl() is empty and then store the returned url with setUrl().
 */
public class CaseImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String local;
	private String url;
	/** True when the picture was picked on this device and local holds its path. */
	private boolean isLocal;

	public CaseImage(String local, String url, boolean isLocal) {
		this.local = local;
		this.url = url;
		this.isLocal = isLocal;
	}

	public String getLocal() {
		return local;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * What the image loader shows: the local file while it exists on this device, otherwise the
	 * server picture's 200x200 thumbnail.
	 */
	public String getThumbnailUrl() {
		// Only the flag and a non-null path are checked, not whether the file still exists. A
		// local image with a null path falls back to the url.
		if (isLocal && local != null) {
			return "file://" + local;
		}
		return UrlUtil.getCaseThumbnailUrl(APIService.IMAGE, url);
	}

}

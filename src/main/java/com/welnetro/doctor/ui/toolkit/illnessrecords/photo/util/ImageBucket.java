/*
 * Holds an album's name, its image items and a count that starts at zero.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util;

import java.util.List;

/**
 * 相册信息
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

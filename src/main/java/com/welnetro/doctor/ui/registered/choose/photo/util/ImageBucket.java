/*
 * Plain data holder that groups image items under a bucket name, with a count starting at zero.
 */
package com.welnetro.doctor.ui.registered.choose.photo.util;

import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;

import java.util.List;

public class ImageBucket
{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

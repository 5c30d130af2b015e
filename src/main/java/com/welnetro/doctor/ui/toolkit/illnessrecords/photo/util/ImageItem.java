/*
 * A mutable holder with no checks: each field stays null until its setter runs, the bitmap is kept
 * by reference, and imageName can be set here but not read.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util;

import android.graphics.Bitmap;

/**
 * 一张选中的图片：本地路径、文件名和已解码的位图
 */
public class ImageItem {

	private String imagePath;
	private String imageName;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}

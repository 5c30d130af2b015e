/*
 * Both fields are static, so every screen in the process reads and changes the same list and the
 * same counter.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util;

import java.util.ArrayList;

/**
 * 相册选图的共享状态：tempSelectBitmap 是当前选中的图片，由相册填入、由使用方读完后清空；
 * max 是已经显示出来的张数，显示方逐张加一直到等于选中数
 */
public class Bimp {

	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

}

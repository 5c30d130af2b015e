/*
 * Works out how many cells of a base size, each followed by a gap, fit across a width, and how
 * many pixels are left over. The constructor computes everything once, and the getters only read
 * the results.
 */
package com.welnetro.doctor.common.view;

import com.welnetro.doctor.common.utils.DPIUtil;

/**
 * 用来控制一系列的图片的排列的spacing,间距,调整大小.
 */
public class AutoJustSizeController {
	protected int baseLineSize;//标准尺寸
	private int columnNum;//列数
	private int surplus;
	private int imageSize;
	private int spacing;
	private int width;
	/**
	 * 一个基于标准尺寸,图片间隔和总数的evn,计算出用于放于图片尺寸范围内的列数及图片刚好填满一行的大小
	 * 
	 * @param baseLineSize
	 *            标准尺寸
	 * @param spacing
	 *            图片间隔
	 */
	public AutoJustSizeController(int baseLineSize, int spacing) {
		this(baseLineSize, spacing, DPIUtil.getWidth());
	}

	/**
	 * 一个基于标准尺寸,图片间隔和总数的evn,计算出用于放于图片尺寸范围内的列数及图片刚好填满一行的大小
	 * @param baseLineSize
	 *            标准尺寸
	 * @param spacing
	 *            图片间隔
	 * @param totalWidth
	 *            总宽度
	 */
	public AutoJustSizeController(int baseLineSize, int spacing,
						   int totalWidth) {
		this.spacing = spacing;
		this.baseLineSize = baseLineSize;
		this.width = totalWidth;
		setUpEnv();
	}

	private void setUpEnv() {
		// Each column takes one cell plus one gap, and one more gap is subtracted from the width.
		// For example, width 720, spacing 10 and base 100 give 710/110 = 6 columns and 710%110 =
		// 50 left over.
		columnNum = (width - spacing) / (baseLineSize + spacing);
		surplus = (width - spacing) % (baseLineSize + spacing);
		// columnNum must be at least 1, or this division throws ArithmeticException.
		imageSize = (width - surplus - spacing) / columnNum - spacing;
	}


	public int getBaseLineSize() {
		return baseLineSize;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public int getSurplus() {
		return surplus;
	}

	public int getImageSize() {
		return imageSize;
	}

	public int getSpacing() {
		return spacing;
	}
}

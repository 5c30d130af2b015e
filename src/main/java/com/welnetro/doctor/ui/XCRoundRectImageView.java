/*
 * On every draw, clips to a rounded rectangle sized to the current bounds, then lets ImageView
 * draw the image inside that clip. The path and rectangle are reused fields, so onDraw allocates
 * nothing.
 */
package com.welnetro.doctor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形的ImageView：按圆角矩形裁剪后再画图片
 */
public class XCRoundRectImageView extends ImageView {

	/** 圆角半径，8dp */
	private float radius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public XCRoundRectImageView(Context context) {
		this(context, null);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8 dp converted to pixels with the screen density, for example 16 px at density 2.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Restoring to the saved count removes the clip, so drawing that happens later is not cut.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

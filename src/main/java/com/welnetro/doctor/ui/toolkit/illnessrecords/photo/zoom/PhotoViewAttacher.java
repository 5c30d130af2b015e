/*
 * Zoom is kept as two matrices: baseMatrix fits the drawable into the view, and suppMatrix holds
 * the user's scale and pan. onTouch feeds each event to both detectors, and their callbacks post
 * changes onto suppMatrix and then call applyMatrix. applyMatrix first centres or clamps the image
 * and then gives the view the product of the two matrices. update must run after the drawable or
 * the size changes.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放和拖动：图片先按 fitCenter 放好（基础矩阵），双指缩放、双击在 1 倍和
 * MID_SCALE 之间切换、放大后单指拖动（附加矩阵）。单击回调 OnPhotoTapListener，长按转给
 * View 自己的 OnLongClickListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * These limits bound the scale of suppMatrix alone, so a scale of 1 means the fitted size, not
	 * the drawable's own pixels.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 4.0f;

	/**
	 * 单击图片时回调，x、y 为点击处在图片中的相对位置（0 到 1）。
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// 限制在 MIN_SCALE..MAX_SCALE 之间
				if (scale * factor > MAX_SCALE) {
					// Example: at scale 3 a factor of 1.5 would give 4.5, so the factor becomes
					// 4/3 and the result is exactly 4.
					factor = MAX_SCALE / scale;
				} else if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped while two fingers pinch, so a drag is not mixed into the
				// focus-point scaling.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// distanceX and distanceY are the last position minus the new one, so they are
				// negated to make the image follow the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				// Example: at scale 3 the target is 1 and the factor is 1/3; at scale 1.5 the
				// target is 2 and the factor is 4/3.
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF rect = getDisplayRect();
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						// Example: with the display rect at left 100 and width 400, a tap at x 300
						// gives 0.5. Taps outside the rect are not reported.
						float x = (e.getX() - rect.left) / rect.width();
						float y = (e.getY() - rect.top) / rect.height();
						photoTapListener.onPhotoTap(imageView, x, y);
						return true;
					}
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				imageView.performLongClick();
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			// Without a drawable the event is not consumed, and the view handles it as usual.
			return false;
		}
		ViewParent parent = v.getParent();
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 放大时拖动归图片，未放大时让 ViewPager 等父控件翻页
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed, so the view's own onTouchEvent never sees it; a long press
		// reaches the view only through performLongClick.
		return true;
	}

	/**
	 * 图片或控件大小改变后调用：重新按 fitCenter 计算基础矩阵，并取消缩放和拖动。
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Drawables without a size report -1. In that case, or before layout, baseMatrix stays
		// identity.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only uniform postScale and postTranslate ever change suppMatrix, so its x scale is the
		// whole zoom.
		return matrixValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 把图片限制在控件内：图片比控件小的方向居中，比控件大的方向不露出空白。
	 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float viewWidth = imageView.getWidth();
		float viewHeight = imageView.getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewWidth) {
			// Example: with a view width of 1000, a rect at left 100 and width 600 gives dx 100,
			// which moves left to 200 and leaves 200 px on each side.
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// Bounds are corrected before the product is built, so the matrix handed to the view is
		// already clamped.
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}

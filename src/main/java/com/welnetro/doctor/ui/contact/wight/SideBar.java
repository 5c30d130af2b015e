/*
 * Draws the 27 labels in equal cells down the view and maps each touch to a cell. The selected
 * index choose is shared by both: dispatchTouchEvent sets it and calls invalidate, and onDraw
 * paints that label in the highlight colour. The optional TextView from setTextView shows the
 * touched letter and is hidden again when the touch ends.
 */
package com.welnetro.doctor.ui.contact.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引栏：竖排画出 A-Z 和 #，手指按住或滑动时回调当前字母
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 选中的字母下标，-1 为没有选中 */
	private int choose = -1;
	private Paint paint = new Paint();
	/** 中间显示当前字母的提示框，可以没有 */
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// The cell height is an integer, so leftover pixels stay unused at the bottom; 550 px of
		// content gives 20 px cells and 10 px spare.
		int singleHeight = height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// 字号不超过每格高度
			paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Centres the glyph in its cell. Ascent is negative, so subtracting half of descent
			// plus ascent moves the baseline down from the cell middle.
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY() - getPaddingTop();
		final int oldChoose = choose;
		// Example: content height 540 and a touch 100 px below the top padding give (int) (100 /
		// 540 * 27) = 5, which is "F". Touches at or below the bottom give 27 or more and fail the
		// range check.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 按点击位置占总高度的比例算出字母下标
		int c = height > 0 ? (int) (y / height * LETTERS.length) : -1;

		switch (action) {
		// Lifting or cancelling clears the selection and the tint and hides the letter box; it
		// does not call the listener.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// The listener fires only when the finger enters a different cell, so sliding within
			// one cell reports its letter once.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Every event is consumed, so the MOVE and UP events of the gesture keep coming to this
		// view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

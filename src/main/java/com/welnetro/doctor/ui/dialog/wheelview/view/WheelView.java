/*
 * Scrolls a vertical list of adapter rows past a fixed centre slot. All motion goes through
 * scrollItems, which adds pixels to scrollingOffset and moves currentItem each time the offset
 * passes half a row. Drags call it directly, while flings and snap-backs run a Scroller that
 * computeScroll reads every frame. When motion stops, startJustify scrolls by minus the remaining
 * offset so the current row sits between the two lines. OnWheelChangedListener callbacks run
 * synchronously with each change of currentItem.
 */
package com.welnetro.doctor.ui.dialog.wheelview.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welnetro.doctor.ui.dialog.wheelview.adpater.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器给出的条目，当前条目停在中间两条线之间。
 * 手指拖动、甩动后自动对齐到最近的条目；点击上下的条目会滚到该条目。
 * 条目视图不加入视图树，只测量后画到画布上。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	/**
	 * computeScroll reads these modes: FLING and JUSTIFY say what the running Scroller is doing,
	 * and NONE makes it return at once.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/** 当前条目相对中间位置的偏移（像素），保持在 ±半个条目高度以内 */
	private int scrollingOffset = 0;
	/**
	 * Cached row height; 0 means not yet measured, and it is reset on every data change.
	 */
	private int itemHeight = 0;

	/** 按条目下标缓存已测量好的条目视图 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	/** 只为适配器提供 LayoutParams 的父容器，不显示 */
	private LinearLayout itemsParent;

	private Scroller scroller;
	private int scrollMode = MODE_NONE;
	/**
	 * The Scroller y already applied, so each frame passes only the change since the last frame to
	 * scrollItems.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastTouchY;
	private boolean isDragging;
	/**
	 * Set between the scrolling-started and scrolling-finished callbacks, so each of them is sent
	 * once per scroll.
	 */
	private boolean isScrollingPerformed;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Both callbacks lead to onDataChanged, so either kind of notice drops the cached rows and
	 * re-measures.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/**
	 * The observer moves from the old adapter to the new one, and onDataChanged then clears rows
	 * built by the old adapter.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		onDataChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到某个条目（不动画），下标超出范围时循环模式取模，否则忽略。
	 */
	public void setCurrentItem(int index) {
		// Jumping stops any fling or snap and zeroes the offset, so the row is centred at once;
		// change listeners run only if the index differs. With 12 cyclic months, index -1 becomes
		// 11; a non-cyclic wheel ignores it.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = normalize(index, count);
		}
		scroller.forceFinished(true);
		scrollMode = MODE_NONE;
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int normalize(int index, int count) {
		return ((index % count) + count) % count;
	}

	/**
	 * currentItem already holds the new value when the listeners run, so getCurrentItem inside a
	 * callback returns the new index.
	 */
	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void onDataChanged() {
		itemViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		// If the list shrinks below the current index, the wheel moves to the last row and reports
		// it. Going from 31 days to 28 with index 30 selected gives index 27.
		if (count > 0 && currentItem >= count) {
			scrollingOffset = 0;
			changeCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	// ---------------------------------------------------------------- 测量与绘制

	private int getContentWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	/**
	 * Every row is assumed to be as tall as row 0 measured without limits. With no rows, or a
	 * height of 0, 40 dp is used.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			View first = viewAdapter.getItem(0, null, itemsParent);
			if (first != null) {
				first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = first.getMeasuredHeight();
			}
		}
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		// Without an exact width, every row is inflated and measured once to find the widest, so
		// the cost grows with the item count.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			int maxItem = 0;
			int count = getItemsCount();
			for (int i = 0; i < count; i++) {
				View item = viewAdapter.getItem(i, null, itemsParent);
				if (item != null) {
					item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxItem = Math.max(maxItem, item.getMeasuredWidth());
				}
			}
			width = maxItem + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Example: 40 px rows and five visible items give 200 px plus the vertical padding.
			height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached rows were laid out at the old width, so they are rebuilt on the next draw.
		itemViews.clear();
	}

	/**
	 * 下标 index 处的条目视图，已按内容宽度和条目高度布局好；非循环模式下越界返回 null。
	 */
	private View getItemView(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = normalize(index, count);
		}
		// Rows are cached by normalized index, so in cyclic mode one view draws for both i and i +
		// count. itemsParent only serves as the inflation parent and is never added to the view
		// tree here.
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			if (view == null) {
				return null;
			}
			int width = getContentWidth();
			int height = getItemHeight();
			// Each row is forced to the content width and the shared row height, and laid out at
			// 0,0 so that onDraw can place it by translating the canvas.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			itemViews.put(index, view);
		}
		return view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int contentTop = getPaddingTop();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// centerTop is the top of the selected slot, with the content height that is left over
		// split evenly above and below it.
		int centerTop = contentTop + (contentHeight - h) / 2;
		// One extra row on each side keeps partly scrolled rows visible at the edges; five visible
		// items draw indexes -3 to 3 around the current row.
		int half = visibleItems / 2 + 1;

		canvas.save();
		// Clipping to the padded area hides the parts of the extra rows that stick out.
		canvas.clipRect(getPaddingLeft(), contentTop, getWidth() - getPaddingRight(), contentTop + contentHeight);
		for (int i = -half; i <= half; i++) {
			View item = getItemView(currentItem + i);
			if (item == null) {
				continue;
			}
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + i * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	// ---------------------------------------------------------------- 滚动

	/**
	 * 内容整体下移 dy 像素（dy 为负则上移）。偏移超过半个条目时换当前条目；
	 * 非循环模式下到头就不再移动。
	 */
	private void scrollItems(int dy) {
		int count = getItemsCount();
		if (count == 0 || dy == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += dy;
		// Example with h = 40 at item 5: an offset of 25 rounds to one step, so item 4 becomes
		// current and the offset becomes 25 - 40 = -15, which leaves item 4 drawn where it already
		// was.
		int steps = Math.round((float) scrollingOffset / h);
		if (steps != 0) {
			int target = currentItem - steps;
			if (isCyclic) {
				target = normalize(target, count);
			} else if (target < 0) {
				steps = currentItem;
				target = 0;
			} else if (target > count - 1) {
				steps = currentItem - (count - 1);
				target = count - 1;
			}
			scrollingOffset -= steps * h;
			changeCurrentItem(target);
		}
		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
			}
			if (currentItem == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
			}
		}
		invalidate();
	}

	private void notifyScrollingStarted() {
		if (isScrollingPerformed) {
			return;
		}
		isScrollingPerformed = true;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		if (!isScrollingPerformed) {
			return;
		}
		isScrollingPerformed = false;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private void startFling(int velocityY) {
		lastScrollY = 0;
		scrollMode = MODE_FLING;
		scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		invalidate();
	}

	/** 滚动 distance 像素后停下；用于对齐和点击跳转 */
	private void startJustify(int distance) {
		// A zero distance needs no animation, so scrolling is reported finished at once.
		if (distance == 0) {
			scrollMode = MODE_NONE;
			notifyScrollingFinished();
			invalidate();
			return;
		}
		lastScrollY = 0;
		scrollMode = MODE_JUSTIFY;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_NONE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			scrollItems(delta);
			// A non-cyclic fling stops as soon as it pushes against the first or last row. On the
			// next frame the Scroller reports that it is done, and the snap step runs.
			if (scrollMode == MODE_FLING && !isCyclic) {
				int count = getItemsCount();
				boolean atTop = currentItem == 0 && delta > 0;
				boolean atBottom = currentItem == count - 1 && delta < 0;
				if (atTop || atBottom) {
					scroller.forceFinished(true);
				}
			}
			invalidate();
		} else if (scrollMode == MODE_FLING) {
			startJustify(-scrollingOffset);
		} else {
			scrollMode = MODE_NONE;
			scrollingOffset = 0;
			notifyScrollingFinished();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch stops a running fling where it is, and the next drag continues from the
			// current offset.
			scroller.forceFinished(true);
			scrollMode = MODE_NONE;
			downY = event.getY();
			lastTouchY = downY;
			isDragging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
				isDragging = true;
				// lastTouchY restarts where the slop was passed, so the slop distance is not
				// applied as a jump.
				lastTouchY = event.getY();
				notifyScrollingStarted();
			}
			if (isDragging) {
				int dy = (int) (event.getY() - lastTouchY);
				if (dy != 0) {
					// Only the whole pixels used are added, so fractions of a pixel carry over to
					// the next move.
					lastTouchY += dy;
					scrollItems(dy);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// Velocity is in pixels per second, capped at the system maximum. Anything at or
				// below the minimum fling speed just snaps to the nearest row.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > minFlingVelocity) {
					startFling(velocityY);
				} else {
					startJustify(-scrollingOffset);
				}
			} else {
				onTap(event.getY());
			}
			recycleVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			startJustify(-scrollingOffset);
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	/** 点中哪一条就通知哪一条，并把它滚到中间 */
	private void onTap(float y) {
		int h = getItemHeight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The tapped row is counted from the current row's drawn centre. Example: content height
		// 200, h = 40, offset 0 and y = 150 give center 100 and round(50 / 40) = 1, the next row.
		float center = getPaddingTop() + contentHeight / 2f + scrollingOffset;
		int items = Math.round((y - center) / h);
		int count = getItemsCount();
		int index = currentItem + items;
		if (isCyclic) {
			index = normalize(index, count);
		} else if (index < 0 || index >= count) {
			startJustify(-scrollingOffset);
			return;
		}
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, index);
		}
		if (items != 0) {
			notifyScrollingStarted();
		}
		// Scrolling by minus items rows, less the current offset, brings the tapped row to the
		// centre, and scrollItems switches currentItem on the way.
		startJustify(-items * h - scrollingOffset);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any motion and returns the VelocityTracker when the view leaves the window.
		scroller.forceFinished(true);
		scrollMode = MODE_NONE;
		recycleVelocityTracker();
	}
}

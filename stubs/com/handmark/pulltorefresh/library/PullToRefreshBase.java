/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves.
 * A small working replacement written from the app's calls: a vertical LinearLayout holding a header,
 * the refreshable view and a footer. Dragging down at the start of the content (or up at its end, when
 * the mode allows it) grows the header (or footer); letting go past a threshold starts a refresh, which
 * reports the pull direction through OnPullEventListener and then calls OnRefreshListener.onRefresh.
 * onRefreshComplete() folds the header/footer away again. No resources of its own.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled; also names the end a pull came from. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this != PULL_FROM_END;
		}

		boolean allowsEnd() {
			return this != PULL_FROM_START;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** Look of the header and footer; this stand-in has only one. */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The header grows by half the finger's travel. */
	private static final float FRICTION = 2f;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mDirection = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private int mTouchSlop;
	private int mThreshold;
	private float mInitialY;
	private boolean mDragging;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	/**
	 * The style is ignored. The library's constructor uses it to choose the header and footer
	 * look, ROTATE or FLIP.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	/**
	 * attrs are only handed on to createRefreshableView. The library also reads its own ptr
	 * attributes from them, such as the mode and the drawables.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		// The labels are fixed strings, which getLoadingLayoutProxy can replace. The library takes
		// its labels from string resources.
		mHeader = new LoadingLayout(context, Gravity.BOTTOM, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new LoadingLayout(context, Gravity.TOP, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Builds the wrapped view; attrs are the ones this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content shows its very start, so a downward drag is a pull. */
	protected abstract boolean isReadyForPullStart();

	/** True when the content shows its very end, so an upward drag is a pull. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			reset();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	/** Labels and icon of the header (start), the footer (end) or both at once. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? mHeader : null;
		final LoadingLayout end = includeEnd ? mFooter : null;
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (start != null) start.setPullLabel(label);
				if (end != null) end.setPullLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (start != null) start.setReleaseLabel(label);
				if (end != null) end.setReleaseLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (start != null) start.setRefreshingLabel(label);
				if (end != null) end.setRefreshingLabel(label);
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (start != null) start.setLastUpdatedLabel(label);
				if (end != null) end.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (start != null) start.setLoadingDrawable(drawable);
				if (end != null) end.setLoadingDrawable(drawable);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev.getY());
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list): keep the gesture.
			mInitialY = ev.getY();
			return !isRefreshing();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev.getY());
			}
			if (mDragging) {
				float dy = ev.getY() - mInitialY;
				int distance = (int) (Math.max(0f, mDirection == Mode.PULL_FROM_START ? dy : -dy) / FRICTION);
				setPullHeight(distance);
				setState(distance >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			if (mState == State.RELEASE_TO_REFRESH) {
				setPullHeight(mThreshold);
				setState(State.REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				reset();
			}
			return true;
		default:
			return mDragging;
		}
	}

	private void startDragIfPulled(float y) {
		if (isRefreshing()) {
			return;
		}
		float dy = y - mInitialY;
		if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
			mDirection = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
			mDirection = Mode.PULL_FROM_END;
		} else {
			return;
		}
		mDragging = true;
		mInitialY = y;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setState(State.PULL_TO_REFRESH);
	}

	private void reset() {
		mDragging = false;
		setPullHeight(0);
		setState(State.RESET);
	}

	/** Shows the header or footer of the current direction at the given height, the other one not at all. */
	private void setPullHeight(int height) {
		LoadingLayout active = mDirection == Mode.PULL_FROM_START ? mHeader : mFooter;
		LoadingLayout other = active == mHeader ? mFooter : mHeader;
		active.getLayoutParams().height = height;
		other.getLayoutParams().height = 0;
		active.requestLayout();
		other.requestLayout();
	}

	private void setState(State state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (state == State.RESET) {
			mHeader.show(state);
			mFooter.show(state);
		} else {
			(mDirection == Mode.PULL_FROM_START ? mHeader : mFooter).show(state);
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mDirection);
		}
	}

	/** Header or footer: an optional icon beside a label and an optional second line. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ImageView mImage;
		private final TextView mLabel;
		private final TextView mSubLabel;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;
		private State mShown = State.RESET;

		LoadingLayout(Context context, int verticalGravity, CharSequence pull, CharSequence release,
				CharSequence refreshing) {
			super(context);
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			float density = getResources().getDisplayMetrics().density;
			int pad = (int) (10 * density);
			setGravity(Gravity.CENTER_HORIZONTAL | verticalGravity);
			setPadding(pad, pad, pad, pad);
			mImage = new ImageView(context);
			// No icon is shown until setLoadingDrawable gives one. The library's rotate header
			// shows a built-in drawable by default.
			mImage.setVisibility(GONE);
			LayoutParams imageParams = new LayoutParams((int) (24 * density), (int) (24 * density));
			imageParams.gravity = Gravity.CENTER_VERTICAL;
			imageParams.rightMargin = pad;
			addView(mImage, imageParams);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts);
			show(State.RESET);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content keeps its natural height; the visible height is the one the pull gave, the rest is clipped.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
		}

		void show(State state) {
			mShown = state;
			updateLabel();
			if (state == State.REFRESHING) {
				RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				spin.setDuration(1000);
				spin.setRepeatCount(Animation.INFINITE);
				spin.setInterpolator(new LinearInterpolator());
				mImage.startAnimation(spin);
			} else {
				mImage.clearAnimation();
			}
		}

		private void updateLabel() {
			if (mShown == State.REFRESHING) {
				mLabel.setText(mRefreshingLabel);
			} else if (mShown == State.RELEASE_TO_REFRESH) {
				mLabel.setText(mReleaseLabel);
			} else {
				mLabel.setText(mPullLabel);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			updateLabel();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			updateLabel();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			updateLabel();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
			mImage.setVisibility(drawable == null ? GONE : VISIBLE);
		}
	}
}

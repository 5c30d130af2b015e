/*
 * Adds pull-to-refresh to the paging list through a header whose top padding starts at minus its
 * own measured height, so it takes no visible space. onTouchEvent measures the drag from the first
 * downward move at the top of the list and sets the padding to half the drag minus the height.
 * changeState is the only place that sets mState and updates the header widgets. While refreshing,
 * all pull handling is skipped until the caller calls onRefreshComplete. The item click wrappers
 * subtract the header count so callers see adapter positions.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 下拉刷新 + 上拉加载下一页的ListView。
 * 加载下一页来自LoadMoreListView（setOnPageNextListener / onPageNextComplete）；
 * 这里加一个隐藏的头：在列表顶部往下拉，头露出来，拉够高度松手就回调OnRefreshListener，
 * 调用者加载完以后调onRefreshComplete收起头。没有设置OnRefreshListener时不能下拉。
 */
public class PullRefreshMoreListView extends LoadMoreListView {

	/** 下拉距离和头露出高度的比例 */
	private static final int RATIO = 2;

	/**
	 * DONE means hidden, PULL means partly shown, RELEASE means shown to full height so that
	 * lifting the finger refreshes, and REFRESHING means fully shown with the spinner.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;

	private int mState = STATE_DONE;
	/** 这次手势是否在拉头 */
	private boolean isPulling;
	/**
	 * The Y the current pull is measured from. -1 means no start point has been seen, for example
	 * when ACTION_DOWN went elsewhere, so the first MOVE becomes the start point.
	 */
	private float mStartY = -1;

	private OnRefreshListener mOnRefreshListener;

	public PullRefreshMoreListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullRefreshMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullRefreshMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_view, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_refresh_pb);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_refresh_tv);
		// The header has not been laid out yet, so it is measured without constraints to learn its
		// natural height before it is hidden.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// The header is added as a non-selectable view, so it is counted by getHeaderViewsCount
		// and therefore by toAdapterIndex.
		addHeaderView(mHeaderView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * 刷新完成，收起头
	 */
	public void onRefreshComplete() {
		changeState(STATE_DONE);
	}

	/**
	 * 不画列表和底部加载更多之间的分割线
	 */
	public void removeFooterLine() {
		setFooterDividersEnabled(false);
	}

	/**
	 * 点击回调里的position不含刷新头等header，直接就是adapter里的位置；点到header/footer不回调
	 */
	public void setPROnItemClickListener(final OnItemClickListener l) {
		if (l == null) {
			setOnItemClickListener(null);
			return;
		}
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = toAdapterIndex(position);
				if (index >= 0) {
					l.onItemClick(parent, view, index, id);
				}
			}
		});
	}

	/**
	 * 长按回调，position 和 setPROnItemClickListener 一样
	 */
	public void setPROnItemLongClickListener(final OnItemLongClickListener l) {
		if (l == null) {
			setOnItemLongClickListener(null);
			return;
		}
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int index = toAdapterIndex(position);
				return index >= 0 && l.onItemLongClick(parent, view, index, id);
			}
		});
	}

	/** 列表位置换成adapter里的位置，header/footer返回-1 */
	private int toAdapterIndex(int position) {
		// Example: with one header and one footer, the wrapped adapter count of 12 includes both.
		// Position 1 gives index 0 and count 10, and position 11 gives index 10, which is not
		// below count, so it returns -1.
		int index = position - getHeaderViewsCount();
		int count = getAdapter() == null ? 0
				: getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return index >= 0 && index < count ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while refreshing, the list scrolls normally and no pull can start.
		if (mOnRefreshListener == null || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0) {
				mStartY = ev.getY();
			}
			float dy = ev.getY() - mStartY;
			// A pull starts only on a downward move while the list is at the top. The start point
			// is reset there so the header grows from zero instead of jumping by the distance
			// already moved.
			if (!isPulling && dy > 0 && isAtTop()) {
				isPulling = true;
				mStartY = ev.getY();
				dy = 0;
				setSelection(0); // 把收起的头摆回第一行
				// 列表不再处理这次手势（不会算成点击）
				cancelSuperTouch(ev);
			}
			if (isPulling) {
				// Example: with a header height of 60, a 150-pixel drag gives visible 75, padding
				// 15 and RELEASE. A 100-pixel drag gives 50, padding -10 and PULL.
				int visible = (int) (dy / RATIO);
				if (visible < 0) {
					// 推回去了，交还给列表
					isPulling = false;
					changeState(STATE_DONE);
					mStartY = ev.getY();
					return true;
				}
				setHeaderPadding(visible - mHeaderHeight);
				changeState(visible >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (isPulling) {
				isPulling = false;
				// Only ACTION_UP in RELEASE starts a refresh. A CANCEL, or a lift before full
				// height, collapses the header.
				if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					changeState(STATE_REFRESHING);
					mOnRefreshListener.onRefresh();
				} else {
					changeState(STATE_DONE);
				}
				// Consuming the end of a pull keeps the list from treating it as a click or a
				// fling.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuperTouch(MotionEvent ev) {
		// The copy goes to the list's own handler so that it ends its touch tracking. It is
		// recycled because obtain takes it from the event pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** 列表已经在最顶上（刷新头就是第一行；收起的头高为 0，列表重排后可能不再摆出来） */
	private boolean isAtTop() {
		// Position 1 as the first visible row counts as the top only while the header padding is
		// fully collapsed. Once the padding has grown, position 1 first means the header has
		// scrolled out of view.
		if (getFirstVisiblePosition() > 1 || getFirstVisiblePosition() == 1 && mHeaderView.getPaddingTop() > -mHeaderHeight) {
			return false;
		}
		View first = getChildAt(0);
		// With no child, or with the first child's top at or below the list padding, nothing is
		// scrolled out above.
		return first == null || first.getTop() >= getPaddingTop();
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.refreshing);
			// Padding 0 keeps the whole header showing while the listener works.
			setHeaderPadding(0);
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.pull_to_refresh);
			// This branch handles STATE_DONE and any other value, and always collapses the header.
			setHeaderPadding(-mHeaderHeight);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}

/*
 * Keeps one Cursor at a time: setCursor swaps it in and notifies, and getCount and getItem treat a
 * null or closed cursor as empty. getItem moves the shared cursor and hands its current row to the
 * subclass's getItem(T, Cursor), so rows are converted one at a time. Message callbacks are posted
 * to the main thread before notifyChange runs.
 */
package com.welnetro.doctor.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.welnetro.doctor.storage.OnMessageChange;

/**
 * 以数据库Cursor为数据源的列表Adapter。
 * 子类在initCursor/notifyChange里查询并setCursor，在getItem(T, Cursor)里把Cursor当前行转成一项。
 * 列表第一次绑定（注册数据观察者）时如果还没有Cursor，会调用initCursor。
 * 作为OnMessageChange注册给IMessageSqlManager后，消息变化时在主线程调用notifyChange。
 */
public abstract class CCPListAdapter<T> extends BaseAdapter implements OnMessageChange {

	protected Context mContext;
	/** 传给getItem(T, Cursor)的模板项 */
	protected T t;
	protected Cursor mCursor;

	/**
	 * Bound to the main looper whichever thread creates the adapter.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public CCPListAdapter(Context context, T t) {
		this.mContext = context;
		this.t = t;
	}

	/**
	 * 换成新的Cursor并刷新列表，旧的Cursor关闭
	 */
	public void setCursor(Cursor cursor) {
		Cursor old = mCursor;
		mCursor = cursor;
		notifyDataSetChanged();
		// The old cursor is closed only if it is a different object and still open, so passing the
		// same cursor again does not close it.
		if (old != null && old != cursor && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	public int getCount() {
		if (mCursor == null || mCursor.isClosed()) {
			return 0;
		}
		return mCursor.getCount();
	}

	/**
	 * 第position项，越界或没有数据时返回 null
	 */
	@Override
	public T getItem(int position) {
		if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
			return null;
		}
		// The same template t is passed on every call. Whether it is filled in or a new object is
		// built depends on the subclass.
		return getItem(t, mCursor);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// If initCursor leaves the cursor null, every later registration calls it again.
		if (mCursor == null) {
			initCursor();
		}
	}

	@Override
	public void onChanged(String fromUserId) {
		// 消息可能在子线程里通知，查询和刷新放到主线程
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyChange();
			}
		});
	}

	/** 第一次查询数据 */
	protected abstract void initCursor();

	/** 把Cursor当前行转成一项 */
	protected abstract T getItem(T t, Cursor cursor);

	/** 重新查询数据并刷新 */
	protected abstract void notifyChange();

	/**
	 * 数据刷新后回调（例如更新未读数）
	 */
	public interface OnListAdapterCallBackListener {
		void OnListAdapterCallBack();
	}
}

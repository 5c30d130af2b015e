/*
 * A PagerAdapter base that binds data items to reused views. instantiateItem gets the item for a
 * position, takes a view from usedMap, the unused pool or createView, adds it to the pager and has
 * the subclass fill it through displayView. The item itself is returned as the page key.
 * isViewFromObject matches pages by looking that key up in usedMap. Returning POSITION_NONE makes
 * the pager recreate every page after notifyDataSetChanged.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PageListAdapter<T, V extends View> extends PagerAdapter {

	/**
	 * Maps each page key, the item, to the view bound to it.
	 */
	private HashMap<T, V> usedMap = new HashMap<T, V>();

	private List<V> unusedList = new ArrayList<V>();

	protected Context context;

	protected PageListAdapter(Context context) {
		this.context = context;
	}

	private V getView(T obj) {
		if (usedMap.containsValue(obj)) {
			return usedMap.get(obj);
		} else {
			V view = null;
			if (!unusedList.isEmpty()) {
				view = unusedList.get(0);
				unusedList.remove(0);
			} else {
				view = createView();
			}
			usedMap.put(obj, view);
			return view;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		if (usedMap.containsKey(obj)) {
			container.removeView(usedMap.get(obj));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T obj = getItem(position);
		if (obj != null) {
			V view = getView(obj);
			if (view != null) {
				container.addView(view);
				displayView(obj, view);
			}
		}
		// The item, not the view, identifies the page; a null item adds nothing and returns null.
		return obj;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return usedMap.get(obj) == view;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	protected abstract V createView();

	protected abstract void displayView(T obj, V view);

	public abstract T getItem(int position);

}

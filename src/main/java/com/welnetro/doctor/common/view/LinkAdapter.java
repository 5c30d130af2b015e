/*
 * Joins several BaseAdapters into one adapter, so a list shows their rows one after another. Each
 * insert registers an observer on the child and calls generate, which rebuilds per-child counts
 * and running totals in the sparse arrays from the insert point onward. Position lookups scan the
 * running totals to find the child, then subtract that child's start offset. View types are
 * grouped per adapter class, or per instance for the excluded classes, and each group's types are
 * shifted past the types of groups registered before it.
 */
package com.welnetro.doctor.common.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnetro.doctor.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkAdapter extends BaseAdapter {
	private static final String TAG="LinkAdapter";
	private ArrayList<BaseAdapter> list = new ArrayList<BaseAdapter>();

	/**
	 * Running row total of children 0..i; counts 3 and 2 give {0:3, 1:5}. Missing keys read as 0.
	 */
	private SparseIntArray countSumArr = new SparseIntArray();
	/**
	 * Keyed by typeManager slot, not child index: running total of view type counts through that
	 * slot.
	 */
	private SparseIntArray viewTypeCountSumArr = new SparseIntArray();
	/**
	 * Absent keys read as true, so a child counts as enabled unless an explicit false entry is put
	 * for its index.
	 */
	private SparseBooleanArray enableArr = new SparseBooleanArray();
	private AdapterTypeManager typeManager = new AdapterTypeManager();

	private SparseIntArray countArr = new SparseIntArray();
	private SparseIntArray viewTypeCountArr = new SparseIntArray();

	/**
	 * Gives each distinct view-type group a slot in registration order. Slots are never removed,
	 * so a group's slot and type offset stay fixed.
	 */
	private class AdapterTypeManager {
		// Adapters of these classes are tracked per instance instead of per class
		public Class[] excludes = new Class[] { LinkAdapter.class,
				SingleItmAdapter.class };

		private List<Object> typeList = new ArrayList<Object>();

		public void add(BaseAdapter adapter) {
			if (isExclude(adapter)) {
				typeList.add(adapter);
			} else {
				typeList.add(adapter.getClass());
			}
		}

		public int indexOf(BaseAdapter adapter) {
			return isExclude(adapter) ? typeList.indexOf(adapter) : typeList
					.indexOf(adapter.getClass());
		}

		public boolean contains(BaseAdapter adapter) {
			return isExclude(adapter) ? typeList.contains(adapter) : typeList
					.contains(adapter.getClass());
		}

		public int size() {
			return typeList.size();
		}

		private boolean isExclude(BaseAdapter adapter) {
			boolean isExcluded = false;
			for (Class clz : excludes) {
				if (clz == adapter.getClass()) {
					isExcluded = true;
					break;
				}
			}
			return isExcluded;
		}
	}

	public LinkAdapter() {
	}

	public LinkAdapter(BaseAdapter preAdapter, BaseAdapter postAdapter) {
		insertAdapter(preAdapter, 0);
		insertAdapter(postAdapter, 1);
	}

	public LinkAdapter(List<BaseAdapter> adapters) {
		insertAdapter(adapters, 0);
	}

	public LinkAdapter(BaseAdapter[] arr) {
		insertAdapter(arr, 0);
	}

	/**
	 * A child's new count shifts the running totals of every later child but not earlier ones, so
	 * regeneration starts at that child.
	 */
	private void generateAfterAdapter(BaseAdapter postAdapter) {
		int index = list.indexOf(postAdapter);
		if (index != -1) {
			generate(index, list.size());
		}
	}

	/**
	 * Out-of-range bounds are clamped, and earlier totals are reused as the seed. View-type
	 * entries are only appended for groups not yet seen, so a known group keeps its old type count
	 * even if its getViewTypeCount changes.
	 */
	private void generate(int pos, int end) {
		if (list.size() == 0 || pos >= list.size() || end < 0) {
			return;
		}
		if (pos < 0) {
			pos = 0;
		}
		if (end > list.size()) {
			end = list.size();
		}

		int countSum = 0;// 用于存放头中所有总数+尾的数值的总数
		int viewTypeCountSum = 0;// 用于存放头中所有viewtype的总数的数值

		if (pos > 0) {
			countSum = countSumArr.get(pos - 1);
		}
		
		for (int i = pos; i < end; i++) {
			BaseAdapter adapter = list.get(i);
			int count = 0;
			if (enableArr.get(i, true)) {
				count = adapter.getCount();
			}
			countArr.put(i, count);
			countSum += count;
			countSumArr.put(i, countSum);

			if (!typeManager.contains(adapter)) {
				// A new group's total starts from the last group's total: sums {0:2} plus a new
				// group with 1 type gives {1:3}.
				if (typeManager.size() > 0) {
					viewTypeCountSum = viewTypeCountSumArr.get(typeManager
							.size() - 1);
				}
				typeManager.add(adapter);

				int viewTypeCount = adapter.getViewTypeCount();
				viewTypeCountArr.put(typeManager.size() - 1, viewTypeCount);
				viewTypeCountSum += viewTypeCount;
				viewTypeCountSumArr.put(typeManager.size() - 1,
						viewTypeCountSum);
			}
		}
	}

	private void insertAdapter(final BaseAdapter adapter, int index) {
		if (index < 0 || index > list.size()) {
			return;
		}
		list.add(index, adapter);
		// This observer notifies without a full regenerate, because generateAfterAdapter has
		// already rebuilt the changed child and all after it.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				generateAfterAdapter(adapter);
				notifyDataSetChangedInternal();
			}

		});
		generate(index, list.size());
	}
	
	
	private void notifyDataSetChangedInternal(){
	    super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		generate(0, list.size());
		super.notifyDataSetChanged();
	}

	private void insertAdapter(List<? extends BaseAdapter> adapters, int index) {
		if (index < 0 || index > list.size()) {
			return;
		}

		// These observers call the overriding notifyDataSetChanged, so a child change regenerates
		// every child again before notifying.
		for (final BaseAdapter adapter : adapters) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					generateAfterAdapter(adapter);
					notifyDataSetChanged();
				}

			});
		}
		list.addAll(index, adapters);
		generate(index, list.size());
	}

	private void insertAdapter(BaseAdapter[] arr, int index) {
		if (index < 0 || index > list.size()) {
			return;
		}

		int len = arr.length;
		for (int i = 0; i < len; i++) {
			final BaseAdapter adapter = arr[i];
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					generateAfterAdapter(adapter);
					notifyDataSetChanged();
				}

			});
			list.add(index + i, adapter);
		}
		generate(index, list.size());
	}

	public int getSize() {
		return list == null ? 0 : list.size();
	}

	private BaseAdapter getAdapterOfIndex(int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private int getPositionOfAdapter(BaseAdapter adapter) {
		int index = list.indexOf(adapter);
		return getPositionOfIndex(index);
	}

	/**
	 * Returns the first child whose running total exceeds the position. With {0:3, 1:5}, position
	 * 4 gives 1 and position 5 gives -1. Zero-count children are never chosen, since their total
	 * equals the one before.
	 */
	private int getIndexOfPosition(int positon) {
		int idx = -1;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (countSumArr.get(i) > positon) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	private int getPositionOfIndex(int index) {
		if (index < 0 || index >= list.size()) {
			return -1;
		}
		// Start offset is the running total minus the child's own count: child 1 gives 5 - 2 = 3.
		return countSumArr.get(index)-countArr.get(index);
	}

	@Override
	public int getCount() {
		int count = 0;
		if(list == null || list.size() == 0){
			LogUtil.d(TAG, "list is empty so get count : "+count);
			return count;
		}
		
		count = countSumArr.get(list.size() - 1);
		LogUtil.d(TAG, countSumArr.toString()+" so get count : "+count);
		return count;
	}

	@Override
	public Object getItem(int positon) {
		int index = getIndexOfPosition(positon);
		BaseAdapter adapter = getAdapterOfIndex(index);
		// Global position 4 in child 1 becomes local position 4 - 3 = 1. Positions past the end
		// give null.
		return adapter != null ? adapter.getItem(positon
				- getPositionOfIndex(index)) : null;
	}

	@Override
	public long getItemId(int positon) {
		// Ids are global positions, so an item's id changes when an earlier child changes size.
		return positon;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		int index = getIndexOfPosition(positon);
		BaseAdapter adapter = getAdapterOfIndex(index);
		return adapter != null ? adapter.getView(
				positon - getPositionOfIndex(index), convertView, parent)
				: null;
	}

	@Override
	public int getViewTypeCount() {
		// Reports at least 16 types. With no groups registered, get(-1) returns 0, so the result
		// is 16.
		int count = Math.max(16, viewTypeCountSumArr.get(typeManager.size() - 1));
		LogUtil.d(TAG,viewTypeCountSumArr.toString()+"  so getViewTypeCount : "+count);
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int index = getIndexOfPosition(position);
		BaseAdapter adapter = getAdapterOfIndex(index);
		int clzPosition = typeManager.indexOf(adapter);
		if (clzPosition > -1) {
			// With sums {0:2, 1:3}, type 0 of a child in slot 1 becomes 0 + 2 = 2, which keeps it
			// apart from slot 0's types 0 and 1.
			int offset = position - getPositionOfAdapter(adapter);
			int typePosition = adapter.getItemViewType(offset);
			if (clzPosition > 0) {
				typePosition += viewTypeCountSumArr.get(clzPosition - 1);
			}
			LogUtil.d(TAG, "getItemViewType "+position+"-->"+typePosition);
			return typePosition;
		}

		return 0;
	}

}

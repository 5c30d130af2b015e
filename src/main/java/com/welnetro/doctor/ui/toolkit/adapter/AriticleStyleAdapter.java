/*
 * Binds category or repository names to plain TextView cells built in code, with no layout file or
 * ViewHolder. The cell at selectedItem gets white text on a fixed highlight colour, and all others
 * get dark grey on transparent. The list must hold only CancerCategory when type is 1 and only
 * ArticleRepository otherwise, or the cast in getView fails.
 */
package com.welnetro.doctor.ui.toolkit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleRepository;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CancerCategory;

import java.util.List;

/**
 * 选择文章参数的格子：type 1 为病症(CancerCategory)，type 2 为文教库(ArticleRepository)，选中的格子高亮。
 */
public class AriticleStyleAdapter extends BaseAdapter {

	private Context context;
	private List<?> items;
	private int type;
	private int selectedItem = -1;

	public AriticleStyleAdapter(Context context, List<?> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Stores the position only. The caller refreshes with notifyDataSetChanged, and -1 leaves
	 * every cell unhighlighted.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			// The height is 100 raw pixels, not dp, because LayoutParams takes pixel sizes.
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
		}
		Object item = items.get(position);
		tv.setText(type == 1 ? ((CancerCategory) item).getCancerName() : ((ArticleRepository) item).getArticleRepositoryName());
		// Colours are reset on every bind, because a recycled cell may carry the highlight of
		// another position.
		tv.setTextColor(position == selectedItem ? Color.WHITE : Color.DKGRAY);
		tv.setBackgroundColor(position == selectedItem ? Color.parseColor("#3D9BE9") : Color.TRANSPARENT);
		return tv;
	}
}

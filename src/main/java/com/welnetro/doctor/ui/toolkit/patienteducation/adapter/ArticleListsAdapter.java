/*
 * Binds a list of ArticleInfo objects to rows that show each article's title and preview image,
 * with an optional single-choice marker. getView inflates a row only when none is recycled, caches
 * its child views in a ViewHolder stored as the view's tag, and reuses that holder afterwards.
 * setSelectedPosition stores the chosen index and redraws the list, so every visible row checks
 * its marker against that index again. The marker is only updated while displayIcon is true.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.List;

public class ArticleListsAdapter extends BaseAdapter {

	private boolean hidden;
	private List<ArticleInfo> articleInfos;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean displayIcon;
	/**
	 * -1 matches no list position, so while the icon is displayed every row gets the unchosen
	 * image until a selection is set.
	 */
	private int selectedPosition = -1;

	public ArticleListsAdapter(Context mContext,
			List<ArticleInfo> articleInfos, boolean hidden) {
		super();
		this.mContext = mContext;
		this.articleInfos = articleInfos;
		this.hidden = hidden;
		this.mInflater = LayoutInflater.from(mContext);

	}

	/**
	 * Does not redraw by itself, so rows already on screen keep their old icon until the next bind
	 * or a call to setSelectedPosition.
	 */
	public void setDisplayIcon(boolean displayIcon) {
		this.displayIcon = displayIcon;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * The redraw makes the old and new rows swap images; for example, moving from 2 to 5 turns row
	 * 2 back to unchosen and row 5 to chosen.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of calling size on
		// null.
		return articleInfos == null || articleInfos.isEmpty() ? 0
				: articleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return articleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row index rather than the article.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.home_page_article_list_item_adapter, null);
			viewHolder.articleImage = (ImageView) convertView
					.findViewById(R.id.article_image);
			viewHolder.articleName = (TextView) convertView
					.findViewById(R.id.article_name);
			viewHolder.articleFromHospital = (TextView) convertView
					.findViewById(R.id.article_form_hospital);
			viewHolder.articleAuthor = (TextView) convertView
					.findViewById(R.id.article_author);
			viewHolder.articleType = (TextView) convertView
					.findViewById(R.id.article_type);
			viewHolder.articleGraphic = (ImageView) convertView
					.findViewById(R.id.article_type_image);
			viewHolder.selectIcon = (ImageView) convertView
					.findViewById(R.id.select_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo articleInfo = articleInfos.get(position);

		// Both branches set an image because a recycled row may still carry another row's marker;
		// with displayIcon false the icon keeps whatever it last showed.
		if (displayIcon) {
			if (position == selectedPosition) {
				viewHolder.selectIcon.setImageResource(R.drawable.choosed_blue);
			} else {
				viewHolder.selectIcon
						.setImageResource(R.drawable.unchoose_blue);
			}
		}
		viewHolder.articleName.setText(articleInfo.getTitle());
		// The loader fills the recycled ImageView using the shared list display options.
		ImageLoader.getInstance().displayImage(articleInfo.getPreviewImg(),
				viewHolder.articleImage, ImageLoaderConfig.opList);
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so later binds skip findViewById.
	 */
	private class ViewHolder {
		ImageView articleImage;
		TextView articleName;
		TextView articleFromHospital;
		TextView articleAuthor;
		TextView articleType;
		ImageView articleGraphic;
		ImageView selectIcon;
	}

}

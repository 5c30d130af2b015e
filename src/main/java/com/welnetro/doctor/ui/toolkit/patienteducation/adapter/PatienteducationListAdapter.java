/*
 * Binds ArticleInfo items to rows showing a title, summary and type badge, in one of two modes
 * fixed at construction. The choosing mode shows a CheckBox per row, and the browsing mode shows a
 * forward arrow instead. The checked row is driven by itemPosition, which is one-based. A separate
 * fobiden flag shows or hides another marker image on every row. Each setter stores its value and
 * calls notifyDataSetChanged, so visible rows are bound again through getView.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.List;

public class PatienteducationListAdapter extends BaseAdapter{
	private List<ArticleInfo> articleInfos;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isCheckBox ;
	/**
	 * One-based: the row at index itemPosition - 1 is checked, so the default 0 checks no row.
	 */
	private int itemPosition;
	/**
	 * When true every row shows the artical_check_box image. When false the image is invisible but
	 * still takes its space.
	 */
	private boolean fobiden = false;
	
	public PatienteducationListAdapter(Context context,List<ArticleInfo> articleInfos,boolean ischeck){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.articleInfos = articleInfos;
		this.isCheckBox = ischeck;
	}
	
	/**
	 * Replaces the list reference and redraws; a null list yields zero rows.
	 */
	public void setArticleInfos(List<ArticleInfo> articleInfos) {
		this.articleInfos = articleInfos;
		notifyDataSetChanged();
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
		notifyDataSetChanged();
	}

	public boolean isFobiden() {
		return fobiden;
	}

	public void setFobiden(boolean fobiden) {
		this.fobiden = fobiden;
		notifyDataSetChanged();
	}
	
	public boolean getFobiden(){
		return fobiden;
	}
	
	public class ViewHolder{
		public ImageView articlePic;
		public TextView articleName;
		public TextView articleAuthor;
		public TextView articleProvenance;
		public ImageView articalCheckBox;
		public RelativeLayout mPatientEducationParent;
		public CheckBox mChooseArticlecheckBox;
		public ImageView forward;
	}
	
	
	@Override
	public int getCount() {
		return articleInfos != null && !articleInfos.isEmpty() ? articleInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return articleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the XML root are not applied.
			convertView = mInflater.inflate(R.layout.toolkits_patiented_education_article_item, null);
			viewHolder.articlePic = (ImageView) convertView.findViewById(R.id.article_pic);
			viewHolder.articleName = (TextView) convertView.findViewById(R.id.article_title);
			// articleAuthor refers to the article_hospital view and receives the summary below.
			viewHolder.articleAuthor = (TextView) convertView.findViewById(R.id.article_hospital);
			viewHolder.articleProvenance = (TextView) convertView.findViewById(R.id.article_author);
			viewHolder.articalCheckBox = (ImageView) convertView.findViewById(R.id.artical_check_box);
			viewHolder.mPatientEducationParent = (RelativeLayout)convertView.findViewById(R.id.PatientEducationParent);
			viewHolder.mChooseArticlecheckBox = (CheckBox) convertView.findViewById(R.id.ChooseArticlecheckBox);
			viewHolder.forward = (ImageView)convertView.findViewById(R.id.forward);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final ArticleInfo aInfo = articleInfos.get(position);
		viewHolder.articleAuthor.setText(aInfo.getSummary());
		viewHolder.articleName.setText(aInfo.getTitle());
		// Set in both branches because recycled rows keep their last visibility.
		if(fobiden){
			viewHolder.articalCheckBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.articalCheckBox.setVisibility(View.INVISIBLE);
		}
		
		// In checkbox mode, itemPosition 3 checks the row at index 2 and unchecks every other, so
		// at most one box shows checked. The checked state is reset on each bind, so a tap on a
		// box does not survive a redraw unless itemPosition is updated.
		if(isCheckBox && !articleInfos.isEmpty()){
			viewHolder.mChooseArticlecheckBox.setVisibility(View.VISIBLE);
			viewHolder.forward.setVisibility(View.GONE);
			if(position == itemPosition - 1){
				viewHolder.mChooseArticlecheckBox.setChecked(true);
			} else {
				viewHolder.mChooseArticlecheckBox.setChecked(false);
			}
		} else{
			viewHolder.mChooseArticlecheckBox.setVisibility(View.GONE);
			viewHolder.forward.setVisibility(View.VISIBLE);
		}
		// Type "1" shows the article_pic drawable and "2" the article_video drawable. Any other
		// value, including null, hides the badge and frees its space.
		if("1".equals(aInfo.getType())){
			viewHolder.articlePic.setVisibility(View.VISIBLE);
			viewHolder.articlePic.setBackgroundResource(R.drawable.article_pic);
		}else if("2".equals(aInfo.getType())){
			viewHolder.articlePic.setVisibility(View.VISIBLE);
			viewHolder.articlePic.setBackgroundResource(R.drawable.article_video);
		}else {
			viewHolder.articlePic.setVisibility(View.GONE);
		}
		return convertView;
	}
	
}

/*
 * Binds medical-record cases to list rows that show a year header, a month-day date, a description
 * and thumbnails. getView slices each case's casedate by fixed positions. It compares the year
 * with the previous item to decide whether the header shows, and it rebuilds the thumbnails from
 * the case's image list on every bind. Thumbnail sizes come from dimensions read once in init,
 * four to a line, and setList, addList, clearList and removeItem change the shared list and then
 * redraw.
 */
package com.welnetro.doctor.ui.toolkit.medicalrecords.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.chatting.ViewImageInfo;
import com.welnetro.doctor.ui.contact.view.FlowLayout;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase;

import java.util.ArrayList;
import java.util.List;

public class RecordCaseAdapter extends BaseAdapter{
	
	private List<RecordCase> list;
	private Context context;
	private LayoutInflater mInflater;
	private int padBottom;   //图片底部的距离
	private int padLeft;  //图片左边的距离
	private int padwith;   //时间TextView宽度 
	private int imageWidth;  //图片显示的宽度
	
	public interface ClickButtonBack{
		void deleteClickButton(int position);
		void onClickButton(int position);
	}
	
	public RecordCaseAdapter(Context context) {
		init(context);
	}

	public RecordCaseAdapter(Context context, List<RecordCase> list){
		this.list = list;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		Resources rs = context.getResources();
		padBottom = (int) rs.getDimension(R.dimen.case_padding_bottom);
		padLeft = (int) rs.getDimension(R.dimen.case_padding_left);
		padwith = (int) rs.getDimension(R.dimen.case_tvDate_width2);
		// Divides the width left after the date column and seven paddings into four, then
		// subtracts one more padding. Example: width 1080, padwith 120 and padLeft 10 give (1080 -
		// 120 - 70) / 4 - 10 = 222 - 10 = 212 pixels, with integer division dropping the half.
		imageWidth = (DPIUtil.getWidth() - padwith - padLeft*7)/4 - padLeft;
	}
	
	public List<RecordCase> getList() {
	    return list;
	}
	
	/**
	 * Clears the old list before replacing it, so anyone still holding that list sees it emptied.
	 */
	public void setList(List<RecordCase> list) {
	    if(this.list != null) {
           this.list.clear();
       }
       this.list = list;
       notifyDataSetChanged();
	}
	
	public void addList(List<RecordCase> list) {
	    if(this.list == null) {
	        setList(list);
	    }else {
	        this.list.addAll(list);
	    }
	    notifyDataSetChanged();
	}
	
	public void clearList() {
	    if(this.list != null) {
	        this.list.clear();
	    }
	    notifyDataSetChanged();
	}
	
	public void removeItem(RecordCase mCase) {
        if(this.list != null) {
            this.list.remove(mCase);
        }
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chart_file_layout, parent, false);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.imagelistFlow = (FlowLayout) convertView.findViewById(R.id.imagelistFlow);
			holder.show_year = (TextView) convertView.findViewById(R.id.show_year);
			holder.view2 = (View) convertView.findViewById(R.id.view_2);
			holder.view3 = (View) convertView.findViewById(R.id.view_3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecordCase recordCase = (RecordCase) getItem(position);
		if (recordCase != null) {
			// casedate is read by fixed positions: characters 0–3 are the year, 5–6 the month and
			// 8–9 the day. It must be at least ten characters, as in a yyyy-MM-dd string, or
			// subSequence throws.
			holder.show_year.setText(recordCase.getCasedate().subSequence(0,4));
			// Rows are recycled, so visibility is set on every bind: the first row always shows
			// its year, and later rows show it only when their year differs from the previous
			// item's.
			if(position == 0){
				holder.show_year.setVisibility(View.VISIBLE);
			}
			if (position >= 1) {
				if (recordCase.getCasedate().subSequence(0, 4)
						.equals(((RecordCase) getItem(position - 1)).getCasedate()
								.subSequence(0, 4))) {
					holder.show_year.setVisibility(View.GONE);
					holder.show_year.setTag("Gsoe");
				} else {
					holder.show_year.setVisibility(View.VISIBLE);
				}
			}
			
			holder.show_year.getPaint().setFakeBoldText(true);
			// Builds the label as month, 月, day, 日; for a yyyy-MM-dd casedate the month and day
			// keep their leading zeros.
			holder.tvDate.setText(recordCase.getCasedate().subSequence(5,7)
					+ "月" + recordCase.getCasedate().substring(8,10) + "日");
			String description = recordCase.getDescription();
			if(TextUtils.isEmpty(description)){
				holder.tvDescription.setText("");
			}else{
				holder.tvDescription.setText(recordCase.getDescription());
			}

			// Old thumbnails are removed before the empty check, so a recycled row whose case has
			// no images shows none; the image list itself is kept on the flow's tag.
			holder.imagelistFlow.removeAllViews();
			final ArrayList<ViewImageInfo> imageList = recordCase.getImageList();
			holder.imagelistFlow.setTag(imageList);
			if (imageList == null || imageList.isEmpty()) {
				return convertView;
			}
			int len = imageList.size();
			holder.imagelistFlow.removeAllViews();
			for (int i = 0; i < len; i++) {
			    final int currentImageIndex = i;
				// Joins the row position and image index as decimal text and parses the result as
				// the view id; for row 12, image 3 this is "12" + "3", giving id 123.
				final int id = Integer.parseInt(String.valueOf(position)+ String.valueOf(currentImageIndex));
				final ViewImageInfo caseImage = imageList.get(currentImageIndex);
				String url = UrlUtil.getCaseThumbnailUrl(APIService.IMAGE,caseImage.getPicurl());
				final ImageView imageView = getImageView(i);
				// 某个Parent已经包含了该View
				ViewGroup vg = (ViewGroup) imageView.getParent();
				if (vg != null) {
					vg.removeView(imageView);
				}
				imageView.setId(id);
				imageView.setTag(url);
				imageView.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	// Tapping hands the image viewer this case's full image list together with
				    	// the tapped index.
				    	CCPAppManager.startChattingImageViewAction(context, currentImageIndex, imageList, false, -1); 
				    }
				});
				holder.imagelistFlow.addView(imageView);
				ImageLoader.getInstance().displayImage(url, imageView,ImageLoaderConfig.opList);
			}
		}

		return convertView;
	}
	
	private ImageView getImageView(int position){
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.panel_bl_wjz);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(params);
		int padright = padLeft;
		// setMargins takes the left margin first, so images at indices 0, 4, 8 and so on get no
		// left margin and start a group of four; every other image gets padLeft.
		if(position%4 == 0){   //每隔4张图片marginleft为0
			padright = 0;
		}
		margin.setMargins(padright, 0, 0, padBottom);
		imageView.setLayoutParams(margin);
		return imageView;
	}

	class ViewHolder {
		RelativeLayout char_file_rl;
		TextView tvDate;
		TextView tvDescription;
		FlowLayout imagelistFlow;
		TextView show_year;
		LinearLayout parentRl;
		LinearLayout lyContent;
		View view2;
		View view3;
	}
}

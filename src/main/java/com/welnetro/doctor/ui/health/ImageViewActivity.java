/*
 * Shows case images full screen in a swipeable pager, driven by static fields that the caller sets
 * before launch. list supplies the pages, image picks the starting page and then tracks the page
 * on screen, and editable decides whether the title shows a "删除" right button. Each page is a
 * PhotoView loading that image's thumbnail URL.
 */
package com.welnetro.doctor.ui.health;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.PageListAdapter;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom.PhotoView;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {
	/**
	 * Static state shared with the launching screen; it must be set before start, because initView
	 * reads it.
	 */
	public static ArrayList<CaseImage> list;
	public static boolean editable;
	public static CaseImage image;
	public static int index;
	private TitleView title;
	private ViewPager vp;
	private PageListAdapter<CaseImage, ImageView> adapter;
	@Override
	protected void initData() {
	
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_image_view;
	}

	@Override
	protected void initView() {
		vp=(ViewPager) findViewById(R.id.vp);
		title=(TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				
			}
		});
		if(editable){
			// The right button's click handler is empty, so the label is all this sets.
			title.setRightBtnValue("删除",null, 0);
		}else{
			title.setRightBtnValue("",null, 0);
		}
		adapter=new PageListAdapter<CaseImage, ImageView>(this) {

			@Override
			protected ImageView createView() {
				return new PhotoView(context);
			}

			@Override
			public CaseImage getItem(int position) {
				return list.get(position);
			}

			@Override
			protected void displayView(CaseImage data, ImageView view) {
				// Pages load the thumbnail URL, not a full-size one.
				ImageLoader.getInstance().displayImage(data.getThumbnailUrl(), view);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the static image on the page currently shown, so the caller can read the
				// last viewed image afterwards.
				image=adapter.getItem(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// indexOf matches by equals and gives -1 when image is not in list.
		vp.setCurrentItem(list.indexOf(image));
		
	}

	@Override
	protected void refreshData() {

	}

}

/*
 * Full-screen pager that pages through a list of ViewImageInfo passed in the intent, one
 * ImageGalleryFragment per page. initView reads the start index and the list, builds the adapter
 * and keeps imageInfo pointing at the current page through the page listener. When the intent asks
 * for the head title, a delete button removes the current image from the list and from
 * Bimp.tempSelectBitmap, and returns the shortened list as the activity result. The activity
 * resets the fragments' static counter when it starts and when it is destroyed.
 */
package com.welnetro.doctor.ui.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.hack.HackyViewPager;

/**
 * 浏览图片
 */
public class ImageGralleryPagerActivity extends BaseActivity {
	 private static final String STATE_POSITION = "STATE_POSITION";
	 private static final String TAG = "ImageGralleryPagerActivity";
	 /**
	  * Stored and read only through its getter and setter. requestStatusbars is called with false
	  * regardless.
	  */
	 public boolean mFullPager;
	 public static final String EXTRA_IMAGE_INDEX = "image_index";
	 public static final String EXTRA_IMAGE_URLS = "image_urls";
	 public static final String NEED_HEAD_TITLE = "need_head_title";
	 /**
	  * Shows the delete button, and also turns off the long-press save offered by each fragment.
	  */
	 public boolean mNeedHeadTitle;
	 private HackyViewPager mPager;
	 private ImagePagerAdapter mAdapter;
	 private int pagerPosition;
	 private TextView indicator;
	 private TextView close;
	 
	 private TextView photoDelect;
	 private ArrayList<ViewImageInfo> imageInfos;
	 /**
	  * Image on the page currently shown; the delete button removes this one.
	  */
	 private ViewImageInfo imageInfo;
	
		@Override
		protected void initData() {
			mNeedHeadTitle = getIntent().getBooleanExtra(NEED_HEAD_TITLE, false);
		}

		@Override
		protected int getLayoutID() {
			return R.layout.image_grallery_container;
		}

		@Override
		protected void initView() {
				ImageGalleryFragment.i = 0;
				pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
				imageInfos = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URLS);
				// With no images there is nothing to page through, so the activity closes at once.
				if (imageInfos == null || imageInfos.isEmpty()) {
					finish();
					return;
				}

				// An index past the end falls back to the first image.
				if (pagerPosition >= imageInfos.size()) {
					pagerPosition = 0;
				}
				
				imageInfo = imageInfos.get(pagerPosition);
				
				close = (TextView) findViewById(R.id.close);
				photoDelect = (TextView) findViewById(R.id.photo_delect);
				
				photoDelect.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						 int index = imageInfos.indexOf(imageInfo);
						 // The list object is shared with the adapter, so removing here also
						 // changes what the pager shows.
						 imageInfos.remove(imageInfo);
						 Bimp.tempSelectBitmap.remove(imageInfo);

						 Intent intent = new Intent();
						 intent.putParcelableArrayListExtra(EXTRA_IMAGE_URLS, imageInfos);
						 setResult(RESULT_OK, intent);
					
						 ToastUtil.showMessage("图片已删除");
						 if (!imageInfos.isEmpty()) {
							mAdapter.setFileList(imageInfos);
							// Stays on the same index, or moves to the new last item. For example,
							// deleting the third of three images leaves two, and index min(2, 1) =
							// 1.
							index=Math.min(index, imageInfos.size()-1);
							imageInfo=imageInfos.get(index); 
							mPager.setCurrentItem(index);
							initIndicatorIndex(index); 
						 } else {
							 finish();
						 }
					}
				});
				
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				
				showTitle(mNeedHeadTitle);
				mPager = (HackyViewPager) findViewById(R.id.pager);
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
				mAdapter.setFileList(imageInfos);
				mPager.setAdapter(mAdapter);
				indicator = (TextView) findViewById(R.id.indicator);

				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int state) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageSelected(int pageIndex) {
								initIndicatorIndex(pageIndex);
								imageInfo = imageInfos.get(pageIndex);
							}
				});
				if (savedInstanceState != null) {
					// A saved page position takes the place of the intent index.
					pagerPosition = savedInstanceState.getInt(STATE_POSITION);
				}
				mPager.setCurrentItem(pagerPosition);
				imageInfo = imageInfos.get(pagerPosition);
				initIndicatorIndex(pagerPosition);
				requestStatusbars(false);
		}
		
		@Override
		protected void refreshData() {
			
		}
		
		private class ImagePagerAdapter extends FragmentStatePagerAdapter {
			/**
			 * Same list object as imageInfos, not a copy.
			 */
			public List<ViewImageInfo> fileList;

			public ImagePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			public void setFileList(List<ViewImageInfo> fileList) {
				this.fileList = fileList;
				this.notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return fileList == null ? 0 : fileList.size();
			}

			@Override
			public Fragment getItem(int position) {
				ViewImageInfo imageInfo = fileList.get(position);
				return ImageGalleryFragment.newInstance(imageInfo);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}
			
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so a deleted
				// image does not stay on screen.
				return POSITION_NONE;
			}
		}
		
		private void initIndicatorIndex(int pageIndex) {
			// Page number shown to the user is 1-based, so page 0 of 5 is formatted with 1 and 5.
			CharSequence text = getString(R.string.viewpager_indicator,
						pageIndex + 1,
						mPager.getAdapter().getCount()
			);
			indicator.setText(text);
		}

		 public void showTitle(boolean isShow) {
				if (isShow) {
					photoDelect.setVisibility(View.VISIBLE);
				} else {
					photoDelect.setVisibility(View.GONE);
				}
		 }
		
		 /**
		  * Sets the fullscreen window flag when true and clears it when false.
		  */
		 private void requestStatusbars(boolean isFullPager) {
				if (isFullPager) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
					);
				} else {
					LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"request custom title");
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
		 }

		 @Override
		 public void onSaveInstanceState(Bundle state) {
			 // Saves the current page so that a rebuilt activity reopens on it.
			 state.putInt(STATE_POSITION, mPager.getCurrentItem());
		 }

		public boolean ismFullPager() {
			return mFullPager;
		}

		public void setmFullPager(boolean mFullPager) {
			this.mFullPager = mFullPager;
		}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared in place; this also empties the adapter's reference to it.
		if (imageInfos != null) {
			imageInfos.clear();
			imageInfos = null;
		}
		mPager = null;
		ImageGalleryFragment.i = 0;
	}
}

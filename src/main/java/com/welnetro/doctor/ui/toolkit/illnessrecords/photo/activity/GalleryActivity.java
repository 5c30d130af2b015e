package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看已选图片：extra "ID" 为起始位置。本地模式下逐张显示 Bimp.tempSelectBitmap，可删除当前一张；
 * extra "isnetworLloadingPictures" 为 true 时，调用方显示的是服务器上已上传的图片，这里删除即表示
 * 放弃它们改用本地选图，通过 ColseIsnetworLloadingPictures 通知调用方。
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * 调用方据此关闭“显示服务器图片”的状态。
	 */
	public interface ColseIsnetworLloadingPictures {
		void OnIsnetworLloading(boolean isnetworLloadingPictures);
	}

	private static List<ColseIsnetworLloadingPictures> listeners = new ArrayList<ColseIsnetworLloadingPictures>();

	/**
	 * 同一个对象只登记一次；调用方销毁时用 removeListener 注销。
	 */
	public static void addListener(ColseIsnetworLloadingPictures listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(ColseIsnetworLloadingPictures listener) {
		listeners.remove(listener);
	}

	private TitleViewBlue title;
	private ViewPager galleryPager;
	private TextView networkTip;
	private GalleryAdapter adapter;
	private boolean isNetworkPictures;
	private int startIndex;

	@Override
	protected int getLayoutID() {
		return R.layout.plugin_camera_gallery;
	}

	@Override
	protected void initData() {
		isNetworkPictures = getIntent().getBooleanExtra("isnetworLloadingPictures", false);
		startIndex = getIntent().getIntExtra("ID", 0);
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		galleryPager = (ViewPager) findViewById(R.id.galleryPager);
		networkTip = (TextView) findViewById(R.id.networkTip);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				deleteCurrent();
			}
		});

		if (isNetworkPictures) {
			galleryPager.setVisibility(View.GONE);
			networkTip.setVisibility(View.VISIBLE);
			return;
		}
		adapter = new GalleryAdapter();
		galleryPager.setAdapter(adapter);
		galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		if (startIndex >= 0 && startIndex < adapter.getCount()) {
			galleryPager.setCurrentItem(startIndex);
		}
		updateTitle();
	}

	@Override
	protected void refreshData() {
	}

	private void updateTitle() {
		int count = Bimp.tempSelectBitmap.size();
		if (count > 0) {
			title.setTitleString((galleryPager.getCurrentItem() + 1) + "/" + count);
		}
	}

	private void deleteCurrent() {
		if (isNetworkPictures) {
			for (ColseIsnetworLloadingPictures listener : listeners) {
				listener.OnIsnetworLloading(false);
			}
			finish();
			return;
		}
		int position = galleryPager.getCurrentItem();
		if (position >= 0 && position < Bimp.tempSelectBitmap.size()) {
			Bimp.tempSelectBitmap.remove(position);
			if (Bimp.max > Bimp.tempSelectBitmap.size()) {
				Bimp.max = Bimp.tempSelectBitmap.size();
			}
		}
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		// 重新建立页面，避免 ViewPager 继续显示已删除的那张
		galleryPager.setAdapter(adapter);
		galleryPager.setCurrentItem(Math.min(position, Bimp.tempSelectBitmap.size() - 1));
		updateTitle();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			String path = Bimp.tempSelectBitmap.get(position).getImagePath();
			ImageLoader.getInstance().displayImage("file://" + path, photoView, ImageLoaderConfig.opList);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

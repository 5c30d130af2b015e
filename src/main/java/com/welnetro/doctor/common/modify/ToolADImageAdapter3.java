/*
 * Supplies the items of a looping banner: the count reports Integer.MAX_VALUE whenever beans
 * exist, and every position maps back onto the bean list by remainder. Each cell holds one image
 * view sized to the full screen width and 40% of that width in height, filled asynchronously by
 * the shared ImageLoader.
 */
package com.welnetro.doctor.common.modify;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

public class ToolADImageAdapter3 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ADInfoBean2> adInfoBeans = new ArrayList<ADInfoBean2>();
	/**
	 * Pixel width of the default display; the height is 40% of it, so 720 wide gives 288 high.
	 */
	private int displayWidth;
	private int displayHeight;

	public ToolADImageAdapter3(Context context) {
		this.mInflater = LayoutInflater.from(context);

		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		displayWidth = dm.widthPixels;
		displayHeight = (int) (displayWidth * 0.4);
	}

	public void setAdInfoBeans(List<ADInfoBean2> viewData) {
		// Stores the caller's list reference and redraws; passing null makes the banner report no
		// items.
		this.adInfoBeans = viewData;
		notifyDataSetChanged();
	}

	public int getListSize() {
		return adInfoBeans == null ? 0 : adInfoBeans.size();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets scrolling continue almost without end; an empty or null list
		// reports 0 items.
		return adInfoBeans != null && !adInfoBeans.isEmpty() ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		return adInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.adapter_toolkit_adview,
					null);
			holder.myad = (ImageView) convertView
					.findViewById(R.id.mall_adimage);

			// Layout size is set only for newly inflated cells, and the holder tag carries the
			// image view for reuse.
			ViewGroup.LayoutParams lp = holder.myad.getLayoutParams();
			lp.width = displayWidth;
			lp.height = displayHeight;

			holder.myad.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Remainder by list size picks the bean: with 4 beans, position 10 shows index 2.
		int imageIndex = position % getListSize();

		// Builds the image address from APIService.IMAGE and the bean's path through
		// UrlUtil.processUrl.
		String imageUrl = UrlUtil.processUrl(APIService.IMAGE,
				adInfoBeans.get(imageIndex).getImgPath());

		ImageLoader.getInstance().displayImage(imageUrl, holder.myad,
				ImageLoaderConfig.bannerOpList);

		return convertView;
	}

	class ViewHolder {
		ImageView myad;
	}
}

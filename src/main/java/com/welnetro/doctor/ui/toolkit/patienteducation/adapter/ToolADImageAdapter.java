/*
 * Feeds an endlessly repeating banner of ad images. getCount reports Integer.MAX_VALUE whenever
 * there is at least one ad, and getView maps each position onto the real list with a modulo, so
 * scrolling keeps cycling through the ads. Each image is as wide as the screen and 0.4 times that
 * width in height, sized once in the constructor.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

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
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ADInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ToolADImageAdapter extends BaseAdapter
{
    /**
     * 广告列表
     */
    private List<ADInfoBean> adInfoBeans = new ArrayList<ADInfoBean>();
    
    private LayoutInflater mInflater;
    
    /**
     * 显示的宽和高
     */
    private int displayWidth;
    
    private int displayHeight;
    
    public ToolADImageAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        
        // 设置图片展示的宽度,按比例计算高度
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        // For example, a 1080-pixel-wide screen gives a banner 432 pixels high; the cast drops any
        // fraction.
        displayHeight = (int)(displayWidth * 0.4);
    }
    
    public void setAdInfoBeans(List<ADInfoBean> adInfoBeans)
    {
        // Keeps the caller's list rather than a copy; a null list makes both counts 0.
        this.adInfoBeans = adInfoBeans;
        notifyDataSetChanged();
    }
    
    /**
     * The real number of ads, as opposed to the repeated size that getCount reports.
     */
    public int getListSize()
    {
        return adInfoBeans == null ? 0 : adInfoBeans.size();
    }
    
    @Override
    public int getCount()
    {
        return adInfoBeans != null && !adInfoBeans.isEmpty() ? Integer.MAX_VALUE : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return adInfoBeans.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_toolkit_adview, null);
            holder.myad = (ImageView)convertView.findViewById(R.id.mall_adimage);
            ViewGroup.LayoutParams lp = holder.myad.getLayoutParams();
            lp.width = displayWidth;
            lp.height = displayHeight;
            holder.myad.setLayoutParams(lp);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // 当前position
        int imageIndex = position % getListSize();
        String imageUrl = UrlUtil.processUrl(APIService.IMAGE, adInfoBeans.get(imageIndex).getmImageUrl());
        ImageLoader.getInstance().displayImage(imageUrl, holder.myad, ImageLoaderConfig.bannerOpList);
        
        return convertView;
    }
    
    class ViewHolder
    {
        ImageView myad;
    }
}

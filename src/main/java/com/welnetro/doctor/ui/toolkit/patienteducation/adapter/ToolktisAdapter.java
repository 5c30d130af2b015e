/*
 * Fills a fixed grid of nine toolkit entries from three parallel arrays indexed by position: an
 * icon drawable, a label and a red-dot flag. The label array sets the count, so the icon and flag
 * arrays must keep the same length. setRedPoint changes one flag and redraws the grid, and getView
 * shows or hides the dot from that flag. The ninth cell is drawn as a blank white filler with its
 * content hidden.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ToolkitsBean;

import java.util.List;

/**
 * 工具箱选项
 * 
 */
@SuppressLint("NewApi")
public class ToolktisAdapter extends BaseAdapter
{
    
    private Context mContext;
    
    /**
     * 列表项
     */
    private List<ToolkitsBean> mToolkitsBeans;
    
    /**
     * 列表项图片
     */
    private int[] toolkitsPic = {
            R.drawable.dyy_icon , R.drawable.dcb_icon, R.drawable.hjk_icon,
            R.drawable.zyap_icon, R.drawable.wdhj_icon, R.drawable.yxgj_icon,
            R.drawable.hfmb_icon, R.drawable.qfzs_icon, R.drawable.dyy_icon
        };
        
    /**
     * 项目名称
     */
    private String[] toolKitsName =  {"代预约", "调查表", "患教库",
                                      "住院安排", "我的患教", "医学工具", "回复模板",
                                      "群发助手", "暂无内容"};
        
    /**
     * 红点显示标识
     */
    private int[] redPoints = new int[9];
    
    private LayoutInflater mInflater;
    
    /**
     * The gap in pixels between each cell's icon and its label, read once from a dimension
     * resource.
     */
    private int drapadding;
    
    public ToolktisAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        drapadding = mContext.getResources().getDimensionPixelSize(R.dimen.toolkit_item_interval);
    }
    
    /**
     * @method 设置小红点的显示状态
     */
    public void setRedPoint(int position, boolean isVisible)
    {
        // position must be between 0 and 8, or the array write throws
        // ArrayIndexOutOfBoundsException. A flag of 1 shows the dot and 0 hides it, and every flag
        // starts at 0. Each call redraws the whole grid.
        if (isVisible)
        {
            redPoints[position] = 1;
        }
        else
        {
            redPoints[position] = 0;
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return toolKitsName.length;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the label string for the position.
        return toolKitsName[position];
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
            convertView = mInflater.inflate(R.layout.adapter_toolkits_gridview, null);
            holder.toolkitsLineLay = (RelativeLayout)convertView.findViewById(R.id.toolkits_grid_perant);
            holder.toolkitsLayout = (RelativeLayout)convertView.findViewById(R.id.toolkits_grid_item_layout);
            holder.toolkitsName = (TextView)convertView.findViewById(R.id.toolkits_grid_item_name);
            holder.redPoint = (ImageView)convertView.findViewById(R.id.red_point);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        holder.toolkitsName.setText(toolKitsName[position]);
        // The second argument is the top slot, so the icon sits above the label. In this relative
        // form the start and end slots follow the layout direction.
        holder.toolkitsName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, toolkitsPic[position], 0, 0);
        holder.toolkitsName.setCompoundDrawablePadding(drapadding);
        
        if (redPoints[position] == 0)
        {
            holder.redPoint.setVisibility(View.GONE);
        }
        else
        {
            holder.redPoint.setVisibility(View.VISIBLE);
        }
        
        // The last cell, index 8, hides its content and uses a plain white background instead of
        // toolkits_white_press. Both branches set visibility and background so that a recycled
        // cell does not keep the other state.
        if (position == getCount() - 1)
        {
            holder.toolkitsLayout.setVisibility(View.INVISIBLE);
            holder.toolkitsLineLay.setBackgroundColor(Color.WHITE);
        }
        else
        {
            holder.toolkitsLayout.setVisibility(View.VISIBLE);
            holder.toolkitsLineLay.setBackgroundResource(R.drawable.toolkits_white_press);
        }
        return convertView;
    }
    
    private class ViewHolder
    {
        RelativeLayout toolkitsLayout;
        
        RelativeLayout toolkitsLineLay;
        
        TextView toolkitsName;
        
        ImageView redPoint;
    }
    
}

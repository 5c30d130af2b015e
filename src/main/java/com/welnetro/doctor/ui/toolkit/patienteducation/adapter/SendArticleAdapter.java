/*
 * Adds single selection to the article list: its rows use a layout with a radio button, and only
 * the row at selectedPosition is checked. Passing null to the parent constructor leaves the list
 * empty until data is set.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.welnetro.doctor.R;

public class SendArticleAdapter extends ArticleListAdapter
{
    /**
     * -1 means no row is selected. Change it through setSelectedPosition so the list redraws.
     */
    private int selectedPosition = -1;// 选中的位置
    
    public SendArticleAdapter(Context context)
    {
        super(context, null);
    }
    
    public int getSelectedPosition()
    {
        return selectedPosition;
    }
    
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.adapter_select_article, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            holder.selectIcon = (RadioButton)convertView.findViewById(R.id.select_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        setViewData(holder, position);
        
        if (position == selectedPosition)
        {
            holder.selectIcon.setChecked(true);
        }
        else
        {
            // The explicit uncheck is needed because a recycled row may still be checked from its
            // earlier position.
            holder.selectIcon.setChecked(false);
        }
        
        return convertView;
    }
    
}

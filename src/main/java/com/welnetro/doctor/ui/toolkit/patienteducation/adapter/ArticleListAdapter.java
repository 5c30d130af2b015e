/*
 * Backs a list of articles: it holds ArticleInfo items, inflates one row per item with the
 * view-holder pattern, and binds each row's title, summary and a remotely loaded preview image.
 * Every row's image view gets a fixed size, which init measures once from a bundled drawable.
 * Callers can replace, append to, clear or trim the list by one item, and each change that touches
 * it calls notifyDataSetChanged so the view redraws. Subclasses reuse initView and setViewData
 * with their own row layouts.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 * 
 */
public class ArticleListAdapter extends BaseAdapter
{
    /**
     * 数据源
     */
    protected List<ArticleInfo> articleInfos;
    
    /**
     * 图片展示的高和宽
     */
    private int displayHeight, displayWidth;
    
    /**
     * Protected so that subclasses can inflate their own row layouts.
     */
    protected LayoutInflater mInflater;
    
    /**
     * 构成函数
     * 
     * @param context
     */
    public ArticleListAdapter(Context context)
    {
        init(context);
    }
    
    /**
     * 构成函数
     * 
     * @param context
     * @param articleInfos
     */
    public ArticleListAdapter(Context context, List<ArticleInfo> articleInfos)
    {
        init(context);
        setArticleInfos(articleInfos);
    }
    
    /**
     * Decodes the drawable only to read its width and height, then recycles the bitmap. Both
     * constructors call this first, so articleInfos starts as an empty list rather than null.
     */
    private void init(Context context)
    {
        mInflater = LayoutInflater.from(context);
        articleInfos = new ArrayList<ArticleInfo>();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_image_wjz);
        displayHeight = bitmap.getHeight();
        displayWidth = bitmap.getWidth();
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    /**
     * @return the articleInfos
     */
    public List<ArticleInfo> getArticleInfos()
    {
        return articleInfos;
    }
    
    /**
     * 增加数据
     * 
     * @param article
     */
    public void addArticleInfos(List<ArticleInfo> article)
    {
        // Appends in order without checking for duplicates; a null argument changes nothing and
        // requests no redraw.
        if (articleInfos == null)
            articleInfos = new ArrayList<ArticleInfo>();
        if (article != null)
        {
            articleInfos.addAll(article);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 设置数据
     * 
     * @param article
     */
    public void setArticleInfos(List<? extends ArticleInfo> article)
    {
        // The argument list itself becomes the backing list rather than a copy, so later changes
        // to it show after the next redraw. If the old list is a different object, it is emptied
        // in place first. With a null argument the old list stays, now empty, and no redraw is
        // requested.
        if (articleInfos != null && articleInfos != article)
            articleInfos.clear();
        if (article != null)
        {
            this.articleInfos = (List<ArticleInfo>)article;
            notifyDataSetChanged();
        }
    }
    
    /**
     * 清空数据
     */
    public void clearArticleList()
    {
        if (articleInfos != null)
        {
            articleInfos.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * @method 删除某项
     */
    public void removeItem(ArticleInfo item)
    {
        if (item != null)
        {
            // List.remove drops only the first element equal to item; an item not in the list
            // leaves it unchanged but still triggers a redraw.
            articleInfos.remove(item);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount()
    {
        // Returns 0 for a null or empty list, so no row is requested then.
        return articleInfos != null && !articleInfos.isEmpty() ? articleInfos.size() : 0;
    }
    
    @Override
    public ArticleInfo getItem(int position)
    {
        return articleInfos.get(position);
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
        // Only new rows are inflated and given a holder; recycled rows get their holder back from
        // the view tag and are just rebound.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_article, null);
            initView(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        setViewData(holder, position);
        return convertView;
    }
    
    /**
     * 适配器控件持有者
     */
    protected class ViewHolder
    {
        ImageView articleImage;
        
        TextView articleName;
        
        TextView articleSummary;
        
        TextView readCount;
        
        RadioButton selectIcon;
    }
    
    /**
     * 初始化View
     * 
     * @param holder
     * @param convertView
     */
    protected void initView(ViewHolder holder, View convertView)
    {
        // 文件的缩略图
        holder.articleImage = (ImageView)convertView.findViewById(R.id.article_image);
        // 文件的名称
        holder.articleName = (TextView)convertView.findViewById(R.id.article_name);
        // 文件的摘要
        holder.articleSummary = (TextView)convertView.findViewById(R.id.article_content);
        // 阅读人数
        holder.readCount = (TextView)convertView.findViewById(R.id.read_count);
        
        // 设置图片的显示宽和高
        ViewGroup.LayoutParams lp = holder.articleImage.getLayoutParams();
        // Every row's thumbnail gets the width and height measured in init. selectIcon is not
        // looked up here, so it stays null unless a subclass sets it.
        lp.width = displayWidth;
        lp.height = displayHeight;
        holder.articleImage.setLayoutParams(lp);
        
    }
    
    /**
     * @method 绑定列表项数据
     */
    protected void setViewData(ViewHolder holder, int position)
    {
        ArticleInfo articleInfo = articleInfos.get(position);
        holder.articleName.setText(articleInfo.getTitle());
        String summary = articleInfo.getSummary();
        if (!StringUtils.isEmpty(summary))
        {
            holder.articleSummary.setText(summary);
        }
        else
        {
            // Rows are recycled, so without clearing the text a row would keep the summary of the
            // article it showed before.
            holder.articleSummary.setText("");
        }
        // The preview path goes through UrlUtil.processUrl with the APIService.IMAGE base, and
        // ImageLoader then loads it into the view with the articleList display options.
        String imageUrl = UrlUtil.processUrl(APIService.IMAGE, articleInfo.getPreviewImg());
        ImageLoader.getInstance().displayImage(imageUrl, holder.articleImage, ImageLoaderConfig.articleList);
        
    }
}

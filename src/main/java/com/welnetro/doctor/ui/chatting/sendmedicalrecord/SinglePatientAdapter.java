/*
 * Lists contacts for a single-choice picker, grouped under letter headers. Each row shows a
 * nickname, an avatar and, when a group was supplied, that group's name. Rows are expected to
 * arrive already sorted by their sort letters. getView shows a header only on the first row of
 * each section, which it finds with the linear scan in getPositionForSection. The same scan lets
 * the side letter bar map a touched letter to a row. getSections returns null, so the list is
 * offered no section array.
 */
package com.welnetro.doctor.ui.chatting.sendmedicalrecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.List;

public class SinglePatientAdapter extends BaseAdapter implements SectionIndexer{

    protected Context mContext;
    protected List<ECContacts> contactList;
    public SinglePatientAdapter(Context mContext ){
        this.mContext = mContext;
        // Reads the bundled head image only for its height and then recycles it; every avatar is
        // sized to that square.
        Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hz_head_72);
        headHeight = headBitmap.getHeight();
        if (! headBitmap.isRecycled()) {
        	headBitmap.recycle();
        }
    }
    
    private GroupsBean group;
    /**
     * Must be set before rows are drawn for the group name to appear. While it is null, the
     * from-group text is never set and keeps whatever the layout or a recycled row held.
     */
    public void setGroupBean(GroupsBean group) {
        this.group = group;
    }
    
    public void setList(List<ECContacts> list){
    	this.contactList = list;
    	this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return null == contactList ? 0 : contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     *头像的高度
     */
    private  int headHeight;
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
    	ViewHolder viewHolder=null;
        if(convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_patient_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.headIcon = (ImageView)convertView.findViewById(R.id.head_icon);
            viewHolder.catalogLL = (LinearLayout)convertView.findViewById(R.id.catalogLL);
            RelativeLayout.LayoutParams headIconParams = (RelativeLayout.LayoutParams) viewHolder.headIcon.getLayoutParams();
       	 	headIconParams.height=headHeight;
       	 	headIconParams.width=headHeight;
            viewHolder.headIcon.setLayoutParams(headIconParams);
            viewHolder.tvFromGroup = (TextView)convertView.findViewById(R.id.form_group);
            convertView.setTag(viewHolder);
        } else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        ECContacts mContent = contactList.get(position);

        // The section is the first character of the row's sort letters, taken as a char code.
        int section = getSectionForPosition(position);
        
        //加载网络图片
        String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, mContent.getHeadurl());
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.headIcon,ImageLoaderConfig.opPatientHeadImg72);
        
        // A header shows only on the first row of its section. For example, with sort letters A,
        // A, B at rows 0 to 2, row 2's section 'B' scans back to position 2, so rows 0 and 2 show
        // headers and row 1 hides its header.
        if(position ==  getPositionForSection(section) ){
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
            viewHolder.catalogLL.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.catalogLL.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText(mContent.getNickname());

        if(group != null){
        	viewHolder.tvFromGroup.setText(group.getName());
        }
        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the char value of the first sort letter, so 'B' gives 66. An empty sort string
        // would throw on charAt(0).
        return contactList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first row whose uppercased first sort letter equals
        // the section code, or -1 if none matches. Because getView calls it for every row drawn,
        // its cost grows with the list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contactList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
    
    class ViewHolder {
        private TextView tvLetter;
        private TextView tvName;
        private ImageView headIcon;
        private LinearLayout catalogLL;
        private TextView tvFromGroup;//来自群聊
    }
}

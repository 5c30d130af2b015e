/*
 * Lists group members, with each row showing the member's display name and an avatar that
 * ImageLoader loads from the head image path resolved by UrlUtil. The avatar is made square at the
 * height of the ys_head_72 drawable, which the constructor measures once.
 */
package com.welnetro.doctor.ui.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.List;

public class GroupTransferAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes appear after
     * notifyDataSetChanged. It must be non-null, because getCount reads its size directly.
     */
    private List<ECGroupMemberBean> mECGroupMemberBean;
    private int headHeight;

    public GroupTransferAdapter(Context context, List<ECGroupMemberBean> mECGroupMemberBean) {
        this.mContext = context;
        this.mECGroupMemberBean = mECGroupMemberBean;

        // Decoded only to measure its height and then recycled; that height becomes both sides of
        // each avatar.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ys_head_72);
        headHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();// 回收图片所占的内存
        }
    }

    @Override
    public int getCount() {
        return mECGroupMemberBean.size();
    }

    @Override
    public Object getItem(int position) {
        return mECGroupMemberBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New row views are inflated and their avatar is sized only when no recycled view is
        // given; otherwise the holder kept in the tag is reused.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_transfer,null);
            viewHolder.nameText =  (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.avatarImage =  (ImageView) convertView.findViewById(R.id.avatar_image);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.avatarImage.getLayoutParams();
            lp.height = headHeight;
            lp.width = headHeight;
            viewHolder.avatarImage.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ECGroupMemberBean groupMemberBean = mECGroupMemberBean.get(position);
        viewHolder.nameText.setText(groupMemberBean.getDisplayName());
        // The head image path is turned into a full URL against the image base, and the loader
        // then shows it in this row's ImageView using the doctor head options.
        String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, groupMemberBean.getHeadImage());
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.avatarImage, ImageLoaderConfig.opDoctorHeadImg72);
        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        ImageView avatarImage;
    }

}

/*
 * Lists group members to choose from when mentioning someone in a discussion group. Each row shows
 * the member's display name and an avatar that ImageLoader loads from a URL built by UrlUtil. The
 * avatar size comes from the pixel height of a bundled head drawable, measured once in the
 * constructor and applied to each newly inflated row.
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
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.List;

/**
 * 讨论组内@
 */
public class AtGroupDoctorAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ECGroupMemberBean> doctorList;
    /**
     * Pixel height of ys_head_72 as decoded for the current display, used as both the width and
     * the height of every avatar view.
     */
    private int avatarHeight;

    public AtGroupDoctorAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 计算头像尺寸
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ys_head_72);
        // For example, if the decoded drawable is 96 pixels tall, each avatar view becomes 96 by
        // 96.
        avatarHeight = bitmap.getHeight();
        // The bitmap is only needed for its height, so it is recycled right after measuring.
        if (!bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Empties the previously held list in place before taking the new one, so any other holder of
     * that old list sees it cleared; a null list makes getCount return 0.
     */
    public void setDoctorList(List<ECGroupMemberBean> list) {
        if (doctorList != null) {
            doctorList.clear();
        }
        doctorList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return doctorList == null ? 0 : doctorList.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list without a null check; while no list is set, getCount returns 0.
        return doctorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Avatar size is set only when a row is first inflated; recycled rows keep the params from
        // that first pass.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_at_group_doctor, null);
            ViewAttacher.attach(convertView, holder);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.avatarImage.getLayoutParams();
            lp.height = avatarHeight;
            lp.width = avatarHeight;
            holder.avatarImage.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ECGroupMemberBean bean = (ECGroupMemberBean) getItem(position);
        holder.nameText.setText(bean.getDisplayName());
        // The stored headImage value is turned into a full avatar URL against the APIService.IMAGE
        // base before loading.
        String headImage = UrlUtil.getAvatarUrl(APIService.IMAGE,bean.getHeadImage());
        ImageLoader.getInstance().displayImage(headImage, holder.avatarImage, ImageLoaderConfig.opDoctorHeadImg72);
        return convertView;
    }

    class ViewHolder {
        ImageView avatarImage;//头像
        TextView nameText;//名字
    }


}

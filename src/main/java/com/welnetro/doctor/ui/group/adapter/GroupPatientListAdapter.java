/*
 * Backs an alphabetically grouped patient list. setList sorts the given contacts with
 * PinyinComparator and refreshes the view. getView builds each row with a square avatar, the
 * nickname and the referring doctor's name. The two section methods map a row to the character
 * code of its sort letter and back, and getView uses them to show a letter header only above the
 * first row that has that letter.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.wight.PinyinComparator;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.Collections;
import java.util.List;

/**
 * @description 患者列表
 */
public class GroupPatientListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<ECContacts> patientList;
    private PinyinComparator pinyinComparator;
    /**
     * Pixel height of the hz_head_72 drawable as decoded for this context's resources; every row's
     * avatar gets this value as both width and height, so it is square.
     */
    private int headHeight;

    public GroupPatientListAdapter(Context context) {
        mContext = context;
        // The bitmap is decoded only to read its size and is recycled right after, so the avatar
        // box matches the placeholder image's dimensions without keeping the bitmap in memory.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hz_head_72);

        headHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();// 回收图片所占的内存
        }
        pinyinComparator = new PinyinComparator();
    }

    /**
     * Keeps the caller's list itself, not a copy, and sorts it in place, so the caller sees the
     * new order. Later changes through getPatientList or deleteListItem act on that same list. A
     * null list makes Collections.sort throw.
     */
    public void setList(List<ECContacts> patientList) {
        this.patientList = patientList;
        Collections.sort(this.patientList, pinyinComparator);
        notifyDataSetChanged();
    }

    public List<ECContacts> getPatientList() {
        return patientList;
    }

    /**
     * An index at or beyond the current size is ignored; a valid index removes that row and
     * redraws the list.
     */
    public void deleteListItem(int position) {
        if (position < patientList.size()) {
            patientList.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Before setList is called the adapter reports zero rows, but getItem and getView read the
        // list directly and need it to be set.
        return patientList == null ? 0 : patientList.size();
    }

    @Override
    public Object getItem(int position) {
        return patientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its avatar sized only when no recycled view is passed in; a
        // recycled row reuses the holder stored in its tag, so the lookups run once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_patient_list, null);
            viewHolder.catalogLL =  (LinearLayout) convertView.findViewById(R.id.catalogLL);
            viewHolder.tvLetter =  (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.headIcon.getLayoutParams();
            lp.height = headHeight;
            lp.width = headHeight;
            viewHolder.headIcon.setLayoutParams(lp);
            viewHolder.formText = (TextView) convertView.findViewById(R.id.form_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ECContacts contacts = patientList.get(position);
        // The section is the character code of the row's first sort letter; for example, 'C' gives
        // 67.
        int section = getSectionForPosition(position);
        String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, contacts.getHeadurl());
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.headIcon, ImageLoaderConfig.opPatientHeadImg72);
        LogUtil.i("displayImage",  imageUrl);
        // The header shows only on the first matching row. With rows A, C, C at positions 0, 1 and
        // 2, row 1 has section 67 and getPositionForSection(67) returns 1, so its header shows.
        // Row 2 also gets 1, so its header is hidden. Both branches set visibility, so a recycled
        // row never keeps an old header.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setText(contacts.getSortLetters());
            viewHolder.catalogLL.setVisibility(View.VISIBLE);
        } else {
            viewHolder.catalogLL.setVisibility(View.GONE);
        }

        // 判断是否为家属
        String indetity = contacts.getIdentity();
        // An identity of "1" marks a family member, whose nickname gets the suffix; any other
        // value shows the plain nickname.
        if (!StringUtils.isEmpty(indetity) && indetity.equals("1")) {
            viewHolder.tvName.setText(contacts.getNickname() + " (家属)");
        } else {
            viewHolder.tvName.setText(contacts.getNickname());
        }
        
        // 设置申请人（推荐）
        viewHolder.formText.setText(contacts.getFromDoctorName());
        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
    	ImageView headIcon;
        TextView tvLetter;
        TextView tvName;
        LinearLayout catalogLL;
        TextView formText;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    // 传入的字母 item，即上文的 section 返回相应字母 item 的索引位置
    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan from the top, so the first row whose uppercased first letter matches wins,
        // and the cost grows with the list length.
        for (int i = 0; i < getCount(); i++) {
            // 获取当前 item 的 sortLetters
            String sortStr = patientList.get(i).getSortLetters();
            // 转大写
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        // No row starts with that letter.
        return -1;
    }

    // 根据 item 位置得到索引字母 item 的索引
    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as an int code, for example 66 for 'B'; an empty sortLetters
        // string would throw here.
        return patientList.get(position).getSortLetters().charAt(0);
    }

}

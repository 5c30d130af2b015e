/*
 * Backs a list of contacts under a tag, grouped by the first character of each contact's sort
 * letters. Each row shows an avatar loaded through ImageLoader, the nickname, and the from-doctor
 * name. The nickname gets a family label when identity is "1". A letter header appears only on the
 * first row of each group: getView gets the row's character code from getSectionForPosition, then
 * the first index with that code from getPositionForSection, and shows the header only when the
 * two match. The adapter keeps the caller's list itself, so setContacts and removePatinet act on
 * that shared list.
 */
package com.welnetro.doctor.ui.contact.tag.adapter;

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
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

public class TagDetailsAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<ECContacts> patientList;
    private LayoutInflater mInflater;
    /**
     * Pixel height of the hz_head_72 drawable, used as both width and height of every row avatar,
     * so each avatar is square at that drawable's size.
     */
    private int headHeight;

    public TagDetailsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Decodes the drawable only to read its height; the bitmap is recycled right after so its
        // pixel memory is released.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.hz_head_72);
        headHeight = bmp.getHeight();
        if (! bmp.isRecycled()) {
            bmp.recycle();
        }
        // Starts empty so getCount and removePatinet work before setContacts is called.
        patientList = new ArrayList<>();
    }

    public List<ECContacts> getContacts() {
        return patientList;
    }

    /**
     * Stores the given list itself, not a copy; a null argument keeps the current list but still
     * refreshes the view.
     */
    public void setContacts(List<ECContacts> contacts) {
        if (contacts != null) {
            patientList = contacts;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes by equals from the shared list and refreshes; null is ignored without a refresh.
     */
    public void removePatinet(ECContacts patient) {
        if (patient != null) {
            patientList.remove(patient);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return patientList == null ? 0 : patientList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here: an index outside the list throws.
        return patientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_patient_list, null);
            viewHolder.catalogLL = (LinearLayout) convertView.findViewById(R.id.catalogLL);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.head_icon);

            // The cast requires head_icon to sit inside a RelativeLayout; sizing is done once per
            // inflated row because recycled rows keep these params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.headIcon.getLayoutParams();
            params.height = headHeight;
            params.width = headHeight;
            viewHolder.headIcon.setLayoutParams(params);
            viewHolder.formText = (TextView) convertView.findViewById(R.id.form_group);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ECContacts mContent = patientList.get(position);
        // Section is the character code of the first sort character, e.g. 'B' gives 66.
        int section = getSectionForPosition(position);
        String pic_url = UrlUtil.getAvatarUrl(APIService.IMAGE, mContent.getHeadurl());
        ImageLoader.getInstance().displayImage(pic_url, viewHolder.headIcon, ImageLoaderConfig.opPatientHeadImg72);
        // With sort letters A, A, B at positions 0 to 2, the first index for 'A' is 0 and for 'B'
        // is 2, so rows 0 and 2 show a header and row 1 hides it.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setText(mContent.getSortLetters());
            viewHolder.catalogLL.setVisibility(View.VISIBLE);
        } else {
            viewHolder.catalogLL.setVisibility(View.GONE);
        }
        String indetity = mContent.getIdentity();
        // The label is added only when identity equals "1"; a null or empty identity gets the
        // plain nickname.
        if (!StringUtils.isEmpty(indetity) && indetity.equals("1")) {
            viewHolder.tvName.setText(mContent.getNickname() + " (家属)");
        } else {
            viewHolder.tvName.setText(mContent.getNickname());
        }
        viewHolder.formText.setText(mContent.getFromDoctorName());


        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Takes the first character as stored, with no case change; throws if that contact's sort
        // letters are empty.
        return patientList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first match wins; with n rows each getView call can
        // cost up to n comparisons.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = patientList.get(i).getSortLetters();
            // Uppercases before comparing, so a stored 'b' matches section 66.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // No row starts with that character.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    private class ViewHolder {
        LinearLayout catalogLL;
        TextView tvLetter;
        TextView tvName;
        ImageView headIcon;
        TextView formText;
    }

}

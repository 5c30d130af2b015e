/*
 * Supplies a ListView with one row per ECContacts entry, each showing the contact's nickname and
 * an avatar loaded from the network through ImageLoader. The whole list is swapped in through
 * setList, which redraws the list, and until then the adapter reports zero rows. Each avatar view
 * is sized once, when its row is inflated, to the pixel height of a bundled drawable measured in
 * the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

import java.util.List;

public class SingleContactsAdapter extends BaseAdapter{
private int headHeight;
private List<ECContacts> list;
private Context mContext;
/**
 * Decodes the bundled head drawable only to read its pixel height, then recycles the bitmap;
 * headHeight becomes the square size used for every avatar.
 */
public SingleContactsAdapter(Context context){
	this.mContext=context;
	
	Bitmap headBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hz_head_72);
	headHeight = headBitmap.getHeight();
	if (!headBitmap.isRecycled()) {
		headBitmap.recycle();
	}
}

public void setList(List<ECContacts> list) {
	this.list=list;
	notifyDataSetChanged();
}

@Override
public int getCount() {
	// A null list counts as empty, so the adapter can be attached to a list before setList is
	// called.
	return list==null?0:list.size();
}

@Override
public Object getItem(int position) {
	return  list.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}
@Override
public View getView(int position, View convertView, ViewGroup arg2) {
	ViewHolder viewHolder=null;
	// A row is inflated only when no recycled view is offered. The holder is stored as the view's
	// tag, so recycled rows skip the findViewById lookups and the layout-param change.
	if(convertView==null){
		viewHolder=new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.adpter_single_contacts, null);
		viewHolder.name=(TextView)convertView.findViewById(R.id.contact_name);
		viewHolder.avatarImage=(ImageView)convertView.findViewById(R.id.avatar_image);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.avatarImage.getLayoutParams();
		lp.width=headHeight;
		lp.height=headHeight;
		viewHolder.avatarImage.setLayoutParams(lp);
		
		convertView.setTag(viewHolder);
	}else{
		viewHolder=(ViewHolder)convertView.getTag();
	}
	ECContacts mContent = list.get(position);
	
	//加载网络图片
	String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, mContent.getHeadurl());
	ImageLoader.getInstance().displayImage(imageUrl, viewHolder.avatarImage,ImageLoaderConfig.opPatientHeadImg72);
	
	viewHolder.name.setText(mContent.getNickname());
	return convertView;
}
class ViewHolder{
	TextView name;
	ImageView avatarImage;
}
}

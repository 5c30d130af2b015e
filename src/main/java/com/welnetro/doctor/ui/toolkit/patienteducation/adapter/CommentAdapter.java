/*
 * Lists Comment objects, showing author, avatar, content, date and zan count, plus a section label
 * that appears only above the first row. Each row's btnZan carries its Comment as a tag and sends
 * clicks back to this adapter. The adapter checks verification through UserManager and then sends
 * a toggle request through APIService. On a success result the Comment is changed in place and
 * notifyDataSetChanged redraws the rows, with the button disabled while the request runs. The
 * image options sit in a static field shared by every instance.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.Comment;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<Comment> list;
	private String section;
	/**
	 * Built by the first constructor call that finds it null, then reused by later instances.
	 */
	public static DisplayImageOptions op;
	
	public CommentAdapter(Context context, List<Comment> list, String section){
		this.context = context;
		this.list = list;
		this.section = section;
		
		if(op == null){
			// The same grey placeholder is used while loading, on failure and for empty URIs.
			// Images are cached in memory and on disk.
			ColorDrawable displayColor = new ColorDrawable(Color.parseColor("#E4E4E4"));
	    	op = new DisplayImageOptions.Builder()
	    	.showImageForEmptyUri(displayColor)
	    	.showImageOnFail(displayColor)
	    	.showImageOnLoading(displayColor)
	    	.cacheInMemory(true)
	    	.cacheOnDisk(true)
	    	.build();
    	}
	}
	
	public String getSection() {
		return section;
	}

	/**
	 * Does not redraw, so the new label appears the next time the first row is bound.
	 */
	public void setSection(String section) {
		this.section = section;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		Comment comment = (Comment)getItem(position);
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.li_comment, p, false);
			holder = new Holder();
			// ViewAttacher.attach fills the holder's fields from the inflated row. The click
			// listener is set once per row, because at click time it reads the comment from the
			// button's tag.
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
			holder.btnZan.setOnClickListener(this);
		}
		else{
			holder = (Holder)convertView.getTag();
		}
		
		// Re-tagged on every bind so that a recycled button refers to the comment now shown, not
		// the one it was first created for.
		holder.btnZan.setTag(comment);
		
		holder.tvAuthor.setText(comment.getAuthorName());
		holder.tvContent.setText(comment.getContent());
		holder.tvDate.setText(comment.getDate());
		holder.tvZanCount.setText(String.valueOf(comment.getZanCount()));
		
		holder.tvSection.setText(section);
        ImageLoader.getInstance().displayImage(comment.getAuthorHead(), holder.ivHead, op);
        
        // Shows the pressed image only when a user is logged in and the comment's zan flag is
        // positive. The else branch also resets recycled rows.
        if(UserManager.getInstance().isLogined() && comment.getHasZan() > 0){
        	holder.btnZan.setBackgroundResource(R.drawable.zan_pressed);
        }
        else{
        	holder.btnZan.setBackgroundResource(R.drawable.zan);
        }
        
        // Hides the bottom divider for the last row only.
        if(position == getCount() - 1){
        	holder.divBottom.setVisibility(View.GONE);
        }
        else{
        	holder.divBottom.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.lyContent.getLayoutParams();
        // The first row shows the top divider and section header with no top margin. Every other
        // row hides both and gets an 11dp top margin, converted to pixels.
        if(position == 0){
        	holder.divTop.setVisibility(View.VISIBLE);
        	holder.lySection.setVisibility(View.VISIBLE);
        	lp.setMargins(0, 0, 0, 0);
        }
        else{
        	holder.divTop.setVisibility(View.GONE);
        	holder.lySection.setVisibility(View.GONE);
        	lp.setMargins(0, DPIUtil.dip2px(11), 0, 0);
        }
		holder.lyContent.setLayoutParams(lp);
		return convertView;
	}

	class Holder{
		ImageView ivHead;
		TextView tvAuthor;
		TextView tvContent;
		TextView tvDate;
		TextView tvZanCount;
		TextView btnZan;
		TextView divTop;
		TextView divBottom;
		TextView tvSection;
		LinearLayout lySection;
		RelativeLayout lyContent;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id; only btnZan is handled, and an unverified user gets a message
		// instead of a request.
		switch (v.getId()) {
		case R.id.btnZan:
			if(UserManager.getInstance().isVerified()) {
				Comment comment = (Comment)v.getTag();
				zan(v, comment);
			}else {
				ToastUtil.showMessage("您还未认证过，请先到个人中心进行认证");
			}
			break;
		default:
			break;
		}
	}
	
	private void zan(final View v, final Comment comment) {
		// Toggles the zan state: a positive hasZan sends action 0 and anything else sends 1. The
		// final value lets every callback choose its message and count change from the same
		// action.
		final int action = comment.getHasZan() > 0 ? 0 : 1;
		// Kept disabled until onFinish, so the button cannot send a second request for this
		// comment while one is pending.
		v.setEnabled(false);
		APIService.getInstance().zanComment(context, comment.getId(), action, new HttpHandler() {
			
			@Override
			public void onFailure(String content, String errorMessage) {
				// Routes failure into onError, so both paths show the same action-specific toast.
				super.onFailure(content, errorMessage);
				onError();
			}
			@Override
			public void onError() {
				super.onError();
				if(action > 0){
					Toast.makeText(CommentAdapter.this.context, "点赞失败", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(CommentAdapter.this.context, "取消赞失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onEnd(String code, String message,JSONObject resultJo) {
				super.onEnd(code, message,resultJo);
				// Only a result equal to "success" changes the local data. For example, hasZan 0
				// and count 4 send action 1, and on success hasZan becomes 1 and the count 5. Any
				// other result goes to onError and leaves the comment as it was.
				if("success".equals(resultJo.opt("result"))){
					comment.setHasZan(action);
					if(action > 0){
						Toast.makeText(CommentAdapter.this.context, "已点赞", Toast.LENGTH_SHORT).show();
						comment.setZanCount(comment.getZanCount() + 1);
					}
					else{
						Toast.makeText(CommentAdapter.this.context, "已取消赞", Toast.LENGTH_SHORT).show();
						comment.setZanCount(comment.getZanCount() - 1);
					}
					CommentAdapter.this.notifyDataSetChanged();
				}
				else{
					onError();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the button that zan disabled before sending.
				v.setEnabled(true);
			}
		});
	}
}

/*
 * Shows a grid of five share targets and passes the current article to whichever one is tapped. A
 * tap closes the dialog, logs a MobclickAgent event with the article id, and then either calls a
 * WXUtil send method or starts a share activity with the article as an Intent extra. setArticle
 * must be called before any tap, because every branch reads the article's id. ShareAdapter builds
 * one row per ShareEntity and reuses row views through a holder kept in the view tag.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.TecentShareActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.weibo.WeiboShareActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

public class ShareDialog extends Dialog {
	private GridView gv;
	private ShareAdapter adapter;
	private TextView tvTitle;
	private ArticleInfo article;
	/**
	 * The array order is the order shown in the grid. Each name is also the key the click listener
	 * compares against, so a renamed label needs the matching branch renamed too.
	 */
	private ShareEntity[] shareEntities = new ShareEntity[] {
			new ShareEntity("微信好友", R.drawable.icon_wx),
			new ShareEntity("朋友圈", R.drawable.icon_pengyouquan),
			new ShareEntity("微博", R.drawable.icon_weibo),
			new ShareEntity("QQ", R.drawable.icon_qq),
			new ShareEntity("QQ空间", R.drawable.icon_qzone),};

	public ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ShareDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dlg_share, null, true);
		setContentView(v);
		gv = (GridView) v.findViewById(R.id.gv);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		// The grid is screen width minus twice the dip2px value. For example, if getWidth returns
		// 1080 and dip2px(10.0F) returns 30, the width is 1080 - 60 = 1020.
		lp.width = DPIUtil.getWidth() - DPIUtil.dip2px(10.0F) * 2;
		getWindow().setBackgroundDrawableResource(R.drawable.share_dialog_bg);
		setCancelable(true);
		
		ViewAttacher.attach(v, this);
		adapter = new ShareAdapter(getContext(), shareEntities);
		// Five columns for five entries keep every target on a single row.
		gv.setNumColumns(5);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareEntity entity = (ShareEntity) parent.getAdapter().getItem(position);
				// The dialog is dismissed before the label is checked, so it closes even if the
				// name matches no branch.
				dismiss();
				if("微信好友".equals(entity.getName())){
					MobclickAgent.onEvent(getContext(), "share_wx_click", article.getId());
					WXUtil.getInstance().sendToWXSession(getContext(), article);
				}else if("朋友圈".equals(entity.getName())){
					MobclickAgent.onEvent(getContext(), "share_pengyouquan_click", article.getId());
					WXUtil.getInstance().sendToPengyouquan(getContext(), article);
				}else if("微博".equals(entity.getName())){
					MobclickAgent.onEvent(getContext(), "share_weibo_click", article.getId());
					// putExtra accepting article means ArticleInfo is Serializable or Parcelable.
					// The boolean "share" extra is set alongside it.
					Intent intent = new Intent(getContext(), WeiboShareActivity.class);
					intent.putExtra("share", true);
					intent.putExtra("article", article);
					getContext().startActivity(intent);
				}else if("QQ".equals(entity.getName())){
					MobclickAgent.onEvent(getContext(), "share_qq_click", article.getId());
					// The fourth and fifth entries open the same TecentShareActivity and differ
					// only in whether "shareqq" or "shareqzone" is set to true.
					Intent intent = new Intent(getContext(), TecentShareActivity.class);
					intent.putExtra("shareqq", true);
					intent.putExtra("article", article);
					getContext().startActivity(intent);
				}else if("QQ空间".equals(entity.getName())){
					MobclickAgent.onEvent(getContext(), "share_qzone_click", article.getId());
					Intent intent = new Intent(getContext(), TecentShareActivity.class);
					intent.putExtra("shareqzone", true);
					intent.putExtra("article", article);
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	public ArticleInfo getArticle() {
		return article;
	}

	/**
	 * Stores the article that every click branch reads. It must be non-null by the time a target
	 * is tapped.
	 */
	public void setArticle(ArticleInfo article) {
		this.article = article;
	}

	/**
	 * Pairs a grid label with a drawable resource id. The label is shown as text and also
	 * identifies the target on click.
	 */
	private static class ShareEntity{
		private String name;
		private int icon;
		private ShareEntity(String name, int icon) {
			this.name = name;
			this.icon = icon;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
	}
	
	private static class ShareAdapter extends BaseAdapter{
		private Context context;
		private ShareEntity[] entities;
		private ShareAdapter(Context context, ShareEntity[] entities){
			this.context = context;
			this.entities = entities;
		}
		@Override
		public int getCount() {
			// A null array gives zero rows, so the grid shows nothing instead of failing.
			return entities == null ? 0 : entities.length;
		}
		@Override
		public Object getItem(int position) {
			// position comes from the grid, which only asks for 0 to getCount()-1 and so stays
			// inside the array.
			return entities == null ? null : entities[position];
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the array is fixed and rows never move.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareEntity entity = (ShareEntity) getItem(position);
			Holder holder;
			// A new row is inflated only when there is no recycled view. Its holder is stored in
			// the tag, and recycled rows read it back from there.
			if(convertView == null){
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.li_share_item, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// The icon is set as the button's background rather than as an image.
			holder.btn.setBackgroundResource(entity.getIcon());
			holder.tvName.setText(entity.getName());
			
			return convertView;
		}
		
		class Holder{
			Button btn;
			TextView tvName;
		}
	}

}

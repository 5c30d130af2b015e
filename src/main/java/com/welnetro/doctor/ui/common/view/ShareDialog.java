/*
 * Shows share targets in a two-column grid and sends the current article to the one tapped.
 * getLayoutView inflates the layout into view, and initView looks up the grid in it, builds two
 * ShareEntity entries and binds them through ShareAdapter. A tap proceeds only if the network
 * check passes and an article was set with setArticle. It then hides the dialog, picks the share
 * action by comparing the entry's name label, and logs an analytics event with the matching
 * channel. Entry names are both the shown labels and the dispatch keys.
 */
package com.welnetro.doctor.ui.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.dialog.BaseCustomDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.TecentShareActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.weibo.WeiboShareActivity;
import com.welnetro.doctor.wxapi.WXUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 *
 * <p><strong>ShareDialog </strong></p>
 * <br><p>分享dialog,用于分享文章</p>
 */
public class ShareDialog extends BaseCustomDialog {

	/**
	 * Set by getLayoutView; initView reads from it, so getLayoutView must run before initView.
	 */
	private View view;
	private GridView gv;
    private TextView tvTitle;
	private ShareEntity[] shareEntities;
	private ShareAdapter adapter;
	private ArticleInfo article;

	public ShareDialog(Context context) {
        super(context,R.style.shareDialogStyle);
	}

	@Override
	protected int getLayoutResID() {
		return 0;
	}

	@Override
	protected View getLayoutView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		return view;
	}

	@Override
	protected void initView() {
		gv = (GridView) view.findViewById(R.id.gv);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		gv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// These labels are also matched in the click listener; renaming one without changing its
		// comparison skips that share but still logs the event with no channel.
		shareEntities = new ShareEntity[]{
                new ShareEntity("微信好友", R.drawable.icon_wx),
                new ShareEntity("朋友圈", R.drawable.icon_pengyouquan)
		};

		// Two columns put both entries on one row.
		gv.setNumColumns(2);

		adapter = new ShareAdapter(getContext(), shareEntities);
		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// On a failed check the tap does nothing and the dialog stays shown.
				if (NetWorkUtils.checkNetWork(true)) {

					// Without an article the tap is ignored and no event is logged.
					if (article == null) {
						return;
					}

					HashMap<String, String> eventMap = new HashMap<String, String>();
					// The entity is read back through the grid's adapter, so the position maps
					// straight to an index in shareEntities.
					Adapter shareAdapter = parent.getAdapter();
					ShareEntity shareEntity = (ShareEntity) shareAdapter.getItem(position);

					// hide() keeps the dialog instance, so the same dialog can be shown again
					// later with show().
					hide();

                    if ("微信好友".equals(shareEntity.getName())) {

                        Log.d("article", article.getShareUrl());
                        WXUtil.getInstance().sendToWXSession(getContext(), article);
                        eventMap.put("channel", "ShareTypeWeixiSession");
                    } else if ("朋友圈".equals(shareEntity.getName())) {
                        WXUtil.getInstance().sendToPengyouquan(getContext(), article);
                        eventMap.put("channel", "ShareTypeWeixiTimeline");
                    } else if ("微博".equals(shareEntity.getName())) {
                        Intent sinaShareIntent = new Intent(getContext(), WeiboShareActivity.class);
                        sinaShareIntent.putExtra("share", true);
                        sinaShareIntent.putExtra("article", article);
                        getContext().startActivity(sinaShareIntent);
                        eventMap.put("channel", "ShareTypeSinaWeibo");
                    } else if ("QQ".equals(shareEntity.getName())) {
                        Intent sinaShareIntent = new Intent(getContext(), TecentShareActivity.class);
                        sinaShareIntent.putExtra("shareqq", true);
                        sinaShareIntent.putExtra("article", article);
                        getContext().startActivity(sinaShareIntent);
                        eventMap.put("channel", "ShareTypeQQ");
                    } else if ("QQ空间".equals(shareEntity.getName())) {
                        Intent sinaShareIntent = new Intent(getContext(), TecentShareActivity.class);
                        sinaShareIntent.putExtra("shareqzone", true);
                        sinaShareIntent.putExtra("article", article);
                        getContext().startActivity(sinaShareIntent);
                        eventMap.put("channel", "ShareTypeQQSpace");
                    }
					// Logged once for each tap that passed both checks, with channel set by
					// whichever name matched.
					MobclickAgent.onEvent(getContext(), "article_detail_share", eventMap);
				}
			}
		});
	}

	@Override
	protected void setAttribute() {

	}

	public ArticleInfo getArticle() {
		return article;
	}

	/**
	 * Must be called before the user taps an entry, or the tap is ignored.
	 */
	public void setArticle(ArticleInfo article) {
		this.article = article;
	}

	/**
	 * Maps the entity array to grid cells; a null array gives no cells.
	 */
	private static class ShareAdapter extends BaseAdapter {

		private Context context;
		private ShareEntity[] entities;

		private ShareAdapter(Context context, ShareEntity[] entities) {
			this.context = context;
			this.entities = entities;
		}

		@Override
		public int getCount() {
			return entities == null ? 0 : entities.length;
		}

		@Override
		public Object getItem(int position) {
			return entities == null ? null : entities[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {
				// Passing the parent with false applies the grid's layout params without attaching
				// the cell to the grid.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_share_dialog, parent, false);
				viewHolder = new ViewHolder();
				// getView reads shareIcon and shareName from this holder, so attach must fill both
				// from the inflated cell.
				ViewAttacher.attach(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ShareEntity shareEntity = (ShareEntity) getItem(position);

			viewHolder.shareIcon.setImageResource(shareEntity.getIcon());
			viewHolder.shareName.setText(shareEntity.getName());

			return convertView;
		}

		class ViewHolder {
			ImageView shareIcon;
			TextView shareName;
		}
	}

	/**
	 * Pairs a label with a drawable id; the label is also the key the click listener matches.
	 */
	private static class ShareEntity {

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
}

/*
 * Shows a list of Model rows, each with its name and an icon, in one of three modes held in flag:
 * NORMAL opens AddModelActivity for the tapped model, DELET asks the server to delete it, and
 * SELECT marks one row as chosen. The mode and the chosen row index live in the adapter, and
 * changing either redraws the whole list. The adapter keeps the caller's list itself, so a
 * successful delete removes the entry from that same list. While a delete request is in flight,
 * mIsClick makes further delete taps do nothing until a server callback clears it.
 */
package com.welnetro.doctor.ui.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.me.activity.AddModelActivity;
import com.welnetro.doctor.ui.me.bean.Model;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ModelAdapter extends BaseAdapter{
	/**
	 * The three values flag can take; getView compares flag against each of them to pick the icon
	 * and the click action.
	 */
	public static final int NORMAL = 1;
	public static final int DELET = 2;
	public static final int SELECT = 3;
	private int flag;
	/**
	 * Index of the chosen row in SELECT mode. It starts at 0, so the first row shows as selected
	 * until another row is tapped.
	 */
	private int postion = 0;
	private List<Model> models;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts true. deleteModel sets it to false before sending a request, and the callbacks set it
	 * back to true.
	 */
	private boolean mIsClick = true;
	
	/**
	 * Stores the list reference, not a copy, so later changes by either side are seen by both.
	 */
	public ModelAdapter(Context context, List<Model> modelAllList, int flag){
		this.models = modelAllList;
		this.flag = flag;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Redraws the list so the old row loses its selected state and the new one gains it. Row taps
	 * in SELECT mode call this.
	 */
	public void setPostion(int postion){
		this.postion = postion;
		notifyDataSetChanged();
	}
	
	public int getPostion() {
		return postion;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Redraws the list so every row picks up the icon and click listener of the new mode.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows nothing.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its ViewHolder in its tag, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.model_item, null);
			holder = new ViewHolder();
			holder.modelItem = (LinearLayout) convertView
					.findViewById(R.id.model_item);
			holder.modelName = (TextView) convertView
					.findViewById(R.id.model_name);
			holder.modelImg = (RadioButton) convertView
					.findViewById(R.id.model_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each of the three mode branches below sets the click listener again, so a recycled row
		// in one of those modes acts on its current position and mode.
		holder.modelName.setText(models.get(position).getModelName());
		if(flag == NORMAL){
			holder.modelImg.setVisibility(View.GONE);
			holder.modelItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddModelActivity.class);
					// The model is cast to Parcelable and sent under the key "model", so Model
					// must implement Parcelable or the cast throws.
					intent.putExtra("model", (Parcelable) models.get(position));
					context.startActivity(intent);

					//umeng statistics
					MobclickAgent.onEvent(context, "tool_templet_view");
				}
			});
		}else if(flag == DELET){
			holder.modelImg.setVisibility(View.VISIBLE);
			holder.modelImg.setButtonDrawable(R.drawable.delete);
			holder.modelItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mIsClick)
						deleteModel(position);
				}
			});
		}else if(flag == SELECT){
			holder.modelImg.setVisibility(View.VISIBLE);
			holder.modelImg.setButtonDrawable(R.drawable.model_delete_btn);
			// The state is set both ways because a recycled row may still be selected from the
			// position it showed before.
			if(postion == position)
				holder.modelImg.setSelected(true);
			else
				holder.modelImg.setSelected(false);
			holder.modelItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPostion(position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Does nothing when there is no network. The context must be a BaseActivity, because the
	 * dialog calls cast it to one.
	 */
	private void deleteModel(final int position) {
		if (NetWorkUtils.checkNetWork(true)) {
			((BaseActivity) context).showDialog();
			MobclickAgent.onEvent(context, "tool_templet_del");//umeng statistics
			// The id, commonModule and type are read before the request is sent, while position
			// still points at this row.
			int replyId = models.get(position).getModelId();
			String commonModule = models.get(position).getCommonModule();
			String type = models.get(position).getType();
			
			// Cleared before the request, so taps on any delete row are ignored until a callback
			// sets it back to true.
			mIsClick = false;
			APIService.getInstance().requestDeleteModel(context, replyId, commonModule, type, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					((BaseActivity) context).hideDialog();
					String response = resultJo.optString("msg");
					// The row is removed only when the server's msg equals this exact success
					// text.
					if("删除成功".equals(response)){
						// Removes by the position captured when the row was drawn, then redraws so
						// the later rows move up.
						models.remove(position);
						ModelAdapter.this.notifyDataSetChanged();
						mIsClick = true;
					}
				}
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					((BaseActivity) context).hideDialog();
					// The toast text says the server connection failed and the delete failed, and
					// it adds the error code in brackets.
					ToastUtil.showMessage("服务器未连接成功，删除失败(" + code + ")");
					mIsClick = true;
				}
				// Runs after every outcome, so delete taps work again whatever the reply.
				@Override
				public void onFinish() {
					super.onFinish();
					((BaseActivity) context).hideDialog();
					mIsClick = true;
				}
			});
		}
	}

	private static class ViewHolder {
		LinearLayout modelItem;
		TextView modelName;
		RadioButton modelImg;
	}

}

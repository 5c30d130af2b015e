/*
 * Lets the user pick images from the device's MediaStore and hands the picks back through a shared
 * static list and a broadcast. `refreshData` queries MediaStore on a worker thread and posts the
 * path list to `handler`, which swaps it in on the main thread. Taps toggle paths in
 * `selectedPaths` up to `maxNum`. Every exit goes through `finish`, which appends the picks to
 * `Bimp.tempSelectBitmap` and then broadcasts, so receivers always find the list filled first.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出 MediaStore 中的全部图片（新的在前），最多选 ECApplication.num 张（打开它的界面设置，
 * 即还能再选几张）。关闭时把选中的图片加入 Bimp.tempSelectBitmap，并发广播 "com.medical.tumour.photo"，
 * 打开它的界面在接收器里读取 Bimp（什么都没选时也发，调用方据此收起选择）。
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * Receivers must register for exactly this action string to learn that the album closed.
	 */
	public static final String ACTION_PHOTO_SELECTED = "com.medical.tumour.photo";
	private static final int MSG_IMAGES_LOADED = 1;

	private TitleViewBlue title;
	private GridView albumGrid;
	private TextView emptyText;
	private AlbumAdapter adapter;

	private List<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private int maxNum;
	private boolean resultSent;

	/**
	 * Created on the main thread, so `handleMessage` runs there and the adapter's list is only
	 * replaced on that thread.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_IMAGES_LOADED) {
				hideDialog();
				// The whole list is swapped rather than filled in place, so the worker thread
				// never touches the list the grid is reading.
				imagePaths = (List<String>) msg.obj;
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void initData() {
		// A limit of zero or less falls back to 1, so `toggle` always allows at least one pick.
		maxNum = ECApplication.num > 0 ? ECApplication.num : 1;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		albumGrid = (GridView) findViewById(R.id.albumGrid);
		emptyText = (TextView) findViewById(R.id.emptyText);

		adapter = new AlbumAdapter(this);
		albumGrid.setAdapter(adapter);
		albumGrid.setEmptyView(emptyText);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index `imagePaths` directly. The grid's data and this lookup stay in
				// step because both change only on the main thread.
				toggle(imagePaths.get(position));
			}
		});

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				// Cancelling clears the picks before `finish`, so the broadcast still goes out but
				// nothing is added to `Bimp`.
				selectedPaths.clear();
				finish();
			}

			@Override
			public void onRightClick(int index) {
				finish();
			}
		});
		updateTitle();
	}

	@Override
	protected void refreshData() {
		showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread passes its list as the message object and does not touch any
				// activity field.
				handler.obtainMessage(MSG_IMAGES_LOADED, queryImages()).sendToTarget();
			}
		}).start();
	}

	/**
	 * 读出全部图片的本地路径，按加入时间倒序；文件已不存在的跳过。
	 */
	private List<String> queryImages() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(column);
					// MediaStore can still list files that have been removed, so paths are kept
					// only when the file exists.
					if (path != null && new File(path).exists()) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			// Any query failure is only logged, and the paths read so far, possibly none, are
			// returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	private void toggle(String path) {
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
		} else if (selectedPaths.size() >= maxNum) {
			ToastUtil.showMessage(getString(R.string.album_max_num, maxNum));
			return;
		} else {
			selectedPaths.add(path);
		}
		// Checkboxes are derived from `selectedPaths` on each bind, so the grid must be redrawn
		// after every change.
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		title.setRightBtnValue(getString(R.string.album_done, selectedPaths.size(), maxNum), null, 0);
	}

	@Override
	public void finish() {
		// `finish` may be called both by a title button and by the system back path, so
		// `sendResult` runs first and guards itself.
		sendResult();
		super.finish();
	}

	private void sendResult() {
		// Without this flag, a second `finish` call would append the same images to `Bimp` twice
		// and broadcast again.
		if (resultSent) {
			return;
		}
		resultSent = true;
		for (String path : selectedPaths) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			item.setImageName(new File(path).getName());
			// Picks are appended to whatever the shared list already holds; earlier selections are
			// not cleared here.
			Bimp.tempSelectBitmap.add(item);
		}
		// The broadcast is sent even with no picks, so the opening screen can end its selection
		// state.
		sendBroadcast(new Intent(ACTION_PHOTO_SELECTED));
	}

	private class AlbumAdapter extends BaseAdapter {

		private Context context;

		AlbumAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.albumImage);
				holder.check = (CheckBox) convertView.findViewById(R.id.albumCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, holder.image, ImageLoaderConfig.opList);
			holder.check.setChecked(selectedPaths.contains(path));
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		CheckBox check;
	}
}

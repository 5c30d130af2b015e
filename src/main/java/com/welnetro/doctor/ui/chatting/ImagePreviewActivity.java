/*
 * Shows one image full screen so the user can confirm or cancel sending it. initData reads the
 * stored image path, initView wires the title bar, and refreshData decodes a downsampled bitmap
 * from that path. If nothing can be decoded, including when decoding runs out of memory, it shows
 * a toast and closes the screen. The right title button records the confirmation flag and result
 * code before finishing, while the left button finishes without either.
 */
package com.welnetro.doctor.ui.chatting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ECPreferenceSettings;
import com.welnetro.doctor.common.utils.ECPreferences;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

import java.io.InvalidClassException;

/**
 * 发送图片前的预览。图片路径由聊天界面存在 SETTINGS_CROPIMAGE_OUTPUTPATH；
 * 点“发送”后置 SETTINGS_PREVIEW_SELECTED，聊天界面回到前台时据此发送。
 */
public class ImagePreviewActivity extends BaseActivity {

	/** 预览图最长边 */
	private static final int PREVIEW_MAX_SIDE = 1280;

	private TitleViewBlue title;
	private ImageView mImageView;
	/**
	 * Null or empty when no path was stored, in which case refreshData skips decoding and shows
	 * the toast.
	 */
	private String mPath;

	@Override
	protected int getLayoutID() {
		return R.layout.image_preview_activity;
	}

	@Override
	protected void initData() {
		mPath = ECPreferences.getSharedPreferences().getString(
				ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getId(),
				(String) ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getDefaultValue());
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		mImageView = (ImageView) findViewById(R.id.chatting_content_iv);
		title.setTitleString(R.string.app_title_image_preview);
		title.setRightBtnValue(getString(R.string.chatting_send), null, 0);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int position) {
				finish();
			}

			@Override
			public void onRightClick(int position) {
				confirm();
			}
		});
	}

	@Override
	protected void refreshData() {
		Bitmap bitmap = TextUtils.isEmpty(mPath) ? null : decode(mPath);
		if (bitmap == null) {
			ToastUtil.showMessage("图片无法打开");
			finish();
			return;
		}
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * The result code is set only after the flag is saved, so if saving throws, the screen still
	 * finishes but without RESULT_OK.
	 */
	private void confirm() {
		try {
			ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED, true, true);
			setResult(RESULT_OK);
		} catch (InvalidClassException e) {
			LogUtil.e("ImagePreviewActivity", e.toString());
		}
		finish();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halve the image while the next halving still leaves the longest side at 1280 or more.
		// For 5000x3000, 5000/2 = 2500 passes and 5000/4 = 1250 stops, so sample is 2 and the
		// bitmap's longest side is 2500. An unreadable file leaves sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= PREVIEW_MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

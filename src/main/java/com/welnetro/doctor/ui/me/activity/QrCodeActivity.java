/*
 * Shows a QR code for the "weixinUrl" intent extra, drawn by SrCodeUtil into the QRCode view. The
 * title's left button closes the screen and its right button does nothing.
 */
package com.welnetro.doctor.ui.me.activity;

import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.SrCodeUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

public class QrCodeActivity extends BaseActivity {
	
	private TitleViewBlue title;
	private ImageView QRCode;
	private String weixinUrl;

	@Override
	protected void initData() {
		weixinUrl = this.getIntent().getStringExtra("weixinUrl");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_qr_code;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int index) {

			}

			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
		// The same pixel size is used for width and height, so the code is drawn square.
		final int qrCodeW = getResources().getDimensionPixelSize(R.dimen.me_info_qrcode_w);
		SrCodeUtil.displaySRCode(this, weixinUrl, QRCode, qrCodeW, qrCodeW);
	}

	@Override
	protected void refreshData() {
		
	}

}

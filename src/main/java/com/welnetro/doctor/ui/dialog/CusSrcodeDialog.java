/*
 * Dialog that shows content rendered by SrCodeUtil into a single image view, drawn only when
 * showSRCode is called after construction.
 */
package com.welnetro.doctor.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.SrCodeUtil;

public class CusSrcodeDialog extends BaseCustomDialog {
	public CusSrcodeDialog(Context context) {
		super(context);
	}
	/**
	 * Declared without an initializer, so the value initView assigns during the superclass
	 * constructor survives.
	 */
	private ImageView imgView;


	@Override
	protected void setAttribute() {
		// Repeats the base class defaults.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.srcode_popup;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		imgView = (ImageView) findViewById(R.id.sr_code);
	}

	public void showSRCode(String content) {
		// The context must be an Activity, or the cast throws ClassCastException.
		SrCodeUtil.displaySRCode((Activity) mContext, content, imgView, 300, 300);
	}
}

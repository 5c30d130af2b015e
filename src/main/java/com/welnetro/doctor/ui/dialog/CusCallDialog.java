/*
 * Dialog with a middle action button and an image whose height is derived from the dialog width.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;

public class CusCallDialog extends BaseCustomDialog {
	private ImageView imageView;
	public CusCallDialog(Context context) {
		super(context);
	}

	@Override
	protected void setAttribute() {}

	@Override
	protected int getLayoutResID() {
		return R.layout.patients_deta_phone_arlert_dialog;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		// Only the middle button is bound, so only the neutral listener can fire.
		midBtn 		= (Button) findViewById(R.id.freePhoneBtn);
		imageView   = (ImageView) findViewById(R.id.imageView);
		float dialogPadding = mContext.getResources().getDimension(R.dimen.dialog_call_padding);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Height is 0.71 of the dialog's inner width after padding on both sides; screen width
		// 1080 and padding 32 give (864 - 64) * 0.71 = 568.
		layoutParams.height = (int) (((DPIUtil.getWidth() * DIALOG_WIDTH_RATIO) - dialogPadding - dialogPadding) * 0.71);
		imageView.setLayoutParams(layoutParams);
	}
}

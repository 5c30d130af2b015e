/*
 * Confirmation dialog with a message and two buttons: left reports negative, right reports
 * positive.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class CustomDialog extends BaseCustomDialog {
	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	protected void setAttribute() {

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.dialog_custom_group;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		msgText  = (TextView) findViewById(R.id.content_text);
		leftBtn  = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
	}

}

/*
 * Dialog with a title, a text field and left and right buttons; the typed text is read through
 * getEditStr from a button listener.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class CustomEditDialog extends BaseCustomDialog {

	public CustomEditDialog(Context context) {
		super(context);
	}

	@Override
	protected void setAttribute() {
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.dialog_group_dateil_updata_name;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		titleText 	= (TextView) findViewById(R.id.titleText);
		editText    = (EditText) findViewById(R.id.editText);
		leftBtn     = (Button) findViewById(R.id.left_btn);
		rightBtn    = (Button) findViewById(R.id.right_btn);
	}

}

/*
 * Confirmation dialog with a message, a check box and left and right buttons; check box changes
 * are passed to a listener set after construction.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class CusCheckDialog extends BaseCustomDialog {
	private CheckBox checkBox;
	/**
	 * Assigned through setOnCusCheckedChangeListener after the constructor returns; until then
	 * changes are dropped.
	 */
	private CompoundButton.OnCheckedChangeListener listener;
	public CusCheckDialog(Context context) {
		super(context);
	}

	@Override
	protected void setAttribute() {}

	@Override
	protected int getLayoutResID() {
		return R.layout.dialog_custom_check;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	public void setOnCusCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}


	@Override
	protected void initView() {
		msgText  = (TextView) findViewById(R.id.content_text);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		leftBtn  = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		// The inner listener reads the field at each change, so a listener set later still
		// receives events.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckedChanged(checkBox, isChecked);
                }
			}
		});
	}
}

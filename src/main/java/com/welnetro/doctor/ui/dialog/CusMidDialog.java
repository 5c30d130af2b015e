/*
 * Tip dialog with a message and one middle button, which reports to the neutral listener.
 */
package com.welnetro.doctor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class CusMidDialog extends BaseCustomDialog {
	public CusMidDialog(Context context) {
		super(context);
	}

	@Override
	protected void setAttribute() {
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.mass_tips;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		msgText  = (TextView) findViewById(R.id.content_text);
		midBtn   = (Button) findViewById(R.id.mid_btn);
	}

}

/*
 * Non-cancelable dialog with a title, two message lines, and either a pair of buttons or a single
 * confirm button, chosen by setUpdateFlag. setAttribute sizes the window from the screen size and
 * sets a white background drawable.
 */
package com.welnetro.doctor.ui.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.dialog.BaseCustomDialog;

public class MyDialogCreator extends BaseCustomDialog {
	
	private TextView content2;
	private LinearLayout twoButtonLayout;

	public MyDialogCreator(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.update_dialog;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.title);
		msgText = (TextView) findViewById(R.id.content1);
		content2 = (TextView)findViewById(R.id.content2);
		leftBtn = (Button) findViewById(R.id.negative);
		rightBtn = (Button) findViewById(R.id.positive);
		twoButtonLayout = (LinearLayout)findViewById(R.id.two_button);
		midBtn = (Button) findViewById(R.id.confirm);
	}

	@Override
	protected void setAttribute() {
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// mContext is cast to Activity, so this dialog must be built with an Activity context or a
		// ClassCastException is thrown.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);  
		int width = size.x;
		int height = size.y;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is screen width minus a tenth and the height is two fifths, dividing first;
		// e.g. a 1080x1920 screen gives 1080-108=972 by 1920/5*2=768.
		params.width = width - width / 10;
		params.height = height / 5 * 2;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawable(
				mContext.getResources().getDrawable(R.drawable.update_white_new));
	}
	
	private int flag;
	/**
	 * 2 shows only the confirm button, 1 shows only the button pair, and any other value leaves
	 * visibility as it was; INVISIBLE keeps the pair's space in the layout. Both calls rely on the
	 * views found in initView.
	 */
	public void setUpdateFlag(int flag){
		this.flag = flag;
		if(flag == 2){
			twoButtonLayout.setVisibility(View.INVISIBLE);
			midBtn.setVisibility(View.VISIBLE);
		}else if(flag == 1){
			twoButtonLayout.setVisibility(View.VISIBLE);
			midBtn.setVisibility(View.GONE);
		}
	}
	
	public void setContent2(String contentText){
		content2.setText(contentText);
	}

}

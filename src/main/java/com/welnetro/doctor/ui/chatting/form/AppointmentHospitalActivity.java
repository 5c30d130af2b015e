package com.welnetro.doctor.ui.chatting.form;

import android.view.View;
import android.widget.Button;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;

/***
 * 预约入院
 *
 */
public class AppointmentHospitalActivity extends BaseActivity implements View.OnClickListener{

	private TitleView title ;
	
	private Button zySubmit ;
	
	private boolean isColse = false ;


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.zySubmit:
			// A close request sends no chat message. Either way the screen finishes.
			if(!isColse){
				ChattingActivity.getInstance().handleSendTextMessage("表单已发送", 30, "30^");
			}
			finish();
			break;
		}
	}


	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_feedback_appointment;
	}

	@Override
	protected void initData()
	{
		// Views must be bound before zySubmit and title are used below, or they would still be
		// null.
		ViewAttacher.attach(this);
		// Any extras at all switch the button label to close, even when isColse is absent and
		// reads false.
		if(getIntent().getExtras()!=null){
			isColse = getIntent().getExtras().getBoolean("isColse");
			zySubmit.setText("关闭");
		}
		zySubmit.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener()
		{
			@Override
			public void OnLeftClick(int idx)
			{
				finish();
			}

			@Override
			public void onRightClick(int idx)
			{
			}
		});

	}

	@Override
	protected void initView()
	{
	}

	@Override
	protected void refreshData()
	{

	}

}

/*
 * Fills a pain feedback form from a FeedbackPainBean in the launching intent. When the submit
 * button is pressed, it sends a form message to the chat unless the screen was opened only to be
 * closed. initData binds the views, sets isColse and the button label, fills the fields, and then
 * wires the button and the title's back action.
 */
package com.welnetro.doctor.ui.chatting.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackPainBean;

/**
 * 疼痛反馈表单界面
 */
public class FeedbackPainActivity extends BaseActivity implements View.OnClickListener {

    private TitleViewBlue title;
    private TextView painText;
    private TextView painAreaEditText;
    private TextView medicationName;
    private TextView medicationDosage;
    private TextView medicationGoid;
    private Button painSubmit;
    
    // 是否关闭
 	private boolean isColse = false;
 	
 	/**
 	 * Fields with empty values keep their layout text, and only non-empty values overwrite it.
 	 */
 	private void initViewFromData(FeedbackPainBean feedbackPainBean) {
        if (feedbackPainBean != null) {
        	String[] level = getResources().getStringArray(R.array.pain_item);
        	String painint = feedbackPainBean.getPainLevel();
        	if (!StringUtils.isEmpty(painint)) {
        		// The pain level indexes R.array.pain_item directly. A non-number or an
        		// out-of-range value leaves the layout text in place.
        		try {
        			int painIndex = Integer.parseInt(painint);
        			// Example: "1" shows the second entry of pain_item, while "-1" is skipped.
        			if (painIndex >= 0 && painIndex < level.length) {
        				painText.setText(level[painIndex]);
        			}
        		} catch (NumberFormatException e) {
        			// not a number: keep the layout text
        		}
			}
        	if (!StringUtils.isEmpty(feedbackPainBean.getPainArea())) {
        		painAreaEditText.setText(feedbackPainBean.getPainArea());
			}
        	if (!StringUtils.isEmpty(feedbackPainBean.getMedicationName())) {
        		medicationName.setText(feedbackPainBean.getMedicationName());
			}
        	if (!StringUtils.isEmpty(feedbackPainBean.getMedicationDosage())) {
        		medicationDosage.setText(feedbackPainBean.getMedicationDosage());
			}
        	if (!StringUtils.isEmpty(feedbackPainBean.getMedicationGoid())) {
        		medicationGoid.setText(feedbackPainBean.getMedicationGoid());
			}
        }
    }
    
    /**
     * Uses the same "feedbackdiscomfortintent" and "feedbackdiscomfortbundle" keys as the
     * discomfort form, and the cast expects a FeedbackPainBean under them.
     */
    private FeedbackPainBean getDataFromForm() {
    	FeedbackPainBean userData = null;
    	Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getBundleExtra("feedbackdiscomfortintent");
            if (bundle != null){
                userData = (FeedbackPainBean) bundle.getSerializable("feedbackdiscomfortbundle");
            }
        }
        return userData;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.painSubmit:
				// Type 20 with "20^" is sent only when isColse is false, and the screen finishes
				// either way.
				if (!isColse) {
					ChattingActivity.getInstance().handleSendTextMessage("表单消息", 20, "20^");
				}
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		// Any extra relabels the button to close, while isColse comes only from its own boolean
		// extra and defaults to false.
		if (getIntent().getExtras() != null) {
			isColse = getIntent().getBooleanExtra("isColse", false);
			painSubmit.setText("关闭");
		}
		FeedbackPainBean userData = getDataFromForm();
		initViewFromData(userData);
		
		painSubmit.setOnClickListener(this);
		
		// The left title action closes the screen without sending anything, and the right action
		// does nothing.
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int index) {
			}
			
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
	}
	
	@Override
	protected void initView() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_feedback_pain;
	}

	@Override
	protected void refreshData() {
	}
}

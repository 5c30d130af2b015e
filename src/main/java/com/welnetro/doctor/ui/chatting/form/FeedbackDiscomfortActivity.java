/*
 * Fills a discomfort feedback form from a FeedbackDiscomfortBean carried in the launching intent,
 * and sends a form message to the chat when the button is pressed. initData binds the views, reads
 * the bean from the intent bundle and fills the vomiting and diarrhea counts, the four symptom
 * check boxes, the fever and bleeding labels and the physical-condition radio button. The isColse
 * flag from the intent decides whether the button sends the message or only closes the screen. The
 * four symptom ints are shared by initViewFromData and getSymptoms, which writes them out in the
 * same semicolon format.
 */
package com.welnetro.doctor.ui.chatting.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.chatting.form.bean.FeedbackDiscomfortBean;

/**
 * 不舒服 反馈表单界面
 */
public class FeedbackDiscomfortActivity extends BaseActivity implements View.OnClickListener {

	private TitleViewBlue title;
	private TextView vomitingGoid;
	private TextView diarrheaGoid;
	private CheckBox lossAppetiteCheckBox;
	private CheckBox hairLossCheckBox;
	private CheckBox handsNumbnessCheckBox;
	private CheckBox painCheckBox;
	private RadioButton physicalZero;
	private RadioButton physicalOne;
	private RadioButton physicalTwo;
	private RadioButton physicalThree;
	private RadioButton physicalFour;
	private Button bdSubmit;
	
	private TextView feverText;
	private TextView bleedingText;
	
	
	/**
	 * These are symptom flags parsed from otherSymptoms. A value of 0 clears the box and any other
	 * value checks it; when the string is empty they keep their starting 0.
	 */
	private int lossAppetiteInt; // 食欲
	private int hairLossInt;	//脱发
	private int handsNumbnessInt; //手足麻木
	private int painInt; //疼痛
	
	// 是否关闭
	private boolean isColse = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_discomfort);
		// Views are bound before initData runs, because initData uses bdSubmit and title.
		ViewAttacher.attach(this);
		initData();
	}
	
	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		// Any extra at all relabels the button to close. isColse is read from its own boolean
		// extra and defaults to false, so the label and the flag are set independently.
		if (getIntent().getExtras() != null) {
			isColse = getIntent().getBooleanExtra("isColse", false);
			bdSubmit.setText("关闭");
		}
		// This is null when the intent carries no bundle, and initViewFromData then leaves every
		// view as laid out.
		FeedbackDiscomfortBean userData = getDataFromForm();
		// 初始化界面数据
		initViewFromData(userData);
		bdSubmit.setOnClickListener(this);
		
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
	
	/**
	 * Reads the Serializable bean stored under "feedbackdiscomfortbundle" inside the
	 * "feedbackdiscomfortintent" bundle extra. It returns null if either the intent or the bundle
	 * is missing.
	 */
	private FeedbackDiscomfortBean getDataFromForm() {
    	FeedbackDiscomfortBean userData = null;
    	Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getBundleExtra("feedbackdiscomfortintent");
            if (bundle != null){
                userData = (FeedbackDiscomfortBean) bundle.getSerializable("feedbackdiscomfortbundle");
            }
        }
        return userData;
    }
    
    private void initViewFromData(FeedbackDiscomfortBean feedbackDiscomfortBean) {
        if (feedbackDiscomfortBean != null) {
        	String vomitingNumber = feedbackDiscomfortBean.getVomitingNumber();
        	String diarrheaNumber = feedbackDiscomfortBean.getDiarrheaNumber();
        	// An empty count is shown as "0".
        	if (!StringUtils.isEmpty(vomitingNumber)) {
        		vomitingGoid.setText("" + feedbackDiscomfortBean.getVomitingNumber());
        	} else {
        		vomitingGoid.setText("0");
        	}
        	if (!StringUtils.isEmpty(diarrheaNumber)) {
        		diarrheaGoid.setText("" + feedbackDiscomfortBean.getDiarrheaNumber());
        	} else {
        		diarrheaGoid.setText("0");
        	}
        	
        	String otherStates = feedbackDiscomfortBean.getOtherSymptoms();
        	// The string must hold at least four integers separated by ';', in the order appetite,
        	// hair loss, numbness, pain, which is the order getSymptoms writes. Example:
        	// "1;0;0;1;" checks appetite and pain and clears the other two.
        	if (!StringUtils.isEmpty(otherStates)) { // 其它不为空时才进行分割
        		String[] otherStatesArray = otherStates.split(";");
        		lossAppetiteInt = Integer.valueOf(otherStatesArray[0]);
        		hairLossInt  = Integer.valueOf(otherStatesArray[1]);
        		handsNumbnessInt = Integer.valueOf(otherStatesArray[2]);
        		painInt = Integer.valueOf(otherStatesArray[3]);
			}
        	if (lossAppetiteInt == 0) {
        		lossAppetiteCheckBox.setChecked(false);
        	} else {
        		lossAppetiteCheckBox.setChecked(true);
        	}
        	if (hairLossInt == 0) {
        		hairLossCheckBox.setChecked(false);
        	} else {
        		hairLossCheckBox.setChecked(true);
        	}
        	if (handsNumbnessInt == 0) {
        		handsNumbnessCheckBox.setChecked(false);
        	} else {
        		handsNumbnessCheckBox.setChecked(true);
        	}
        	if (painInt == 0) {
        		painCheckBox.setChecked(false);
        	} else {
        		painCheckBox.setChecked(true);
        	}
        	
        	String feverString = feedbackDiscomfortBean.getFever();
        	
        	// The stored fever value is used as an index into R.array.fever_item, and an empty
        	// value shows entry 0. Example: "2" shows the third string of the array.
        	String[] feverStringArray = getResources().getStringArray(R.array.fever_item);
        	if (StringUtils.isEmpty(feverString)) {
				feverText.setText(feverStringArray[Integer.valueOf(0)]);
			} else {
				feverText.setText(feverStringArray[Integer.valueOf(feverString)]);
			}
        	
        	String bleeding = feedbackDiscomfortBean.getBleeding();
        	// Bleeding uses the same index scheme against R.array.bleeding_item, with entry 0 for
        	// an empty value.
        	String[] bleedingArray = getResources().getStringArray(R.array.bleeding_item);
        	if (StringUtils.isEmpty(bleeding)) {
				bleedingText.setText(bleedingArray[Integer.valueOf(0)]);
			} else {
				bleedingText.setText(bleedingArray[Integer.valueOf(bleeding)]);
			}
        	
        	// 身体状况
        	String physicalCondition = feedbackDiscomfortBean.getPhysicalCondition();
        	// Values 0 to 4 check the matching radio button and make that button unclickable. Any
        	// other number leaves all five buttons as laid out.
        	if (!StringUtils.isEmpty(physicalCondition)) {
        		int physicalConditionInt = Integer.valueOf(physicalCondition);
				if (physicalConditionInt == 0) {
					physicalZero.setChecked(true);
					physicalZero.setClickable(false);
				} else if (physicalConditionInt == 1) {
					physicalOne.setChecked(true);
					physicalOne.setClickable(false);
				} else if (physicalConditionInt == 2) {
					physicalTwo.setChecked(true);
					physicalTwo.setClickable(false);
				} else if (physicalConditionInt == 3) {
					physicalThree.setChecked(true);
					physicalThree.setClickable(false);
				} else if (physicalConditionInt == 4) {
					physicalFour.setChecked(true);
					physicalFour.setClickable(false);
				}
			}
        }
    }
    
    
    /**
     * Joins the four symptom ints with a trailing separator. Splitting the result on ';' yields
     * exactly four parts, so the output can be read back by initViewFromData. Example: flags 1, 0,
     * 0, 1 give "1;0;0;1;".
     */
    public String getSymptoms() {
		StringBuffer symptoms = new StringBuffer();
		symptoms.append(lossAppetiteInt).append(";").append(hairLossInt).append(";").
						append(handsNumbnessInt).append(";").append(painInt).append(";");
		return symptoms.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on feverRelativeLayout takes the same path as the submit button.
			case R.id.feverRelativeLayout:
			case R.id.bdSubmit:
				// 未关闭时发送表单消息
				if (!isColse) {
					ChattingActivity.getInstance().handleSendTextMessage("表单消息", 10, "10^");
				}
				finish();
				break;

			default:
				break;
		}
	}
	@Override
	protected void initView() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_feedback_discomfort;
	}

	@Override
	protected void refreshData() {
	}
}

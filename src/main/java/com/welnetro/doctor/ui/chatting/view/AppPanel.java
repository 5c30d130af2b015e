/*
 * Grid of feature buttons for the chat footer's bottom area. initAppPanelControl fills the
 * capabilities list, which CapabilityAdapter reads live for count, icon and name. A click maps the
 * grid position back to the capability id. onCapabilityClick then calls the matching
 * OnChattingPanelClickListener method. That listener is set through
 * CCPChattingFooter.setOnChattingPanelClickListener.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;

import java.util.List;

/**
 * 聊天底部的功能面板（拍照、图片、表单……）。显示哪些功能由 initAppPanelControl
 * 决定，子类在其中换成自己的功能列表；点击功能项回调 OnChattingPanelClickListener。
 */
public class AppPanel extends LinearLayout {

	/**
	 * Built in initAppPanelControl. It supplies both the id arrays and the id-to-Capability
	 * conversion.
	 */
	protected AppPanelControl mAppPanelControl;
	/**
	 * The items shown, in grid order. Grid position n is the capability at index n.
	 */
	protected List<AppPanelControl.Capability> capabilities;
	private CCPChattingFooter.OnChattingPanelClickListener mListener;

	/**
	 * initAppPanelControl runs before the grid adapter is attached, so a subclass override already
	 * decides which items the first layout shows.
	 */
	public AppPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAppPanelControl();
		LayoutInflater.from(context).inflate(R.layout.app_panel, this, true);
		GridView grid = (GridView) findViewById(R.id.app_panel_grid);
		grid.setAdapter(new CapabilityAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the clicked position back to a capability id, so the dispatch does not
				// depend on grid order.
				onCapabilityClick(capabilities.get(position).id);
			}
		});
	}

	/**
	 * 建立功能控制并取默认的功能列表
	 */
	protected void initAppPanelControl() {
		mAppPanelControl = new AppPanelControl();
		capabilities = mAppPanelControl.getCapability(mAppPanelControl.cap);
	}

	/**
	 * Package-private. The footer forwards its listener here.
	 */
	void setOnChattingPanelClickListener(CCPChattingFooter.OnChattingPanelClickListener listener) {
		mListener = listener;
	}

	private void onCapabilityClick(int id) {
		// Clicks before a listener is set are dropped.
		if (mListener == null) {
			return;
		}
		// Ids with no case here, such as ids added to AppPanelControl later, are ignored.
		switch (id) {
		case AppPanelControl.CAP_TAKE_PICTURE:
			mListener.OnTakingPictureRequest();
			break;
		case AppPanelControl.CAP_SELECT_IMAGE:
			mListener.OnSelectImageReuqest();
			break;
		case AppPanelControl.CAP_MODEL:
			mListener.OnSelectModelRequest();
			break;
		case AppPanelControl.CAP_FEEDBACK_DISCOMFORT:
			mListener.OnSelectFeedBackDiscomfortRequest();
			break;
		case AppPanelControl.CAP_FEEDBACK_PAIN:
			mListener.OnSelectFeedBackPainRequest();
			break;
		case AppPanelControl.CAP_FEEDBACK_IN_HOSPITAL:
			mListener.OnSelectFeedBackInHospitalRequest();
			break;
		case AppPanelControl.CAP_PATIENT_EDUCATION:
			mListener.OnSelectPatientEducationRequest();
			break;
		case AppPanelControl.CAP_OFFICE_PATIENT_EDUCATION:
			mListener.OnSelectOfficePatientEducationRequest();
			break;
		case AppPanelControl.CAP_QUESTIONNAIRE:
			mListener.OnSelectQuestionnaireClick();
			break;
		case AppPanelControl.CAP_MEDICAL_RECORD:
			mListener.onSendMedicalRecord();
			break;
		default:
			break;
		}
	}

	private class CapabilityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return capabilities.size();
		}

		@Override
		public Object getItem(int position) {
			return capabilities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id. Click handling uses the capability's own id instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only once and reused. Icon and name are set again on every call,
			// so a recycled row never keeps the previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_grid_item, parent, false);
			}
			AppPanelControl.Capability capability = capabilities.get(position);
			((ImageView) convertView.findViewById(R.id.app_grid_item_icon))
					.setImageResource(capability.iconRes);
			((TextView) convertView.findViewById(R.id.app_grid_item_name))
					.setText(capability.nameRes);
			return convertView;
		}
	}
}

/*
 * Renders the history of mass messages a user has sent. Each row shows the send time, recipient
 * count and recipient names, plus the message body. msgType picks the body: "0" is plain text, "1"
 * is a tappable article or video card, and "2" is a tappable questionnaire card. Long recipient
 * lists show an "all" control that expands the name text in place.
 */
package com.welnetro.doctor.ui.toolkit.massassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.toolkit.massassistant.bean.MassAssistantBean;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QuestionnaireActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

import java.util.List;

public class InputMassAssistantHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference from the constructor and never copied or replaced.
	 */
	private List<MassAssistantBean> assistantBeans;

	public InputMassAssistantHistoryAdapter(Context context,
			List<MassAssistantBean> assitantBean) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		assistantBeans = assitantBean;
	}

	public int getCount() {
		return assistantBeans.size();
	}

	public Object getItem(int position) {
		return assistantBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.input_mass_history_list_item,
					null);
			holder.massHistoryTime = (TextView) convertView
					.findViewById(R.id.mass_history_time);
			holder.recipientNum = (TextView) convertView
					.findViewById(R.id.recipientNum);
			holder.recipientName = (TextView) convertView
					.findViewById(R.id.recipientName);
			holder.recipientPic = (ImageView) convertView
					.findViewById(R.id.recipientPic);
			holder.recipientContent = (TextView) convertView
					.findViewById(R.id.recipientContent);
			holder.recipientCheck = (TextView) convertView
					.findViewById(R.id.recipientCheck);
			holder.all = (TextView) convertView
					.findViewById(R.id.all);
			holder.recipientRl=(LinearLayout) convertView.findViewById(R.id.recipientRl);
			holder.recipientNumRR=(RelativeLayout) convertView.findViewById(R.id.recipientNumRR);
			holder.mass_tv=(TextView) convertView.findViewById(R.id.mass_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is final so the click listeners created below can read it when tapped later.
		final MassAssistantBean assistantBean = assistantBeans.get(position);
		holder.massHistoryTime.setText(assistantBean.getMsgTime());
		holder.recipientNum.setText(assistantBean.getRecipientNum());
		holder.recipientName.setText(assistantBean.getRecipientName());
		
		// More than 41 characters of recipient names counts as long and reveals the expand
		// control. Shorter lists hide it, which also resets a recycled row.
		if(holder.recipientName.getText().toString().length()>41){
			holder.all.setVisibility(View.VISIBLE);
		}else{
			holder.all.setVisibility(View.GONE);
		}
		final ViewHolder holder1=holder;
		// Expanding hides the control, allows up to 100 lines and lets the recipient block take
		// its parent's full width and height (-1 is MATCH_PARENT).
		holder.all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder1.all.setVisibility(View.GONE);
				holder1.recipientName.setMaxLines(100);
				LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(-1, -1);
				holder1.recipientNumRR.setLayoutParams(params);
			}
		});
		
		// "0" shows only the plain text view. "1" and "2" show the content card with the message
		// param as its title and attach a click handler for that type.
		String type = assistantBean.getMsgType();
		if (type.equals("0")) {
			holder.recipientRl.setVisibility(View.GONE);
			holder.mass_tv.setVisibility(View.VISIBLE);
			holder.mass_tv.setText(assistantBean.getMsgParam());
		} else if (type.equals("1")) {
			holder.recipientContent.setText(assistantBean.getMsgParam());
			holder.recipientRl.setVisibility(View.VISIBLE);
			holder.mass_tv.setVisibility(View.GONE);
			holder.recipientRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String article_id = assistantBean.getMsgParamId();
					Intent intent;
					// typeNum 2 opens the video player, and any other value opens the article
					// screen. Both receive msgParamId as "article_id".
					if(assistantBean.getTypeNum()==2){
						intent = new Intent(mContext,VideoPlayActivity.class);
						intent.putExtra("article_id", article_id);
					}else{
						intent = new Intent(mContext,ArticleActivity.class);
						intent.putExtra("article_id", article_id);
					}
					
					mContext.startActivity(intent);
				}
			});
		} else if (type.equals("2")) {
			holder.recipientRl.setVisibility(View.VISIBLE);
			holder.mass_tv.setVisibility(View.GONE);
			holder.recipientContent.setText(assistantBean.getMsgParam());
			holder.recipientRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String SurveyId=assistantBean.getMsgParamId();
					String SurveyName=assistantBean.getMsgParam();
					// A QuestionnaireInfo is built from this row's id and name and sent as
					// "QuestionnaireInfo", with isShowSendBtn passed as false.
					QuestionnaireInfo information=new QuestionnaireInfo();
					Intent intent = new Intent(mContext,QuestionnaireActivity.class);
					information.setSurveyId(SurveyId);
					information.setSurveyName(SurveyName);
					intent.putExtra("QuestionnaireInfo", information);
					intent.putExtra("isShowSendBtn", false);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView massHistoryTime, recipientNum, recipientName, recipientContent,
				 recipientCheck,all,mass_tv;
		ImageView recipientPic;
		LinearLayout recipientRl;
		RelativeLayout recipientNumRR;
	}
}

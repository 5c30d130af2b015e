/*
 * Base fragment that records analytics page start and end on resume and pause, and can lay a
 * one-time beginner guide over the whole window. A subclass first calls setMyContentView and
 * setGuideResId, then one of the addGuideImage overloads. The guide appears only when both IDs are
 * nonzero, the content view is found in the window, the decor view is a FrameLayout, and
 * MyPreferences has no guided mark for the subclass's class name. Tapping the guide removes it and
 * sets that mark, so it is shown once per subclass.
 */
package com.welnetro.doctor.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.MyPreferences;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentBottom extends Fragment {

	private int guideResourceId = 0; // 新手引导界面的布局ID
	private int myContentView = 0; // 内容view的ID，用于判断是否显示新手引导

	
	@Override
	public void onResume() {
		super.onResume();
		// Every subclass reports the same page name here, and onPageEnd in onPause uses the same
		// name.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 
	 * 添加新手引导 
	 * @param tips1Text
	 * @param tips2Text
	 * @param tips3Text
	 * @param cricleImageId
	 */
	public void addGuideImage(String tips1Text, String tips2Text, String tips3Text, int cricleImageId) {
	// With no content ID set, the method returns without showing anything.
	if (myContentView != 0) {
		final View myView = getActivity().getWindow().getDecorView().findViewById(myContentView);
		// The guided flag is keyed by the runtime subclass name, so each subclass has its own
		// one-time guide.
		if (myView != null && !MyPreferences.activityIsGuided(getActivity(), getClass().getName())) {
			ViewParent viewParent = (ViewParent) getActivity().getWindow().getDecorView();
			// The guide is only attached when the decor view is a FrameLayout, so it can be
			// stacked over all window content.
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				if (guideResourceId != 0) {
					// The layout root must be a RelativeLayout holding both text view IDs below;
					// it is inflated without a parent and given layout params further down.
					final RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(guideResourceId, null);
					TextView leftTextView = (TextView) guideLayout.findViewById(R.id.group_top_title_text);
					TextView rightImage = (TextView) guideLayout.findViewById(R.id.group_top_title_image_view);

					
					rightImage.setBackgroundDrawable(getActivity().getResources().getDrawable(cricleImageId));
					
					// Only the middle text is styled: with tips1 "ab", tips2 "xyz" and tips3 "!",
					// the spans cover indices 2 to 5, exactly "xyz".
					int startIndex = tips1Text.length();
					SpannableString spanS = new SpannableString(tips1Text
							+ tips2Text + tips3Text);
					spanS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex
							+ tips2Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The true flag makes 22 a dip size rather than pixels.
					spanS.setSpan(new AbsoluteSizeSpan(22, true), startIndex, startIndex
							+ tips2Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					leftTextView.setText(spanS);
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					int height =TumourLauncher.getStatusHeight(getActivity());
					// The top margin equals the value from TumourLauncher.getStatusHeight, so the
					// full-size guide starts below that height.
					lp.setMargins(0, height, 0, 0);
					guideLayout.setLayoutParams(lp);
					
					guideLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Dismissal both detaches the overlay and stores the mark that blocks
							// it on later calls.
							frameLayout.removeView(guideLayout);
							MyPreferences.setIsGuided(getActivity().getApplicationContext(),BaseFragmentBottom.this.getClass().getName());
						}
					});
					// Added as the last child, the guide is drawn above the existing window
					// content.
					frameLayout.addView(guideLayout);
				}
			}
		}
	}

	}

	/**
	 * Same checks and flow as the four-argument overload, except for how the right-hand view is
	 * decorated.
	 */
	public void addGuideImage(String tips1Text, String tips2Text, String tips3Text, int cricleImageId,boolean isShowTumour) {
		if (myContentView != 0) {
			final View myView = getActivity().getWindow().getDecorView().findViewById(myContentView);
			if (myView != null && !MyPreferences.activityIsGuided(getActivity(), getClass().getName())) {
				ViewParent viewParent = (ViewParent) getActivity().getWindow().getDecorView();
				if (viewParent instanceof FrameLayout) {
					final FrameLayout frameLayout = (FrameLayout) viewParent;
					if (guideResourceId != 0) {
						final RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(guideResourceId, null);
						TextView leftTextView = (TextView) guideLayout.findViewById(R.id.group_top_title_text);
						TextView rightImage = (TextView) guideLayout.findViewById(R.id.group_top_title_image_view);
						RelativeLayout rightLayout = (RelativeLayout)guideLayout.findViewById(R.id.group_top_title_image_view_ll);
						
						// When true, the passed cricleImageId is ignored: the right view gets
						// fixed text with a right-side icon, and its container gets a fixed
						// background.
						if(isShowTumour){
							rightImage.setText("食管癌");
							Drawable drawable = getResources().getDrawable(R.drawable.icon_button_aizhong);
							// setCompoundDrawables uses the drawable's bounds, so they are set to
							// its minimum size first.
							drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
							rightImage.setCompoundDrawables(null,null,drawable,null);
							
						
							rightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_circle_image_bg2));
						}else{
							rightImage.setBackgroundDrawable(getResources().getDrawable(cricleImageId));
						}
						
						int startIndex = tips1Text.length();
						SpannableString spanS = new SpannableString(tips1Text
								+ tips2Text + tips3Text);
						spanS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex
								+ tips2Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanS.setSpan(new AbsoluteSizeSpan(22, true), startIndex, startIndex
								+ tips2Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						leftTextView.setText(spanS);
						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						int height =TumourLauncher.getStatusHeight(getActivity());
						lp.setMargins(0, height, 0, 0);
						guideLayout.setLayoutParams(lp);
						
						guideLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								frameLayout.removeView(guideLayout);
								MyPreferences.setIsGuided(getActivity(),BaseFragmentBottom.this.getClass().getName());
							}
						});
						frameLayout.addView(guideLayout);
					}
				}
			}
		}
	}

	/**
	 * 设置内容view的ID
	 * 
	 * @param id
	 */
	public void setMyContentView(int id) {
		this.myContentView = id;
	}

	/**
	 * 
	 * 设置新手引导布局资源
	 * @param guideResId
	 */
	protected void setGuideResId(int guideResId) {
		this.guideResourceId = guideResId;
	}

}

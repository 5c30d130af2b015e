/*
 * Abstract tab fragment that gives subclasses a network check with a toast on failure, a release
 * hook run at destroy time, and the same one-time window guide overlay as BaseFragmentBottom.
 * Subclasses set the content view and guide layout IDs before calling addGuideImage. The guide
 * shows only while MyPreferences has no guided mark for the subclass's class name, and a tap
 * removes it and sets that mark.
 */
package com.welnetro.doctor.ui;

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
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;

public abstract class TabFragment extends BaseFragment {

	private int guideResourceId = 0; // 新手引导界面的布局ID
	private int myContentView = 0; // 内容view的ID，用于判断是否显示新手引导

	protected abstract void onReleaseTabUI();

	protected abstract void onTabFragmentClick();

	@Override
	public void onDestroy() {
		// Subclass cleanup runs before the superclass's onDestroy.
		onReleaseTabUI();
		super.onDestroy();
	}

	public boolean checkNetWork() {
		int netFlag = NetWorkUtils.getNetworkState(getActivity());
		// 0 表示无可用网络
		if (netFlag == 0) {
			showNetErrorDialog();
			return false;
		} else
			return true;
	}

	/**
	 * 
	 * 网络错误时显示的toast
	 */
	public void showNetErrorDialog() {
		ToastUtil.showMessage("无可用网络，请先检查网络设置");
	}

	public void addGuideImage(String tips1Text, String tips2Text, String tips3Text, int cricleImageId) {
		// Nothing is shown unless setMyContentView and setGuideResId were both called with nonzero
		// IDs, the content view is found in the window, and the decor view is a FrameLayout.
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
						
						
						rightImage.setBackgroundDrawable(getActivity().getResources().getDrawable(cricleImageId));
						
						// Bold and 22 dip apply only to tips2: with tips1 of length 3 and tips2 of
						// length 4, the spans run from 3 to 7.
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
						// The top margin from TumourLauncher.getStatusHeight keeps the full-size
						// overlay below that height.
						lp.setMargins(0, height, 0, 0);
						guideLayout.setLayoutParams(lp);
						
						guideLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								frameLayout.removeView(guideLayout);
								// The mark is stored under the runtime subclass name, so each tab
								// subclass shows its guide once.
								MyPreferences.setIsGuided(getActivity().getApplicationContext(),TabFragment.this.getClass().getName());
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
	 * 设置新手指导页面的资源
	* 子类的新手引导布局
	 */
	protected void setGuideResId(int guideResId) {
		this.guideResourceId = guideResId;
	}

}

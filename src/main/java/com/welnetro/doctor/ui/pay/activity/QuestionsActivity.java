/*
 * Shows a FAQ page in a WebView, loaded from APIService.getNet() with /doctorFAQ.html appended.
 * The title bar's left button closes the screen and the right button does nothing.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseFragmentActivity;

public class QuestionsActivity extends BaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		WebView mWebView = (WebView) findViewById(R.id.web);
		mWebView.loadUrl(APIService.getNet() + "/doctorFAQ.html");
		TitleViewBlue title = (TitleViewBlue) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int id) {
				QuestionsActivity.this.finish();
			}

			@Override
			public void onRightClick(int id) {
			}
		});
		
	}
}

/*
 * Non-cancelable dialog for an app download that shows a percentage text and a progress bar, plus
 * a continue and a cancel button. Continue runs a network check and, if it passes, hides the
 * buttons and starts the APK download service. Cancel hands the close to the UpdateUtil given
 * through setUpdateUtilClass. The layout comes from getLayoutResID, with getLayoutView returning
 * null.
 */
package com.welnetro.doctor.ui.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.upgrade.UpgradeUtils;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.ui.dialog.BaseCustomDialog;
import com.welnetro.doctor.ui.me.utils.UpdateUtil;

public class CusProgressDialog extends BaseCustomDialog {

	private TextView percent;
	private ProgressBar progressBar;
	private TextView continueToDownload;
	private TextView cancelDownload;
	private LinearLayout bottomBtn;
	/**
	 * If setUpdateUtilClass is never called, the cancel button does nothing.
	 */
	private UpdateUtil updateUtil;
	private View line;

	public CusProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.dialog_custom_progress;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		msgText = (TextView) findViewById(R.id.msg_text);
		percent = (TextView) findViewById(R.id.percent_text);
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		line = findViewById(R.id.line);
		bottomBtn = (LinearLayout) findViewById(R.id.bottom_btn);
		continueToDownload = (TextView) findViewById(R.id.continueToDownload);
		cancelDownload = (TextView) findViewById(R.id.cancelDownload);
		continueToDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When the check fails the buttons stay visible, so the user can press continue
				// again.
				if (NetWorkUtils.checkNetWork(true)) {

					hideBottomBtn();
					UpgradeUtils.downApkService(mContext, 0);
				}
			}
		});
		cancelDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (updateUtil != null) {
					updateUtil.dismissDialog(mContext, 0);
				}
			}
		});
		// The bar runs from 0 to 100, so setProgress takes a percentage; e.g. 45 shows "45%" and
		// fills about half the bar.
		progressBar.setMax(100);
	}

	@Override
	protected void setAttribute() {
		setCancelable(false);
		// Other keys return false and keep their normal handling.
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// swallow the back key so the download dialog stays open
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	public void setUpdateUtilClass(UpdateUtil updateUtil) {
		this.updateUtil = updateUtil;
	}

	/**
	 * The button row and its divider line are always shown or hidden together.
	 */
	public void showBottomBtn() {
		bottomBtn.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
	}

	public void hideBottomBtn() {
		bottomBtn.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}

	/**
	 * Each view is null-checked, so a call made before initView has found the views does nothing
	 * instead of throwing.
	 */
	public void setProgress(int progress) {
		if (percent != null) {
			percent.setText(progress + "%");
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

}

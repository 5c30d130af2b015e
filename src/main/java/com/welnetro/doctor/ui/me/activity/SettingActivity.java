/*
 * Settings screen with about, rate, update check and logout entries, plus a small static notifier
 * for the update red dot. Two static flags shared by every instance decide whether the update icon
 * shows a dot. Tapping the update row marks it clicked, tells each still-live weakly held
 * listener, refreshes its own icon and then asks for an update check. The activity registers with
 * EventBus in initView, unregisters in onDestroy, and reacts to posted logout strings on the main
 * thread.
 */
package com.welnetro.doctor.ui.me.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.StatUtils;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.BaseFragmentActivity;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.me.utils.UpdateUtil;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 【我】--设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the clicked state outlives this activity and is seen by every registered
	 * listener; once true, the dot stays off whatever isLatestVersion says.
	 */
	public static boolean hasClickedUpdateView = false;// true 代表用户点击过"检查更新",或者用户点击过"有红点的检查更新
	public static boolean isLatestVersion = true;// true 代表了是最新版本的
	RelativeLayout aboutUs;
	RelativeLayout appraise;
	RelativeLayout update;
	private ImageView updateIcon;
	RelativeLayout loginOut;

	TextView versionName;

	/**
	 * Listeners are held weakly so registering does not keep them alive; references whose target
	 * is gone are skipped when notifying.
	 */
	private static List<WeakReference<UpdateRedDotListener>> updateRedDotListeners = new ArrayList<WeakReference<UpdateRedDotListener>>();

	TitleViewBlue title;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		// Paired with the unregister in onDestroy, so EventBus stops delivering once the activity
		// is gone.
		EventBus.getDefault().register(this);
		ViewAttacher.attach(this);
		String version = "当前版本" + StatUtils.getClientVerName();
		versionName.setText(version);

		aboutUs.setOnClickListener(this);
		appraise.setOnClickListener(this);
		update.setOnClickListener(this);
		loginOut.setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
			}

			@Override
			public void OnLeftClick(int id) {
				SettingActivity.this.finish();

			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aboutUs:
			MobclickAgent.onEvent(this, "my_setting_about");
			Intent aboutUs = new Intent(this, AboutActivity.class);
			startActivity(aboutUs);
			break;

		case R.id.appraise:
			// 评分
			MobclickAgent.onEvent(this, "my_setting_grade");
			// Opens the store page for this package; on a device with no app for market URIs,
			// startActivity throws and the catch shows a message instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {// 防止手机没有应用市场跳转失败，而闪退Exception
				ToastUtil.showMessage("您的手机没有应用市场，无法参与评分");
			}
			break;

		// 软件更新，检查更新
		case R.id.update:
			MobclickAgent.onEvent(this, "my_setting_update");
			// Set before notifying, so the listeners and updateChanged both read the clicked state
			// and hide the dot.
			hasClickedUpdateView = true;
			redDotUpdate();
			updateChanged();
			if (NetWorkUtils.checkNetWork(true)) {
				UpdateUtil.getInstance().checkUpdate(this, true, false, false);
			}
			break;

		case R.id.loginOut:
			sureLogout();
			break;
		}
	}

	/**
	 * 退出前的确认
	 */
	private void sureLogout() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMsgText("退出后，你将不再收到来自医瘤助手的消息");
		dialog.setRightBtnColor(getResources().getColor(
				R.color.color_not_filled));
		// Logs out, restarts the app from this activity, then records the analytics event.
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UserManager.getInstance().logout();
				UserManager.getInstance().restartAPP(SettingActivity.this);
				MobclickAgent.onEvent(SettingActivity.this, "my_setting_logout");
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for each posted String; null and unknown strings are
	 * ignored.
	 */
	public void onEventMainThread(String str) {
		if (str == null) {
			return;
		}
		// On "logout" the login screen is opened first, then stored sessions are cleared and the
		// screens are closed; "logout_fail" only shows a message.
		if ("logout".equals(str)) {
			// 注销成功 返回到登录页
			startActivity(new Intent(this, LoginActivity.class));
			IMessageSqlManager.delALLSessiond();
			this.finish();
			BaseFragmentActivity.destroyAll();
		} else if ("logout_fail".equals(str)) {
			ToastUtil.showMessage("注销失败");
		}
	}

	public static void addUpdateRedDotListeners(
			WeakReference<UpdateRedDotListener> wr) {
		updateRedDotListeners.add(wr);
	}

	/**
	 * Static and callable from anywhere; it notifies each registered listener whose target is
	 * still alive, in registration order.
	 */
	public static void redDotUpdate() {
		for (WeakReference<UpdateRedDotListener> wr : updateRedDotListeners) {
			if (wr != null) {
				UpdateRedDotListener t = wr.get();
				if (t != null) {
					t.updateChanged();
				}
			}

		}
	}

	public interface UpdateRedDotListener {
		public void updateChanged();
	}

	/**
	 * Shows the arrow icon when the user has already tapped update or the app is current; the dot
	 * icon appears only when neither holds, e.g. isLatestVersion false with no click yet.
	 */
	private void updateChanged() {
		if (hasClickedUpdateView || isLatestVersion) {
			updateIcon.setImageResource(R.drawable.get_into);
		} else {
			updateIcon.setImageResource(R.drawable.android_yuqi);
		}
	}
}

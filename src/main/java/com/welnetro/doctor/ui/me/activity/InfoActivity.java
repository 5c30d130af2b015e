/*
 * Fills the profile screen in two passes. Stored fields come from UserManager when the view is
 * built. Server-only fields follow once refreshData asks UserManager for doctor info and the reply
 * arrives on the main thread through EventBus. Edits come back by three routes: activity results,
 * broadcasts from the login pickers, and the avatar upload callback. Each route updates its label
 * and sets RESULT_OK. The EventBus and receiver registrations made in initData are undone in
 * onDestroy.
 */
package com.welnetro.doctor.ui.me.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.qiniu.AsyQiniuUpload;
import com.welnetro.doctor.common.qiniu.QiniuBean;
import com.welnetro.doctor.common.qiniu.QiniuUploadSingle;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectImgActivity;
import com.welnetro.doctor.ui.login.DepartmentActivity;
import com.welnetro.doctor.ui.login.GradeActivity;
import com.welnetro.doctor.ui.login.HospitalActivity;
import com.welnetro.doctor.ui.login.ProvinceActivity;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 个人资料：显示 UserManager 中的医生信息，各行进入对应的修改界面。
 * 姓名、科室电话、擅长通过 Modify*Activity 的返回值更新；医院、科室、职称由 ui/login 的选择界面
 * （非“仅选择”模式，直接提交服务器）以广播返回；头像选图后上传七牛。有改动时给 MeFragment 返回 RESULT_OK。
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

	/** MeFragment 收到后刷新头像 */
	public static final String ACTION_HEAD_IMG = "com.welnetro.doctor.ui.me.activity.InfoActivity.headimg";
	/** MeFragment 收到后刷新姓名和职称 */
	public static final String ACTION_NAME_AND_TITLE = "com.welnetro.doctor.ui.me.nameandtitle";

	/**
	 * These request codes tell the results apart in onActivityResult; REQUEST_HEAD_IMG is also
	 * handed to the picture picker.
	 */
	private static final int REQUEST_USER_NAME = 1;
	private static final int REQUEST_DEPARTMENT_PHONE = 2;
	private static final int REQUEST_GOOD_AT = 3;
	private static final int REQUEST_HEAD_IMG = 4;

	private TitleViewBlue title;
	private ImageView headImage;
	private TextView nameText;
	private TextView hospitalText;
	private TextView departmentText;
	private TextView titlenText;
	private TextView departmentPhoneText;
	private TextView goodAtText;

	/**
	 * Cached from the server reply so they can be given to the edit screens as starting values;
	 * both stay null until that reply arrives.
	 */
	private String departmentPhone;
	private String goodAt;
	private InfoReceiver receiver;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_info;
	}

	@Override
	protected void initData() {
		// Registered here and unregistered in onDestroy; onEventMainThread(User) is the subscriber
		// method.
		EventBus.getDefault().register(this);
		receiver = new InfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HospitalActivity.HOSPITAL_BROADCAST);
		filter.addAction(DepartmentActivity.DEPARTMENT_BROADCAST);
		filter.addAction(GradeActivity.GRADE_BROADCAST);
		// 只收本应用发的广播（targetSdk 34 起动态注册须指明）
		SystemVersionUtils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		headImage = (ImageView) findViewById(R.id.headImage);
		nameText = (TextView) findViewById(R.id.nameText);
		hospitalText = (TextView) findViewById(R.id.hospitalText);
		departmentText = (TextView) findViewById(R.id.departmentText);
		titlenText = (TextView) findViewById(R.id.titlenText);
		departmentPhoneText = (TextView) findViewById(R.id.departmentPhoneText);
		goodAtText = (TextView) findViewById(R.id.goodAtText);

		findViewById(R.id.headLayout).setOnClickListener(this);
		findViewById(R.id.nameLayout).setOnClickListener(this);
		findViewById(R.id.hospitalLayout).setOnClickListener(this);
		findViewById(R.id.departmentLayout).setOnClickListener(this);
		findViewById(R.id.titlenLayout).setOnClickListener(this);
		findViewById(R.id.departmentPhoneLayout).setOnClickListener(this);
		findViewById(R.id.goodAtLayout).setOnClickListener(this);
		findViewById(R.id.qrCodeLayout).setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});
		// Shows what is stored locally right away, before any server reply.
		showStoredInfo();
	}

	/**
	 * 本地只保存了姓名、科室、职称和头像；医院、科室电话、擅长随服务器的个人信息一起回来。
	 */
	@Override
	protected void refreshData() {
		// Without a network no request is sent and the server-only rows stay empty.
		if (checkNetWork()) {
			UserManager.getInstance().getDoctorInfo();
		}
	}

	private void showStoredInfo() {
		UserManager userManager = UserManager.getInstance();
		nameText.setText(userManager.getRealName());
		titlenText.setText(userManager.getTitleName());
		departmentText.setText(DoctorInfoManagerUtil.getNameOrId(userManager.getDepartmentName(), 0));
		displayHeadImage();
	}

	private void displayHeadImage() {
		String url = UrlUtil.getAvatarUrl(APIService.IMAGE, UserManager.getInstance().getHeadImage());
		// An empty URL leaves the current picture in place.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, headImage, ImageLoaderConfig.opDoctorHeadImg104);
		}
	}

	/**
	 * UserManager.getDoctorInfo 的结果：flag 1 为成功，此时 user 带有服务器返回的全部字段。
	 */
	public void onEventMainThread(User user) {
		// A null user or any flag other than 1 leaves the screen as it is.
		if (user == null || user.getFlag() != 1) {
			return;
		}
		// The stored fields are redrawn first, then the server-only rows are filled from the user
		// object.
		showStoredInfo();
		hospitalText.setText(DoctorInfoManagerUtil.getNameOrId(user.getHospitalName(), 0));
		departmentPhone = user.getDepartmentPhone();
		departmentPhoneText.setText(departmentPhone);
		goodAt = user.getGoodAtField();
		goodAtText.setText(goodAt);
	}

	@Override
	public void onClick(View v) {
		if (isClickBlocked()) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
			case R.id.headLayout:
				// The chosen picture is handled in onActivityResult under REQUEST_HEAD_IMG.
				SelectImgActivity.actionStart(this, true, REQUEST_HEAD_IMG, 1, REQUEST_HEAD_IMG);
				break;
			case R.id.nameLayout:
				intent = new Intent(this, ModifyUserNameActivity.class);
				intent.putExtra(ModifyUserNameActivity.MODIFYUSERNAMESTRING, UserManager.getInstance().getRealName());
				startActivityForResult(intent, REQUEST_USER_NAME);
				break;
			case R.id.hospitalLayout:
				// 省 → 市 → 医院，医院界面提交后发 HOSPITAL_BROADCAST
				startActivity(new Intent(this, ProvinceActivity.class));
				break;
			case R.id.departmentLayout:
				// Started without a result: a successful change comes back to InfoReceiver as
				// DEPARTMENT_BROADCAST, and GradeActivity likewise sends GRADE_BROADCAST.
				startActivity(new Intent(this, DepartmentActivity.class));
				break;
			case R.id.titlenLayout:
				startActivity(new Intent(this, GradeActivity.class));
				break;
			case R.id.departmentPhoneLayout:
				intent = new Intent(this, ModifyDepartmentPhoneActivity.class);
				// Passes the cached value, which is null if the server reply has not arrived yet.
				intent.putExtra(ModifyDepartmentPhoneActivity.MODIFYDEPARTMENTPHONESTRING, departmentPhone);
				startActivityForResult(intent, REQUEST_DEPARTMENT_PHONE);
				break;
			case R.id.goodAtLayout:
				intent = new Intent(this, ModifyGoodAtActivity.class);
				intent.putExtra(ModifyGoodAtActivity.MODIFYGOODATSTRING, goodAt);
				startActivityForResult(intent, REQUEST_GOOD_AT);
				break;
			case R.id.qrCodeLayout:
				String weixinUrl = UserManager.getInstance().getWeixinUrl();
				// With no stored weixinUrl a toast is shown instead of the QR screen.
				if (StringUtils.isEmpty(weixinUrl)) {
					ToastUtil.showMessage(R.string.info_no_qrcode);
				} else {
					intent = new Intent(this, QrCodeActivity.class);
					intent.putExtra("weixinUrl", weixinUrl);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and results without data change nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQUEST_USER_NAME:
				nameText.setText(data.getStringExtra(ModifyUserNameActivity.MODIFYUSERNAMESTRING));
				// A name edit passes true so that the name-and-title broadcast goes out as well;
				// phone and good-at edits pass false.
				profileChanged(true);
				break;
			case REQUEST_DEPARTMENT_PHONE:
				departmentPhone = data.getStringExtra(ModifyDepartmentPhoneActivity.MODIFYDEPARTMENTPHONESTRING);
				departmentPhoneText.setText(departmentPhone);
				profileChanged(false);
				break;
			case REQUEST_GOOD_AT:
				goodAt = data.getStringExtra(ModifyGoodAtActivity.MODIFYGOODATSTRING);
				goodAtText.setText(goodAt);
				profileChanged(false);
				break;
			case REQUEST_HEAD_IMG:
				// An upload starts only for a RETURN_IMG result whose MOTION is SELECT, and only
				// the first returned path is used.
				if (SelectImgActivity.RETURN_IMG.equals(data.getAction())
						&& data.getIntExtra(SelectImgActivity.MOTION, 0) == SelectImgActivity.SELECT) {
					ArrayList<String> paths = data.getStringArrayListExtra(SelectImgActivity.IMAGE);
					if (paths != null && !paths.isEmpty()) {
						uploadHeadImage(paths.get(0));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 记下有改动，返回时 MeFragment 会刷新；姓名、职称变化时另发广播。
	 */
	private void profileChanged(boolean nameOrTitle) {
		// Sets RESULT_OK with no data; calling it again is harmless, and the caller receives it
		// when this screen finishes.
		setResult(RESULT_OK);
		if (nameOrTitle) {
			sendBroadcast(new Intent(ACTION_NAME_AND_TITLE));
		}
	}

	/**
	 * The upload takes two steps: fetch a token, host and key from the server, then send the file
	 * with them. The dialog shown here stays up across both steps and is hidden on each failure or
	 * on completion.
	 */
	private void uploadHeadImage(final String path) {
		if (!checkNetWork()) {
			return;
		}
		showDialog();
		APIService.getInstance().reqAvatarToken(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// On success the dialog is left showing, and the upload's completion hides it; a
				// missing token, host or key becomes an empty string through optString.
				if ("000".equals(code) && resultJo != null) {
					upload(resultJo.optString("token"), resultJo.optString("host"), resultJo.optString("key"), path);
				} else {
					hideDialog();
					ToastUtil.showMessage(getString(R.string.info_head_upload_failed) + "(" + code + ")");
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				hideDialog();
				ToastUtil.showMessage(getString(R.string.info_head_upload_failed) + "(" + code + ")");
			}

			@Override
			public void onError() {
				super.onError();
				hideDialog();
				ToastUtil.showMessage(R.string.info_head_upload_failed);
			}
		});
	}

	private void upload(String token, final String domain, final String key, String path) {
		new QiniuUploadSingle().upload(token, domain, path, key, new AsyQiniuUpload.QiniuUploadResult() {

			@Override
			public void progress(QiniuBean bean, double percent) {
			}

			@Override
			public void complete(QiniuBean bean, String upKey, ResponseInfo respInfo, JSONObject jsonData) {
				hideDialog();
				if (respInfo == null || !respInfo.isOK()) {
					// With no response info the toast shows -1; otherwise it shows the HTTP status
					// code.
					int code = respInfo == null ? -1 : respInfo.statusCode;
					ToastUtil.showMessage(getString(R.string.info_head_upload_failed) + "(" + code + ")");
					return;
				}
				// The key reported by the upload wins; if it is absent or empty, the key the
				// server handed out is used. The stored value is the host followed directly by the
				// key, with nothing added between them.
				String imgKey = jsonData == null ? null : jsonData.optString("key");
				if (StringUtils.isEmpty(imgKey)) {
					imgKey = key;
				}
				// Saved to UserManager before displayHeadImage, which reads the picture from
				// there.
				UserManager.getInstance().putHeadImage(domain + imgKey);
				displayHeadImage();
				setResult(RESULT_OK);
				// The result and the broadcast are set only after a successful upload.
				sendBroadcast(new Intent(ACTION_HEAD_IMG));
				ToastUtil.showMessage(R.string.info_head_upload_ok);
			}
		});
	}

	/**
	 * ui/login 的选择界面提交服务器成功后发出的广播。
	 */
	private class InfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hospital and department changes only update their labels and pass false, and a
			// broadcast without its extra is ignored. A grade change passes true so that the title
			// change is broadcast too.
			String action = intent.getAction();
			if (HospitalActivity.HOSPITAL_BROADCAST.equals(action)) {
				DoctorInfoBean hospital = (DoctorInfoBean) intent.getSerializableExtra(HospitalActivity.HOSPITAL);
				if (hospital != null) {
					hospitalText.setText(hospital.getName());
					profileChanged(false);
				}
			} else if (DepartmentActivity.DEPARTMENT_BROADCAST.equals(action)) {
				DoctorInfoBean department = (DoctorInfoBean) intent.getSerializableExtra(DepartmentActivity.DEPARTMENT);
				if (department != null) {
					departmentText.setText(department.getName());
					profileChanged(false);
				}
			} else if (GradeActivity.GRADE_BROADCAST.equals(action)) {
				titlenText.setText(intent.getStringExtra(GradeActivity.GRADE));
				profileChanged(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in initData so that neither outlives the screen.
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

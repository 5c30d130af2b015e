/*
 * Hosts a web page in a WebView and bridges it to native features: it loads `loadUrl` with the
 * current session cookie, turns special links into native actions, and answers the page's
 * file-upload requests with a camera or gallery image. Subclasses must create `mWebview` in
 * `initWebView`, attach the `CusWebViewClient`/`CusWebChromeClient` clients in
 * `setWebViewListener`, and handle leftover links and handler messages. An upload request stores
 * one of two callbacks: a single-Uri one from the `openFileChooser` overloads, or a Uri-array one
 * from `onShowFileChooser`. It then shows a chooser dialog, and the result later arrives through
 * `onActivityResult` or the `ChoosePhotoReceiver` broadcast, which completes the callback and
 * clears it. Login events from EventBus reload `lastUrl`, which `onPageFinished` keeps up to date.
 */
package com.welnetro.doctor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.FolderUtil;
import com.welnetro.doctor.common.utils.ImageUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.chatting.ViewImageInfo;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.MyJavaScriptInterface;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity.AlbumActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;
import com.welnetro.doctor.wxapi.WXPayManager;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat pay result listener so `onWXResult` can tell the page a payment flow
 * ended, and the click listener for the chooser dialog's three buttons.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebViewActivity extends BaseActivity implements WXPayManager.WXPayResultListener, View.OnClickListener {

	private static final String TAG = BaseWebViewActivity.class.getSimpleName();
	protected WebView mWebview;

	/**
	 * Assigned only in `initSyncCookie`; `refreshCurUrl` dereferences it, so `initSyncCookie` must
	 * run before any page load through `refreshCurUrl`.
	 */
	private CookieManager cookieManager;

	/**
	 * Re-read from `APIService.sessionid` on every refresh, so a page reloaded after a re-login
	 * carries the new session id.
	 */
	private String sessionCookie;

	/**
	 * Pending single-Uri upload callback; every path passes it a value or null and then sets it to
	 * null, so it is never answered twice.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * URL of the last finished page, saved across state loss and reloaded after a login event.
	 */
	protected String lastUrl;
	
	/**
	 * Set by subclasses before `initView` runs; an empty value makes `refreshCurUrl` load nothing.
	 */
	protected String loadUrl;

	/**
	 * True when the dialog is being closed because the camera or gallery was launched, so the
	 * dismiss listener leaves the pending callback alone; the listener resets it to false.
	 */
	private boolean isTakePhoto;

	private LayoutInflater inflaters;
	private View mChoosePhotoAlertDialogView;
	private AlertDialog mChoosePhotoAlertDialog;

	/**
	 * Request codes choose the branch in `onActivityResult`: 1 serves the single-Uri callback
	 * (camera or gallery), 3 is the camera for the array callback, 2 the system picker for the
	 * array callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILE_SELECT_CODE_TAKE_PHOTO = 3;
	private static final int FILE_SELECT_CODE = 2;

	/**
	 * File the camera is told to write into; a non-empty value in the code-1 branch means the
	 * result came from the camera rather than a gallery pick.
	 */
	private String imgPath;
	private ArrayList<String> imgPathLists = new ArrayList<String>();
	private Uri[] imgPathListUri;

	/**
	 * Records which callback style the current request uses: true after `onShowFileChooser`, false
	 * after an `openFileChooser` overload; it decides which request codes and picker `onClick` and
	 * `getImgFromCamera` use.
	 */
	private boolean isAndroidL;
	/**
	 * Last gallery Uri delivered to the single-Uri callback, saved in `onSaveInstanceState` as a
	 * resolved file path.
	 */
	private Uri intentResult;

	private ValueCallback<Uri[]> uploadMessage;

	private ChoosePhotoReceiver choosePhoteReceiver;

	/**
	 * Appended to the JSESSIONID value in `refreshCurUrl`; for a session id "abc" the cookie
	 * becomes "JSESSIONID=abc; Path=/; HttpOnly".
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (intentResult != null) {
			outState.putString("intentResult", getRealFilePath(getApplicationContext(), intentResult));
		}
		outState.putString("lastUrl", lastUrl);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reloads only when the WebView already exists; the saved `intentResult` path is not read
		// back here.
		if (savedInstanceState.containsKey("lastUrl") && mWebview != null) {
			mWebview.loadUrl(savedInstanceState.getString("lastUrl"));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTranslucency = false;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: `mWebview` must exist before settings and listeners are applied, and the
	 * cookie manager must be ready before `refreshCurUrl` loads the first page.
	 */
	@Override
	protected void initView() {
		
		// Enables the `onEventMainThread` handlers below; `onDestroy` unregisters, so each
		// `initView` call must be matched by one destroy.
		EventBus.getDefault().register(this);
		registerPhotoReceiver();

		inflaters = LayoutInflater.from(this);
		initWebView();

		initWebViewSettings();

		setWebViewListener();

		initSyncCookie();

		LogUtil.i(TAG, "surveyUrl==" + loadUrl);

		refreshCurUrl(loadUrl);

		initPhotoAlertDialog();
	}

	/**
	 * Does nothing when the WebView is missing or the URL is empty; with no session id the page
	 * still loads, only without the cookie. The cookie is synced before `loadUrl` so the first
	 * request already sends it.
	 */
	protected void refreshCurUrl(String url) {

		sessionCookie = APIService.sessionid;

		if (mWebview != null) {
			if (!StringUtils.isEmpty(url)) {
				if (sessionCookie != null) {
					cookieManager.setCookie(url, "JSESSIONID=" + sessionCookie + COOKIE_PATH);
					CookieSyncManager.getInstance().sync();
				}
				mWebview.loadUrl(url);
			}
		}
	}

	/**
	 * Wipes every stored cookie, so after start-up only the JSESSIONID written by `refreshCurUrl`
	 * is present. `createInstance` must come before the `getInstance` sync calls.
	 */
	private void initSyncCookie() {

		sessionCookie = APIService.sessionid;

		CookieSyncManager.createInstance(this);

		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	private void initWebViewSettings() {

		if (mWebview != null) {
			mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			WebSettings webSettings = mWebview.getSettings();
			// Mixed-content mode exists only from Lollipop on, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);

			webSettings.setLoadsImagesAutomatically(true);

			webSettings.setLoadWithOverviewMode(true);

			webSettings.setUseWideViewPort(true);

			// Page scripts reach `MyJavaScriptInterface` under the name `imgUrls`. It is given
			// `mHandler`, whose `handleMessage` treats what 1040 and 1044 itself and passes other
			// messages to `continueHandleMessage`.
			mWebview.addJavascriptInterface(new MyJavaScriptInterface(this, mHandler), "imgUrls");
		}

	}

	/**
	 * Calls the page's `doctorBack` function after every finished load.
	 */
	protected void notifiJsDoctor() {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:doctorBack();");
		}
	}

	/**
	 * Must assign `mWebview`; most methods here skip work or fail when it is null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected abstract void initWebView();

	/**
	 * Receives the parsed query map of p2ta links that are neither finish nor login requests.
	 */
	protected abstract void webViewIntercept(Map<String, String> bundle);

	protected abstract void setWebViewListener();

	/**
	 * Receives every handler message whose what is neither 1040 nor 1044.
	 */
	protected abstract void continueHandleMessage(Message msg);

	/**
	 * With no network nothing happens. A logged-in user gets a progress dialog and a background
	 * re-login, which the `auto_login_success` and `auto_login_error` events below end; otherwise
	 * the login screen opens.
	 */
	private void login() {
		if (NetWorkUtils.checkNetWork(true)) {
			if (UserManager.getInstance().isLogined()) {
				showDialog();
				UserManager.getInstance().loginByPhoneAndKey();
			} else {
				toLogin();
			}
		}
	}
	/**
	 * On success the current page reloads with the new session cookie; on failure the login screen
	 * opens. The three error events are received but do nothing.
	 */
	public void onEventMainThread(String event) {
		if ("auto_login_success".equals(event)) {
			hideDialog();
			refreshCurUrl(lastUrl);
		} else if ("auto_login_error".equals(event)) {
			toLogin();
			hideDialog();
		} else if ("verify_code_login_err".equals(event)) {

		} else if ("password_login_err".equals(event)) {

		} else if ("wechat_login_err".equals(event)) {

		}
	}

	/**
	 * A non-null user also reloads the last page so it picks up the new session.
	 */
	public void onEventMainThread(User user) {
		if(user != null){
		refreshCurUrl(lastUrl);
		}
	}

	private void toLogin() {

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Dismissing the dialog without a launched camera or gallery answers both pending callbacks
	 * with null. A back press or outside touch goes through the cancel button logic.
	 */
	private void initPhotoAlertDialog() {
		mChoosePhotoAlertDialog = new AlertDialog.Builder(this).create();
		mChoosePhotoAlertDialog.setCanceledOnTouchOutside(true);
		mChoosePhotoAlertDialogView = inflaters.inflate(R.layout.common_select_img, null);
		LinearLayout takePhoto = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.select_img);
		LinearLayout cancel = (LinearLayout) mChoosePhotoAlertDialogView.findViewById(R.id.cancel);

		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);

		mChoosePhotoAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (BaseWebViewActivity.this.isTakePhoto) {
					BaseWebViewActivity.this.isTakePhoto = false;
				} else {
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					BaseWebViewActivity.this.clearValueCallback();
				}

			}
		});

		mChoosePhotoAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				onClick(cancel);
			}
		});
	}

	/**
	 * For both the camera and the picker, `isTakePhoto` is set before the dialog is later
	 * dismissed from `onActivityResult` or the receiver, so that dismissal keeps the callback
	 * pending until the result arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			getImgFromCamera();
			isTakePhoto = true;
			break;
		case R.id.select_img:
			// The array callback uses the system picker and gets its answer in `onActivityResult`.
			// The single callback opens `AlbumActivity` with `ECApplication.num` = 1, and its
			// answer comes back through `ChoosePhotoReceiver`.
			if (isAndroidL) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, FILE_SELECT_CODE);
			} else {
				Intent intent = new Intent(this, AlbumActivity.class);
				ECApplication.num = 1;
				startActivity(intent);
			}
			isTakePhoto = true;
			break;
		case R.id.cancel:
			// Answers both callbacks with null; the dismiss listener then runs too but finds both
			// fields already null.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			// 恢复初始状态
			BaseWebViewActivity.this.clearValueCallback();

			hideChoosePhotoAlertDialog();

			break;
		}
	}

	/**
	 * The dialog must be shown before its window content and attributes can be replaced. The width
	 * is 80% of the screen, so 1080 px gives 864 px; the null background lets the inflated layout
	 * supply its own.
	 */
	private void showChoosePhotoAlertDialog() {
		if (!mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.show();;
			mChoosePhotoAlertDialog.getWindow().setContentView(mChoosePhotoAlertDialogView);

			Window dialogWindow = mChoosePhotoAlertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getResources().getDisplayMetrics();
			lp.width = (int) (d.widthPixels * 0.8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.windowAnimations = R.style.popup_window_anim;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(null);
		
		}

	}

	/**
	 * Creates an empty file named after the current millisecond time, `<millis>.jpg`, for the
	 * camera to fill through `EXTRA_OUTPUT`. A failed create is only printed and the camera still
	 * starts. The request code depends on `isAndroidL`.
	 */
	public void getImgFromCamera() {
		// 拍照要保存的路径地址
		long time = System.currentTimeMillis();
		imgPath = FolderUtil.getImageFolderPath() + "/" + String.valueOf(time) + ".jpg";
		File file = new File(imgPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.fromFile(file);

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (isAndroidL) {
			startActivityForResult(openCameraIntent, FILE_SELECT_CODE_TAKE_PHOTO);
		} else {
			startActivityForResult(openCameraIntent, FILECHOOSER_RESULTCODE);
		}

	}

	private void hideChoosePhotoAlertDialog() {
		if (mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.dismiss();;
		}
	}

	/**
	 * Returns null for a null Uri, an unknown scheme, a cursor-less query or a missing `DATA`
	 * column. A Uri with no scheme or a file scheme gives its path; a content Uri gives the `DATA`
	 * column of the first row.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Each branch returns early when its callback is already gone. A completed branch ends by
	 * hiding the dialog, and with `isTakePhoto` set the dismiss listener then only resets that
	 * flag.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILE_SELECT_CODE_TAKE_PHOTO) {
			if (uploadMessage == null) {
				return;
			}
			getUploadMessageUriArry(imgPath);
			imgPath = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null)

				return;

			// The camera path: an empty file means nothing was written, and the method returns
			// before the callback is answered or the dialog hidden.
			if (!StringUtils.isEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.length() == 0) {
					return;
				}
				mUploadMessage.onReceiveValue(Uri.fromFile(new File(imgPath)));
				imgPath = null;
				mUploadMessage = null;
			} else {
				Uri uri;
				// The gallery Uri is used only on `RESULT_OK`; otherwise null goes through
				// `ImageUtil.getImageUri` and on to the callback.
				if (intent != null && resultCode == Activity.RESULT_OK) {
					uri = intent.getData();

				} else {
					uri = null;
				}
				uri = ImageUtil.getImageUri(BaseWebViewActivity.this, uri);
				intentResult = uri;// 用于保存状态
				if (uri != null) {
					mUploadMessage.onReceiveValue(uri);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}

		} else if (requestCode == FILE_SELECT_CODE) {
			if (uploadMessage == null)
				return;
			// `parseResult` turns the result code and intent into a Uri array, or null on cancel.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			uploadMessage = null;
		}

		hideChoosePhotoAlertDialog();
	}

	/**
	 * Always wraps a single path. For example, a 0-byte file at /x/1.jpg answers the callback with
	 * null, while a written file answers with a one-element array holding its file Uri. A null
	 * path leaves the callback pending.
	 */
	private void getUploadMessageUriArry(String imgPathList) {
		if (imgPathList != null) {
			imgPathLists.clear();
			imgPathLists.add(imgPathList);
			int size = imgPathLists.size();
			imgPathListUri = null;
			imgPathListUri = new Uri[size];
			for (int i = 0; i < size; i++) {
				String mImgPath = imgPathLists.get(i);
				File file = new File(mImgPath);
				if (file.length() == 0) {
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					return;
				}
				imgPathListUri[i] = Uri.fromFile(new File(mImgPath));
			}
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(imgPathListUri);
				uploadMessage = null;
			}
		} else {
			return;
		}
	}

	/**
	 * The `openFileChooser` overloads are not overrides; their signatures match what older WebView
	 * versions call. Each stores the single-Uri callback and shows the chooser dialog.
	 */
	public class CusWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			isAndroidL = false;
			try {
				showChoosePhotoAlertDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * A still-pending array callback is answered with null before the new one replaces it.
		 * Returning true tells WebView this activity will answer `filePathCallback`.
		 */
		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {

			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}

			isAndroidL = true;
			uploadMessage = filePathCallback;
			showChoosePhotoAlertDialog();

			return true;
		}
	}

	/**
	 * Listens for the `com.medical.tumour.photo` broadcast that ends the `AlbumActivity` path.
	 */
	private void registerPhotoReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.medical.tumour.photo");
		choosePhoteReceiver = new ChoosePhotoReceiver();
		SystemVersionUtils.registerAppReceiver(BaseWebViewActivity.this, choosePhoteReceiver, intentfilter);
	}

	private void unregisterPhotoReceiver() {
		if (choosePhoteReceiver != null) {
			unregisterReceiver(choosePhoteReceiver);
		}
		choosePhoteReceiver = null;
	}

	/**
	 * Requires `mWebview` to be non-null. Blank content is loaded before `destroy` so the page
	 * stops.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mChoosePhotoAlertDialog != null) {
			hideChoosePhotoAlertDialog();
			mChoosePhotoAlertDialog = null;
		}
		unregisterPhotoReceiver();

		mWebview.loadData("", "text/html; charset=UTF-8", null);
		mWebview.destroy();
		super.onDestroy();
	}

	/**
	 * Back is always consumed: with history, the page's `webViewGoBack` is called and the WebView
	 * goes back; without history, the activity closes.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebview != null && mWebview.canGoBack()) {
				mWebview.loadUrl("javascript:webViewGoBack()");
				mWebview.goBack();// 返回上一页面
			} else {
				finish();
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * Message 1040 carries a start index in arg1 and a JSON array string in obj. For example,
	 * `[{"imgUrl":"a.jpg","imgSize":120}]` with arg1 0 opens a one-image viewer at index 0. An
	 * empty array or bad JSON opens nothing. Message 1044 copies obj's text.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1040:
				int position = msg.arg1;
				String imgUrls = (String) msg.obj;
				try {
					JSONArray mJsonArray = new JSONArray(imgUrls);
					if (mJsonArray != null && mJsonArray.length() > 0) {
						ArrayList<ViewImageInfo> session = new ArrayList<ViewImageInfo>();
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mJsonObject = mJsonArray.getJSONObject(i);
							String imgUrl = mJsonObject.optString("imgUrl");
							int imgSize = mJsonObject.optInt("imgSize");
							ViewImageInfo imageInfo = new ViewImageInfo(null, imgUrl, false);
							imageInfo.setImageSize(imgSize);
							session.add(imageInfo);
						}
						CCPAppManager.startChattingImageViewAction(BaseWebViewActivity.this, position, session, false, -1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1044:
				String text = (String) msg.obj;
				BaseWebViewActivity.this.copyWebviewContent(text);
				break;
			default:
				BaseWebViewActivity.this.continueHandleMessage(msg);
			}

		}
	};

	/**
	 * Answers only the single-Uri callback; callers clear the array callback themselves.
	 */
	private void clearValueCallback() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	/**
	 * Always returns true, so the WebView never navigates on its own; ordinary URLs are loaded
	 * explicitly in the last branch.
	 */
	public class CusWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url==" + url);
			// The query map decides the action: finish=true closes the activity, patientLogIn=100
			// starts login, and anything else goes to the subclass. An empty or null map does
			// nothing.
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				if (mapRequest != null && mapRequest.isEmpty() == false) {
					if (StringUtils.isEquals(mapRequest.get("finish"), "true")) {
						BaseWebViewActivity.this.finish();
					} else if (StringUtils.isEquals(mapRequest.get("patientLogIn"), "100")) {
						login();
					} else {
						webViewIntercept(mapRequest);
					}
				}

			} else if (url.startsWith("weixinpay:")) {
				JSONObject payArgs = UrlUtil.parseWeiXinPayArgs(url);
				if (payArgs != null) {
					payByWeiXin(payArgs);
				}
			} else if (url.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("geo:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

			else if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

			else if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// For "sms:123?body=hi", `substring(4)` skips "sms:", so the address is "123" and
				// "hi" becomes `sms_body`. Only a query starting with "body=" is used.
				int parmIndex = url.indexOf('?');
				String address;
				if (parmIndex == -1) {
					address = url.substring(4);
				} else {
					address = url.substring(4, parmIndex);
					Uri smsUri = Uri.parse(url);
					String query = smsUri.getQuery();
					if (query != null) {
						if (query.startsWith("body=")) {
							intent.putExtra("sms_body", query.substring(5));
						}

					}
				}
				intent.setData(Uri.parse("sms:" + address));
				intent.putExtra("address", address);
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			}

			else {
				view.loadUrl(url);
			}

			return true;
		}

		/**
		 * Runs for every finished load, so `lastUrl` follows in-page navigation and `doctorBack`
		 * is called each time.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			lastUrl = url;
			notifiJsDoctor();
			super.onPageFinished(view, url);

		}

	}

	/**
	 * Uses only the first selected image in `Bimp.tempSelectBitmap`. A non-empty file answers the
	 * callback with its file Uri and clears the selection. An empty file or no selection answers
	 * null.
	 */
	public class ChoosePhotoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.medical.tumour.photo")) {
				if (Bimp.tempSelectBitmap != null && !Bimp.tempSelectBitmap.isEmpty()) {
					hideChoosePhotoAlertDialog();

					ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
					String imageItemPath = imageItem.getImagePath();
					File temp = new File(imageItemPath);
					if (temp != null && temp.length() != 0) {
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(Uri.fromFile(temp));
							mUploadMessage = null;
						}
						Bimp.tempSelectBitmap.clear();
					} else {
						BaseWebViewActivity.this.clearValueCallback();
					}

				} else {
					BaseWebViewActivity.this.clearValueCallback();
				}
			}

		}

	}

	/**
	 * `flagFromWhere` and `resp` are not read; the page's `appPayResult` is called the same way
	 * for every outcome.
	 */
	@Override
	@JavascriptInterface
	public void onWXResult(int flagFromWhere, BaseResp resp) {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:appPayResult()");
		}
	}

	private void payByWeiXin(JSONObject payArgs) {
		WXPayManager.getInstance().payFromJS(this, 0, payArgs);
	}

	/**
	 * Blank text copies nothing and shows no toast.
	 */
	@SuppressLint("NewApi")
	public void copyWebviewContent(String text) {
		if (!StringUtils.isEmpty(text)) {
			ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData myClip = ClipData.newPlainText("text", text);
			myClipboard.setPrimaryClip(myClip);
			ToastUtil.showMessage(R.string.copy_webview_text);
		}

	}

	/**
	 * Calls `WebView.onResume` through reflection; any failure is only logged, and the activity
	 * resumes anyway.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			mWebview.getClass().getMethod("onResume").invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onResume()==>" + e.getMessage());
		}
	}

	/**
	 * Calls `WebView.onPause` through reflection after the activity pauses; failures are logged
	 * only.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			mWebview.getClass().getMethod("onPause").invoke(mWebview, (Object[]) null);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "onPause()==>" + e.getMessage());
		}
	}
}

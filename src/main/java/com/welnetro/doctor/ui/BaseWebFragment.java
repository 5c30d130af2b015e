/*
 * An abstract fragment that shows web pages in a WebView and connects them to native features. It
 * clears all cookies and then loads each page with the current session id set as a JSESSIONID
 * cookie. Custom app URLs, payment, dial, map, mail and SMS links are turned into native actions,
 * and any other URL is loaded in the same view. For page file inputs, the chrome client stores the
 * pending callback and shows a photo dialog; the camera, picker or album result comes back through
 * onActivityResult or a broadcast and is passed to that callback. Login events from EventBus
 * reload the last finished page.
 */
package com.welnetro.doctor.ui;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.content.LocalBroadcastManager;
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
 * Subclasses must create mWebview in initWebView, attach these clients in setWebViewListener, and
 * set loadUrl before onActivityCreated, because initView loads loadUrl straight away.
 */
public abstract class BaseWebFragment  extends BaseFragment implements
		View.OnClickListener, WXPayManager.WXPayResultListener {

	private static final String TAG = BaseWebFragment.class.getSimpleName();
	/**
	 *  JS页面加载URL
	 */
	protected String loadUrl;
	/**
	 *  JS页面加载URL用于判断登陆成功需要刷新的页面
	 */
	protected String lastUrl;
	
	/**
	 * WEBVIEW
	 */
	protected WebView mWebview;
	
	/**
	 * Suffix added after the session value, so a session "abc" gives the cookie string
	 * "JSESSIONID=abc; Path=/; HttpOnly".
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";

	/**
	 * 图片上传回调
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * android 5.0图片上传的返回参数
	 */
	private ValueCallback<Uri[]> uploadMessage;

	/**
	 * Request codes: 1 is the camera for the single-Uri callback, 2 is the system picker and 3 is
	 * the camera for the Uri[] callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILE_SELECT_CODE = 2;
	private static final int FILE_SELECT_CODE_TAKE_PHOTO = 3;

	/**
	 * Set once a dialog option has started another screen, so that the dismiss listener keeps the
	 * pending callbacks open instead of answering null.
	 */
	private boolean isTakePhoto;
	/**
	 * Camera output path; a non-empty value also makes request code 1 take the camera branch in
	 * onActivityResult.
	 */
	private String imgPath;
	/**
	 * android : 5.0 takePhotoImg path Uri
	 */
	private Uri[] imgPathListUri;
	private ArrayList<String> imgPathLists = new ArrayList<String>();
	
	/**
	 * 通过session置换cookie的value
	 */
	private String sessionCookie;
	private CookieManager cookieManager;

	private LayoutInflater inflaters;
	private AlertDialog mChoosePhotoAlertDialog;
	private View mChoosePhotoAlertDialogView;
	/**
	 * True when the pending callback is the Uri[] one from onShowFileChooser; it chooses the
	 * picker type and the request code.
	 */
	private boolean isAndroidL;
	private ChoosePhotoReceiver choosePhoteReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs before the superclass handling, so the web view is built and the first
		// load has started by the time it returns.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	protected void initView() {
			// Registration is paired with the unregister call in onDestroy; the login events
			// arrive in the onEventMainThread methods.
			EventBus.getDefault().register(this);
			registerPhotoReceiver();
			inflaters = LayoutInflater.from(getActivity());
			// Order matters: mWebview must exist before settings and listeners are applied, and
			// cookieManager must be set by initSyncCookie before refreshCurUrl uses it.
			initWebView();
			// webview设置
			initWebViewSettings();
			// 初始化控件
			setWebViewListener();
			// session置换cookie
			initSyncCookie();
			LogUtil.i("BaseWebViewActivity", "hasSessionCookie=="+(sessionCookie != null)+"==surveyUrl=="+loadUrl);
			// The photo dialog is created only after this line, so a file chooser opened before
			// initPhotoAlertDialog finishes would find mChoosePhotoAlertDialog null.
			refreshCurUrl(loadUrl);
			// alert
			initPhotoAlertDialog();
	}
	
	/**
	 * Reads APIService.sessionid again on every call, so a reload after login sends the new
	 * session; with no web view or an empty URL nothing happens, and with no session the page
	 * loads without a cookie.
	 */
	protected void refreshCurUrl(String url){
		sessionCookie = APIService.sessionid;
		if (mWebview != null && !StringUtils.isEmpty(url)) {
			if (sessionCookie != null) {
				cookieManager.setCookie(url,"JSESSIONID="+ sessionCookie + COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			mWebview.loadUrl(url);
		}
	}
	
	/**
	 * The three openFileChooser overloads store the single-Uri callback, and onShowFileChooser
	 * stores the Uri[] callback; all of them share one photo dialog.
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

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			try {
				showChoosePhotoAlertDialog();
				isAndroidL = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public boolean onShowFileChooser(WebView mWebView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			// Any earlier Uri[] callback still waiting is answered with null before it is
			// replaced. Returning true tells the WebView that the app will answer
			// filePathCallback.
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
	 * createInstance must run before CookieSyncManager.getInstance is used, here and in
	 * refreshCurUrl. Removing every cookie means that the JSESSIONID set later is the only cookie
	 * sent.
	 */
	private void initSyncCookie() {
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(getActivity());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 清空已有cookie
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

	}
	
	
	private File dbPath;
	private void initWebViewSettings() {
		if (mWebview != null) {
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebview.getSettings();
			//开启javascript
			webSettings.setJavaScriptEnabled(true);
			//开启 DOM storage
			webSettings.setDomStorageEnabled(true);
			
			// 开启 database storage API 功能
			webSettings.setDatabaseEnabled(true);
			// This private "webview" directory is deleted recursively by onKeyUp on each back step
			// in the page history.
			dbPath = getActivity().getDir("webview", 0);
			webSettings.setAppCacheEnabled(true);
			webSettings.setAllowFileAccess(true);
			
			//不使用缓存
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			//是否自动加载图片
			webSettings.setLoadsImagesAutomatically(true); 
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			//JS注册接口
			mWebview.addJavascriptInterface(new MyJavaScriptInterface(getActivity(),
					mHandler), "imgUrls");

		
		}
	}

	protected abstract void initWebView();
	
	protected abstract void setWebViewListener();
	
	/**
	 * 调用JS的doctorBack方法
	 */
	protected void notifiJsDoctor(){
		// Called from onPageFinished, so the page's doctorBack function runs after every page
		// load.
		if(mWebview!=null)
			mWebview.loadUrl("javascript:doctorBack();");
	}
	
	/**
	 * 判断是否需要登录状态
	 */
	private void login() {
		// Nothing happens when the network check fails. A logged-in user is logged in again from
		// stored data behind a progress dialog, which the event handler hides; anyone else is sent
		// to LoginActivity.
		if (NetWorkUtils.checkNetWork(true)) { // 判断当前网络可以用后
			if (UserManager.getInstance().isLogined()) {
				showDialog();
				UserManager.getInstance().loginByPhoneAndKey();
			} else {
				toLogin();
			}
		}
	}

	/**
	 * 处理事件
	 * 
	 * @param msg
	 */
	public void onEventMainThread(String msg) {
		// On "auto_login_success" the last finished page is reloaded with the refreshed session
		// cookie; on "auto_login_error" the login screen opens. The other three strings are
		// accepted but do nothing.
		if ("auto_login_success".equals(msg)) {
			// 自动登录
			hideDialog();
			refreshCurUrl(lastUrl);
		} else if ("auto_login_error".equals(msg)) {
			toLogin();
			hideDialog();
		} else if ("verify_code_login_err".equals(msg)) {
			// 验证码登录
		} else if ("password_login_err".equals(msg)) {
			// 密码登录
		} else if ("wechat_login_err".equals(msg)) {
			// 微信登录
		}
	}

	/**
	 * Any non-null User posted on the bus reloads lastUrl, so the page picks up the new session.
	 */
	public void onEventMainThread(User user) {
		if (user != null){
			refreshCurUrl(lastUrl);
		}
	}

	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * The dialog is built once and reused; its content view is attached only when it is shown. A
	 * dismissal with no option started answers both callbacks with null, so the page does not stay
	 * waiting.
	 */
	private void initPhotoAlertDialog() {
		mChoosePhotoAlertDialog = new AlertDialog.Builder(getActivity())
				.create();
		mChoosePhotoAlertDialog.setCanceledOnTouchOutside(true);
		mChoosePhotoAlertDialogView = inflaters.inflate(
				R.layout.common_select_img, null);
		LinearLayout takePhoto = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.select_img);
		LinearLayout cancel = (LinearLayout) mChoosePhotoAlertDialogView
				.findViewById(R.id.cancel);
		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mChoosePhotoAlertDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// When an option was chosen, the flag is only reset; the result handler or
						// the receiver will still answer the callback.
						if (isTakePhoto) {
							isTakePhoto = false;
						} else {
							if (uploadMessage != null) {
								uploadMessage.onReceiveValue(null);
								uploadMessage = null;
							}
							clearValueCallback();
						}
					}
				});
		mChoosePhotoAlertDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or an outside touch goes through the same path as the Cancel
						// button.
						onClick(cancel);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			// The dialog stays open while the camera runs; onActivityResult hides it, and the
			// dismiss listener then sees isTakePhoto.
			getImgFromCamera();
			isTakePhoto = true;
			break;
		case R.id.select_img:
			// The Uri[] callback uses the system picker and gets its result under code 2. The
			// single-Uri callback opens AlbumActivity with ECApplication.num set to 1, without a
			// result, and its answer comes through ChoosePhotoReceiver.
			if (isAndroidL) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, FILE_SELECT_CODE);
			} else {
				Intent intent = new Intent(getActivity(),
						AlbumActivity.class);
				ECApplication.num = 1;
				startActivity(intent);
			}
			isTakePhoto = true;
			break;
		case R.id.cancel:
			// Both callbacks are answered with null before dismissing; the dismiss listener then
			// finds them already null.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
			clearValueCallback();
			hideChoosePhotoAlertDialog();
			break;
		default:
			break;
		}
	}

	private void showChoosePhotoAlertDialog() {
		// The content view is set after show so the dialog window exists. The width is 80% of the
		// screen, so a 1080-pixel-wide display gives 864 pixels.
		if (!mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.show();
			mChoosePhotoAlertDialog.getWindow().setContentView(
					mChoosePhotoAlertDialogView);
			Window dialogWindow = mChoosePhotoAlertDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
			lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.windowAnimations = R.style.popup_window_anim;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(null);
		}
	}

	public void getImgFromCamera() {
		// The file is named from the current milliseconds, so time 123456 gives "<image
		// folder>/123456.jpg". The empty file is created first and passed as a file Uri in
		// EXTRA_OUTPUT for the camera to write into.
		long time = System.currentTimeMillis();
		imgPath = FolderUtil.getImageFolderPath() + "/"
				+ String.valueOf(time) + ".jpg";
		File file = new File(imgPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(
				android.provider.MediaStore.EXTRA_OUTPUT, uri);
		// The request code decides which callback type onActivityResult answers.
		if (isAndroidL) {
			startActivityForResult(openCameraIntent,
					FILE_SELECT_CODE_TAKE_PHOTO);
		} else {
			startActivityForResult(openCameraIntent, FILECHOOSER_RESULTCODE);
		}
	}

	private void hideChoosePhotoAlertDialog() {
		if (mChoosePhotoAlertDialog.isShowing()) {
			mChoosePhotoAlertDialog.dismiss();
		}
	}

	/**
	 * 通过相册的Uri获取图片路径
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		// A null scheme or a file scheme returns the Uri path. A content scheme returns the DATA
		// column of the first row, or null if there is no row or no column. Any other scheme
		// returns null.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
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
	
	private Uri intentResult;
	
	@SuppressLint("NewApi") @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked for the camera branches; a cancelled camera leaves the
		// pre-created file at 0 bytes, and the length check is what tells the cases apart.
		Uri result = null;
		if (requestCode == FILE_SELECT_CODE_TAKE_PHOTO) {
			if (uploadMessage == null)
				return;
			// The Uri[] callback receives a one-element array, or null if the photo file is empty.
			getUploadMessageUriArry(imgPath);
			imgPath = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null)
				return;
			if (!StringUtils.isEmpty(imgPath)) {
				File file = new File(imgPath);
				// An empty camera file returns early, leaving mUploadMessage waiting and the
				// dialog open.
				if (file.length() == (long) 0) {
					return;
				}
				mUploadMessage.onReceiveValue(Uri.fromFile(new File(imgPath)));
				imgPath = null;
				mUploadMessage = null;
			} else {
				if (data != null && resultCode == getActivity().RESULT_OK) {
					result = data.getData();
					
				}
				// With no RESULT_OK data, result stays null before ImageUtil.getImageUri; whatever
				// it returns is delivered, including null.
				result = ImageUtil.getImageUri(getActivity(), result);
				intentResult = result;
				if (result != null) {
					mUploadMessage.onReceiveValue(result);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}
		} else if (requestCode == FILE_SELECT_CODE) {
			if (uploadMessage == null)
				return;
			// parseResult turns the picker's result intent into a Uri array, or null when the user
			// cancelled.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
					resultCode, data));
			uploadMessage = null;
		}
		// Hiding here triggers the dismiss listener, which resets isTakePhoto.
		hideChoosePhotoAlertDialog();
	}

	/**
	 * The list is cleared and given only the new path, so the array always has one slot; a null
	 * path returns without answering the callback.
	 */
	private void getUploadMessageUriArry(String imgPathList) {
		if (imgPathList != null) {
			imgPathLists.clear();
			imgPathLists.add(imgPathList);
		} else {
			return;
		}
		int size = imgPathLists.size();
		imgPathListUri = null;
		imgPathListUri = new Uri[size];
		String mImgPath;
		for (int i = 0; i < size; i++) {
			mImgPath = imgPathLists.get(i);
			File file = new File(mImgPath);
			// A zero-length file, as left by a cancelled camera, answers null and stops before the
			// array is delivered.
			if (file.length() != (long) 0) {
				imgPathListUri[i] = Uri.fromFile(new File((String) imgPathLists
						.get(i)));
			} else {
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				return;
			}
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(imgPathListUri);
			uploadMessage = null;
		}
	}

	public class CusWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("BaseWebFragment", "url=="+url);
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				// APP拦截
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				// A "shareClick=true" broadcast is sent first. Then "finish=true" closes the
				// activity, "patientLogIn=100" starts login, and every other parameter set goes to
				// webViewIntercept.
				if(mapRequest !=null && !mapRequest.isEmpty()){
					String finish = mapRequest.get("finish");
					if (StringUtils.isEquals(mapRequest.get("shareClick"),"true")) {
						Intent intent = new Intent("shareClick");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					}
					if(StringUtils.isEquals(finish,"true")){
						getActivity().finish();
					}else if(StringUtils.isEquals(mapRequest.get("patientLogIn"),"100")){
						login();
					}else{
						webViewIntercept(mapRequest);
					}
				}
			}else if (url.startsWith("weixinpay:")) {// 微信支付拦截 预处理对象
            	JSONObject payArgs = UrlUtil.parseWeiXinPayArgs(url);
				// The URL is passed to the payment manager only when UrlUtil can parse arguments
				// from it.
				if (payArgs != null)payByWeiXin(payArgs);
				
			} else if (url.startsWith("tel:")) {// 处理拨号事件
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("geo:")) {// 处理地图事件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {// 处理Email事件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// sms:10086?body=12345
				int parmIndex = url.indexOf('?');
				String address;
				if (parmIndex == -1) {
					address = url.substring(4);
				} else {
					address = url.substring(4, parmIndex);
					// parse the params
					Uri uri = Uri.parse(url);
					String query = uri.getQuery();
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
			} else {
				// The cookie is read only so the log can show whether one is present.
				String cookie = cookieManager.getCookie(url);
				LogUtil.i("BaseWebFragment", "hasCookie=="+(cookie != null));
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The finished URL is remembered so that login events can reload it.
			lastUrl = url;
			notifiJsDoctor();
			super.onPageFinished(view, url);
		}
	}
	

	/**
	 * Delivers the AlbumActivity choice to the single-Uri callback only. It uses the first
	 * selected item; a non-empty file is sent and the selection is cleared, while a missing or
	 * empty selection answers null.
	 */
	public class ChoosePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.medical.tumour.photo")) {
				if(Bimp.tempSelectBitmap!=null && !Bimp.tempSelectBitmap.isEmpty()){
					   hideChoosePhotoAlertDialog();
					   ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
					   String imageItemPath = imageItem.getImagePath();
					   File temp = new File(imageItemPath);
  					   if(temp!=null && temp.length()!= (long) 0){
						   if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(Uri.fromFile(temp));
								mUploadMessage = null;
							}
						   Bimp.tempSelectBitmap.clear();
					   }else{
						   clearValueCallback();
					   }
				}else {
					clearValueCallback();
			   }
			}
		}
	}
	
	/**
	 * Code 1040 reads msg.obj as a JSON array of {imgUrl, imgSize} entries and opens the image
	 * viewer at index arg1; a parse error is logged and nothing opens. Code 1044 copies the
	 * msg.obj text. All other codes go to continueHandleMessage.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1040:
				int position = msg.arg1;
				String imgUrls = (String) msg.obj;
				try {
					JSONArray array = new JSONArray(imgUrls);
					// An empty array opens nothing.
					if (array != null && array.length() > 0) {
						ArrayList<ViewImageInfo> imageInfos = new ArrayList<ViewImageInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String imgUrl  = object.optString("imgUrl");
							int imgSize = object.optInt("imgSize");
							ViewImageInfo imageInfo = new ViewImageInfo(null, imgUrl, false);
							imageInfo.setImageSize(imgSize);
							imageInfos.add(imageInfo);
						}
						CCPAppManager.startChattingImageViewAction(getActivity(),position,imageInfos,false,-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				case 1044:
					copyWebviewContent((String)msg.obj);
					break;
			default:
				continueHandleMessage(msg);
				break;
			}
			

		}
	};
	
	protected abstract void continueHandleMessage(Message msg);
	
	private void registerPhotoReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.medical.tumour.photo");
		choosePhoteReceiver = new ChoosePhotoReceiver();
		// The action string must match the check in ChoosePhotoReceiver.onReceive.
		SystemVersionUtils.registerAppReceiver(getActivity(), choosePhoteReceiver, intentfilter);
	}
	
	private void unregisterPhotoReceiver() {
		// Unregistering calls the activity directly, while registering went through
		// SystemVersionUtils.
		if (choosePhoteReceiver != null)
			getActivity().unregisterReceiver(choosePhoteReceiver);
		choosePhoteReceiver = null;
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops login events from reloading a web view that is about to be
		// destroyed. Loading an empty page before destroy clears the content shown; mWebview must
		// not be null here.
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
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only handles Back when the page has history. It calls the page's webViewGoBack, steps
		// back, deletes the "webview" directory and returns true; otherwise it returns false so
		// the host handles the key. The host must call this method.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview != null && mWebview.canGoBack()) {
            mWebview.loadUrl("javascript:webViewGoBack()");
       		mWebview.goBack();
       	    deleteFile(dbPath);
       	    return true;
       }  	
		return false;
	}
	 
	
	/**
	 * Depth-first: children are deleted before their directory, because a directory that is not
	 * empty cannot be deleted. The final delete call also runs for plain files, where it returns
	 * false without effect.
	 */
	private void deleteFile(File file) {  
        if (file.exists()) {  
            if (file.isFile()) {  
                file.delete();  
            } else if (file.isDirectory()) {  
                File files[] = file.listFiles();  
                for (int i = 0; i < files.length; i++) {  
                    this.deleteFile(files[i]);  
                }  
            }  
            file.delete();  
        } else {  
        	LogUtil.e(TAG, "delete file no exists " + file.getAbsolutePath());  
        }  
    }
    
    /**
     * Only answers the single-Uri callback; the Uri[] callback is cleared at its own call sites.
     */
    private void clearValueCallback(){
        if (mUploadMessage != null){
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

	@Override
	@JavascriptInterface
	public void onWXResult(int flagFromWhere, BaseResp resp) {
		if(mWebview!=null)
		mWebview.loadUrl("javascript:appPayResult()");
	}
	
	/**
	 * 接收来自界面微信支付
	 * @param payArgs 包含支付所有信息
	 */
	private void payByWeiXin(JSONObject payArgs){
		// Passes this fragment as the WXPayResultListener, with flag 0, so a result comes back
		// through onWXResult.
		WXPayManager.getInstance().payFromJS(this,0,payArgs);
	}
	
	/**
	 * JS进行webview内容复制，放入粘贴板
	 * @param text 具体复制的内容
	 */
	@SuppressLint("NewApi") 
	public void copyWebviewContent(String text){
		// Empty text is ignored; otherwise a plain-text clip labelled "text" replaces the
		// clipboard and a toast confirms the copy.
		if(!StringUtils.isEmpty(text)){
			ClipboardManager myClipboard = (ClipboardManager)(getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
			ClipData myClip = ClipData.newPlainText("text",text);
			myClipboard.setPrimaryClip(myClip);
			ToastUtil.showMessage(R.string.copy_webview_text);
		}
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        try {
	            // Looks up WebView.onResume by name and calls it. Every reflection failure is
	            // logged and ignored, so the fragment still resumes.
	            mWebview.getClass().getMethod("onResume").invoke(mWebview,(Object[]) null);
	        }
	        catch(IllegalAccessException e) {
	        	e.printStackTrace();
	            LogUtil.e(TAG, "onResume()==>"+e.getMessage());
	        }
	        catch(IllegalArgumentException e) {
	        	e.printStackTrace();
	        	 LogUtil.e(TAG, "onResume()==>"+e.getMessage());
	        }
	        catch(InvocationTargetException e) {
	        	e.printStackTrace();
	             LogUtil.e(TAG, "onResume()==>"+e.getMessage());
	        }
	        catch(NoSuchMethodException e) {
	        	e.printStackTrace();
	        	LogUtil.e(TAG, "onResume()==>"+e.getMessage());
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        try {
	            // Same name lookup for WebView.onPause, with failures only logged.
	            mWebview.getClass().getMethod("onPause").invoke(mWebview,(Object[]) null);
	        }
	        catch(IllegalAccessException e) {
	        	e.printStackTrace();
	            LogUtil.e(TAG, "onPause()==>"+e.getMessage());
	        }
	        catch(IllegalArgumentException e) {
	        	e.printStackTrace();
	        	 LogUtil.e(TAG, "onPause()==>"+e.getMessage());
	        }
	        catch(InvocationTargetException e) {
	        	e.printStackTrace();
	             LogUtil.e(TAG, "onPause()==>"+e.getMessage());
	        }
	        catch(NoSuchMethodException e) {
	        	e.printStackTrace();
	        	LogUtil.e(TAG, "onPause()==>"+e.getMessage());
	        }
	    }
	    
	    /**
	     * web 页面需要跳转事件拦截
	     * <p>
	     * 拦截后需要做的一些跳转或者处理
	     * @param params 具体拦截的URL中封装的参数
	     */
	    protected abstract void webViewIntercept(Map<String, String> params);
}

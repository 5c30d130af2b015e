/*
 * Hosts a WebView that loads loadUrl with the app session cookie and decides what happens to every
 * link the page follows. initView runs the subclass hooks initWebView and setWebViewListener
 * around the shared settings, clears the cookie store, then loads the page. CusWebViewClient turns
 * custom-scheme, dial, map, mail and SMS links into actions or intents and loads every other URL
 * in the same view. mHandler is handed to the page's JavaScript bridge, copies text on message
 * 1044 and passes every other message to the subclass.
 */
package com.welnetro.doctor.common.modify;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.MyJavaScriptInterface;

import java.util.Map;

public abstract class NewBaseActivity extends BaseActivity {

	/**
	 * Must be assigned by initWebView; the methods here that use it check for null and skip
	 * WebView work when it is absent.
	 */
	protected WebView mWebview;
	/**
	 * Set only by initSyncCookie, so refreshCurUrl and CusWebViewClient rely on initSyncCookie
	 * having run first.
	 */
	private CookieManager cookieManager;
	/**
	 * Suffix appended to the session cookie value.
	 */
	private static final String COOKIE_PATH = "; Path=/; HttpOnly";

	
	/** session */
	private String sessionCookie;

	/**
	 * Page loaded by initView; if it is still null or empty at that point, refreshCurUrl loads
	 * nothing.
	 */
	protected String loadUrl;

	/**
	 * URL of the last page whose load finished, updated in onPageFinished.
	 */
	protected String lastUrl;

	/**
	 * Message 1044 carries the String to put on the clipboard; every other what value goes to
	 * continueHandleMessage2.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1044:
				copyWebviewContent((String) msg.obj);
				break;
			default:
				continueHandleMessage2(msg);
				break;
			}
		}
	};

	/**
	 * Sets up the WebView, syncs the session cookie and loads loadUrl.
	 */
	@Override
	protected void initView() {
		initWebView();
		initWebViewSettings();
		setWebViewListener();
		// Runs before refreshCurUrl because it creates cookieManager and wipes all cookies; in the
		// reverse order the session cookie set for loadUrl would be removed again.
		initSyncCookie();
		LogUtil.i("BaseWebViewActivity", "surveyUrl==" + loadUrl);
		refreshCurUrl(loadUrl);
	}
	
	@Override
	protected void initData() {
		
	}

	/**
	 * Configures the WebView settings.
	 */
	private void initWebViewSettings() {
		if (mWebview != null) {
			mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebview.getSettings();

			webSettings.setJavaScriptEnabled(true);

			webSettings.setAllowFileAccess(true);

			webSettings.setAppCacheEnabled(true);

			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			webSettings.setDomStorageEnabled(true);

			webSettings.setDatabaseEnabled(true);

			webSettings.setLoadsImagesAutomatically(true);

			webSettings.setLoadWithOverviewMode(true);

			webSettings.setUseWideViewPort(true);

			// Page scripts reach this bridge under the name imgUrls, and the bridge is given
			// mHandler.
			mWebview.addJavascriptInterface(new MyJavaScriptInterface(this,
					mHandler), "imgUrls");
		}
	}

	/**
	 * Initializes the cookie manager and clears existing cookies.
	 */
	@SuppressWarnings("deprecation")
	private void initSyncCookie() {

		// Caches the current session id; refreshCurUrl reads it again before every load, so a
		// newer id is picked up.
		sessionCookie = APIService.sessionid;
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Empties the whole WebView cookie store, so only the session cookie set later by
		// refreshCurUrl remains.
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void copyWebviewContent(String content) {
		// Null or empty content is ignored, with no clipboard change and no toast.
		if (!StringUtils.isEmpty(content)) {
			ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData myClip = ClipData.newPlainText("text", content);
			myClipboard.setPrimaryClip(myClip);
			ToastUtil.showMessage(R.string.copy_webview_text);
		}
	}

	protected abstract void initWebView();

	protected abstract void setWebViewListener();

	@Override
	protected int getLayoutID() {
		return 0;
	}

	/**
	 * Handles messages not handled by this class.
	 * 
	 * @param msg
	 */
	protected abstract void continueHandleMessage2(Message msg);

	public class CusWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("BaseWebFragment", "url==" + url);
			 
			if (url.startsWith("p2ta://") || url.startsWith("://p2ta.")) {
				// commands sent from the page through the custom scheme
				Map<String, String> mapRequest = UrlUtil.URLRequest(url);
				// Commands are read from the URL's parameter map; finish=true closes this
				// activity, and an empty or null map does nothing.
				if (mapRequest != null && !mapRequest.isEmpty()) {

					if (StringUtils.isEquals(mapRequest.get("finish"), "true")) {
						finish();
					} else if (StringUtils.isEquals(mapRequest.get("patientLogIn"), "100")) { 
						// no action for this command
					}
					
				}

			} else if (url.startsWith("weixinpay:")) {
				UrlUtil.parseWeiXinPayArgs(url);
			} else if (url.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else if (url.startsWith("geo:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Example: sms:123?body=hi gives address 123 through substring(4, 7); without a
				// question mark everything after sms: is the address.
				int parmIndex = url.indexOf('?');
				String address;
				if (parmIndex == -1) {
					address = url.substring(4);
				} else {
					address = url.substring(4, parmIndex);
					// If body is present, put it in the message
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
				// Any other URL loads in this same WebView; the cookie is read only to log whether
				// one exists.
				String cookie = cookieManager.getCookie(url);
				LogUtil.i("BaseWebFragment", "hasCookie==" + !StringUtils.isEmpty(cookie));
				view.loadUrl(url);
			}
			// Returning true for every URL stops the WebView's own navigation, so the branch above
			// is the only action taken.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Records the finished URL, then calls the page's doctorBack function through
			// notifiJsDoctor.
			lastUrl = url;
			notifiJsDoctor();
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back is consumed only when the WebView has history; otherwise false is returned and the
		// key is not handled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview != null
				&& mWebview.canGoBack()) {
			// let the page know before navigating back
			mWebview.loadUrl("javascript:webViewGoBack()");
			mWebview.goBack();
			returnValue = true;
		}
		return returnValue;
	}

	protected void notifiJsDoctor() {
		if (mWebview != null) {
			mWebview.loadUrl("javascript:doctorBack();");
		}
	}

	/**
	 * Loads the url, setting the session cookie for it first if there is one.
	 * 
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	protected void refreshCurUrl(String url) {
		// The session id is read again on every call; with no session the page loads without
		// setting a cookie.
		sessionCookie = APIService.sessionid;
		if (mWebview != null && !StringUtils.isEmpty(url)) {
			if (sessionCookie != null) {
				// Example: session id abc sets the cookie JSESSIONID=abc; Path=/; HttpOnly for
				// this url.
				cookieManager.setCookie(url, "JSESSIONID=" + sessionCookie
						+ COOKIE_PATH);
				CookieSyncManager.getInstance().sync();
			}
			mWebview.loadUrl(url);
		}
		// Shows the url as a toast even when the load was skipped.
		ToastUtil.showMessage(url);
	}
	
	@Override
	protected void refreshData() {

	}
	
}

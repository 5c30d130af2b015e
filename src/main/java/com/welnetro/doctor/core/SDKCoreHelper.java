/*
 * Static entry points over one lazily created instance that holds the application context and acts
 * as the SDK's connection listener. init either does nothing new, logs out another account first,
 * or logs in with UserManager's credentials. Every path ends in a broadcast, either directly or
 * later through onConnectState. logout tears down the SDK session together with IMChattingHelper's
 * state. The broadcast carries no extras, so receivers read the new state through getConnectState.
 */
package com.welnetro.doctor.core;

import android.content.Context;
import android.content.Intent;

import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.chatting.IMChattingHelper;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;

/**
 * 容联IM的登录与连接状态: logs the signed-in doctor's voip account in to the IM cloud, hands the
 * received messages to IMChattingHelper, and tells the conversation list (broadcast
 * {@link #ACTION_CONNECT_STATE}) whenever the connection state changes.
 */
public class SDKCoreHelper implements ECDevice.OnConnectStateListener {

	private static final String TAG = "SDKCoreHelper";

	/** Sent on every change of the connection state; ConversationListFragment listens for it. */
	public static final String ACTION_CONNECT_STATE = "com.tumor.ConversationList.updateConnectState";

	private static SDKCoreHelper sInstance;

	private Context mContext;

	private SDKCoreHelper(Context context) {
		// Keeping the application context stops the singleton from holding on to an Activity. The
		// fallback covers a context that has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 登录IM: logs in the voip account that UserManager saved at login. Does nothing while that
	 * account is already logged in; another account that was logged in is logged out first.
	 */
	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper(context);
		}
		UserManager user = UserManager.getInstance();
		String account = user.getVoipAccount();
		if (StringUtils.isEmpty(account)) {
			LogUtil.e(TAG, "init: no voip account saved, the IM is not logged in");
			// The broadcast still goes out so listeners redraw with the not-logged-in state.
			sInstance.notifyConnectState();
			return;
		}
		if (account.equals(ECDevice.getLoginAccount())) {
			sInstance.notifyConnectState();
			return;
		}
		// When another account is logged in, it is logged out and its chat state destroyed before
		// this login.
		if (!StringUtils.isEmpty(ECDevice.getLoginAccount())) {
			logout();
		}
		IMChattingHelper chattingHelper = IMChattingHelper.getInstance();
		// chattingHelper receives the messages and sInstance is the connection listener, so later
		// state changes arrive through onConnectState.
		ECDevice.login(sInstance.mContext, account, user.getVoipPwd(), user.getSubAccountSid(),
				user.getSubToken(), chattingHelper, sInstance);
		// 聊天管理在登录时创建，让IMChattingHelper拿到新的
		chattingHelper.initManager();
	}

	/** The chat manager of the logged-in account; null when the IM is not logged in. */
	public static ECChatManager getECChatManager() {
		return ECDevice.getECChatManager();
	}

	/** The connection state; CONNECT_FAILED when the IM is not logged in. Never null. */
	public static ECDevice.ECConnectState getConnectState() {
		return ECDevice.getConnectState();
	}

	/** 注销IM: stops receiving and forgets the chat state of the logged-out account. */
	public static synchronized void logout() {
		ECDevice.logout();
		IMChattingHelper.getInstance().destroy();
		// logout can run before any init, when there is no instance to broadcast from.
		if (sInstance != null) {
			sInstance.notifyConnectState();
		}
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		LogUtil.d(TAG, "onConnectState " + state + " " + error);
		notifyConnectState();
	}

	private void notifyConnectState() {
		// If mContext is null, the app-wide context is used instead. With neither, no broadcast is
		// sent.
		Context context = mContext != null ? mContext : CCPAppManager.getContext();
		if (context != null) {
			context.sendBroadcast(new Intent(ACTION_CONNECT_STATE));
		}
	}
}

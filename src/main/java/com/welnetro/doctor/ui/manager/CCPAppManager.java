/*
 * Static helpers shared across the app: the application context, a ClientUser for the current voip
 * account, the database version handed to the SQL layer, and a launcher for the picture viewer.
 * The class keeps no state of its own; each call reads ECApplication or UserManager afresh.
 */
package com.welnetro.doctor.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.core.ClientUser;
import com.welnetro.doctor.ui.chatting.ImageGralleryPagerActivity;
import com.welnetro.doctor.ui.chatting.ViewImageInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;

/**
 * 应用级的公共入口: the application context, the signed-in IM user, the database version and
 * the picture viewer.
 */
public class CCPAppManager {

	/**
	 * 数据库版本. AbstractSQLManager opens the database with this version. Its onUpgrade runs the
	 * steps of case 31 for a database at version 31, and createTables already holds them, so the
	 * current schema is version 32. A new schema step goes under case 32 and this becomes 33.
	 */
	private static final int DATABASE_VERSION = 32;

	public static Context getContext() {
		return ECApplication.getInstance();
	}

	/** The signed-in doctor by his voip account, or null when nobody is signed in. */
	public static ClientUser getClientUser() {
		// A new ClientUser is built from the stored account on every call, so callers never share
		// an instance; an empty account string counts as signed out.
		String account = UserManager.getInstance().getVoipAccount();
		if (StringUtils.isEmpty(account)) {
			return null;
		}
		return new ClientUser(account);
	}

	/**
	 * Despite its name, this returns the database version, not the app's version code.
	 */
	public static int getVersionCode() {
		return DATABASE_VERSION;
	}

	/**
	 * 查看大图: opens the picture viewer at position. With needHeadTitle the viewer can delete
	 * pictures; with a requestCode other than -1 (and an Activity) the caller gets the remaining
	 * list back as the result (extra "image_urls").
	 */
	public static void startChattingImageViewAction(Context context, int position,
			ArrayList<ViewImageInfo> imageInfos, boolean needHeadTitle, int requestCode) {
		Intent intent = new Intent(context, ImageGralleryPagerActivity.class);
		intent.putExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_INDEX, position);
		intent.putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, imageInfos);
		intent.putExtra(ImageGralleryPagerActivity.NEED_HEAD_TITLE, needHeadTitle);
		// Only an Activity can receive a result, so requestCode is ignored for other contexts.
		// Example: an Activity passing 5 later gets onActivityResult with 5, while passing -1
		// starts the viewer without a result.
		if (context instanceof Activity) {
			if (requestCode != -1) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		} else {
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}

/*
 * Gathers device and app status values that go out as parameters with network requests: client
 * type, app version code and name, OS level and model, screen size, network type and channel.
 * Every lookup goes through the application instance returned by getContext or
 * ECApplication.getInstance. Screen size and channel are computed on first use and cached in
 * static fields, so later calls return the stored string.
 */
package com.welnetro.doctor.common.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.NetUtil;

/**
 * 描述：网络请求中的状态参数
 */
public class StatUtils {
    //渠道号码
    private static String partner;
    //屏幕宽高信息
    private static String screenInfo;

    /**
     * 设备类型
     * @return android
     */
    static String getClient() {
        return "android";
    }

    /**
     * getClientVer:返回版本号. <br/>
     * 如果获取Client的versionCode失败，会返回no。
     */
    static String getClientVer() {
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks only for the basic PackageInfo. A NameNotFoundException is logged and
            // leaves info null.
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (info == null) ? "no" : String.valueOf(info.versionCode);
    }
    
    public static String getClientVerName(){
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // String.valueOf receives a String here, so a null versionName becomes the text "null"
        // rather than the empty fallback.
        return (info == null) ? "" : String.valueOf(info.versionName);
    }
    
    public static String getOSVer() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOSModel() {
        return String.valueOf(Build.MODEL);
    }

    /**
     * 获取屏幕尺寸信息
     * @return widthxheight
     */
    static String getScreen() {
        // The cache is refilled whenever it is null or empty. For example, a 1080 by 1920 default
        // display yields "1080x1920", and that string is reused afterwards.
        if (TextUtils.isEmpty(screenInfo)) {
            WindowManager wm = (WindowManager) ECApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dematrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dematrics);
            screenInfo = new StringBuilder()
                    .append(dematrics.widthPixels).append("x")
                    .append(dematrics.heightPixels).toString();
        }
        return screenInfo;
    }

    /**
     * 获取网络类型名称
     */
    static String getNetwork() {
        return NetUtil.getInstance().getNetType();
    }

    /**
     * 渠道号
     */
    static String getPartner(){
    	// The lookup runs only while the cache is empty, so a channel that comes back null or
    	// empty is read again on the next call.
    	if(TextUtils.isEmpty(partner)){
    		partner = getChannel();
    	}
        return partner;
    }
    
    /** 
     * 获取渠道名称（读取meta-data中的UMENG_CHANNEL）
     * @return 读取失败时为tumour
     */  
    private static String getChannel() {  
        String channelCode = "tumour";
        Context context = getContext();
        try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the UMENG_CHANNEL key is absent, which replaces
			// the default. The default survives only when the package lookup throws.
			channelCode =  info.metaData.getString("UMENG_CHANNEL");  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        return channelCode;
    } 

    /**
     * 获取程序上下文
     */
    private static Context getContext(){
        // All package and metadata reads in this class go through this application-wide context.
        return ECApplication.getInstance();
    }


}

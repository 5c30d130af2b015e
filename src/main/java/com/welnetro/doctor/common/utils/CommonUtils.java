/*
 * Guards buttons against repeated taps using static state shared by every caller in the process.
 * isFastDoubleClick compares against the time of the last accepted click, and isClickBlocked keeps
 * a flag that a Handler clears 80 ms after it is set.
 */
package com.welnetro.doctor.common.utils;

import android.os.Handler;

/**
 * 共通工具类
 *
 * 处理机能：
 *
 * 双击判断标准800ms
 */


public class CommonUtils {

	// 最近一次点击的时间
	private static long lastClickTime;

    // 按钮点击くっつき防止用フラグ
    private static boolean mIsClickBlocked = false;

	/**
	 * 判断是否双击
	 *
	 * @return 判断结果 true：是false：否
	 */
	public static boolean isFastDoubleClick() {

		// Example: accepted click at 1000 ms, next at 1500 gives 500 and counts as double without
		// moving lastClickTime; one at 1900 gives 900 and is accepted.
		long time = System.currentTimeMillis();
		// 双击间隔
		long timeD = time - lastClickTime;
		boolean flag;
		// 双击间隔在正数800ms以内的为双击
		if (0 < timeD && timeD < 800) {
			flag = true;
		} else {
			flag = false;
			// Only accepted clicks move the reference time, so a run of rejected taps does not
			// extend the window.
			lastClickTime = time;
		}
		return flag;
	}

    /**
     * 按钮点击くっつき防止
     * @return
     */
    public static boolean isClickBlocked() {
        boolean flag;
        // 判断くっつき防止用フラグ
        if (mIsClickBlocked) {
            flag = true;
        } else {
            // くっつき防止用フラグをオン
            mIsClickBlocked = true;

            // 规定指定时间(单位：毫秒)双击无效
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsClickBlocked = false; // 解除くっつき防止用フラグ
                }
            }, 80);
            // The first call in each 80 ms window returns false and lets the click through.
            flag = false;
        }
        return flag;
    }
}

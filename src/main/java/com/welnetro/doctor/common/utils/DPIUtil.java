/*
 * Converts between dp and pixels using the screen density, which is read once from the
 * application's resources on the first conversion and then cached in static fields. getWidth and
 * getDisplayMetrics read the current metrics on each call instead.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.welnetro.doctor.ECApplication;

public class DPIUtil {

  /**
   * 160 is held only until init runs, and both converters call init first.
   */
  private static float mDensity = 160;
  private static boolean isInit = false;

  private static void init() {
    mDensity = ECApplication.getInstance().getResources().getDisplayMetrics().density;
    isInit = true;
  }

  public static DisplayMetrics getDisplayMetrics() {
    return ECApplication.getInstance().getResources().getDisplayMetrics();
  }

  public static int getWidth() {

    return ECApplication.getInstance().getResources().getDisplayMetrics().widthPixels;

  }

  /**
   * dip转换像素
   */
  public static int dip2px(float dipValue) {
    if (!isInit)
      init();
    // Adding 0.5 before truncation rounds half up for positive values: 10 dp at density 2.0 gives
    // 20.5, which becomes 20.
    return (int) (dipValue * mDensity + 0.5f);
  }

  /**
   * 像素转换dip
   */
  public static int px2dip(Context context, float pxValue) {
    if (!isInit)
      init();
    // The context argument is not used; for example, 31 px at density 2.0 gives 15.5 + 0.5 = 16
    // dp.
    return (int) (pxValue / mDensity + 0.5f);
  }
}

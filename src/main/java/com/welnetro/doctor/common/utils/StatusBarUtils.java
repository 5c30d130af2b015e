/*
 * Makes the activity's content draw under the status bar. The bar is given a transparent colour,
 * or a translucent black while a guide overlay is showing; call it again with guideShow false when
 * the overlay closes. On Android 4.4 only the translucent status flag is set, and guideShow has no
 * effect there.
 */
package com.welnetro.doctor.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到状态栏下方，状态栏透明。
 * 显示引导蒙层时状态栏改为与蒙层相近的半透明黑色，关闭蒙层后恢复透明。
 */
public class StatusBarUtils {

    /** 引导蒙层显示时的状态栏颜色 */
    private static final int GUIDE_STATUS_BAR_COLOR = 0x99000000;

    /**
     * @param activity  目标界面
     * @param guideShow 是否正在显示引导蒙层
     */
    public static void initWindow(Activity activity, boolean guideShow) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent status flag is cleared, hence the two flag calls before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // The existing visibility flags are kept and the layout flags are ORed in, so the
            // layout extends under the bar without clearing other UI flags.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(guideShow ? GUIDE_STATUS_BAR_COLOR : Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

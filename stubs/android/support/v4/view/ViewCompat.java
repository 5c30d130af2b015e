/*
 * A small working replacement for the support library's ViewCompat, in place of support-v4 r7's: r7's has
 * no postInvalidateOnAnimation, which hellocharts 1.5.8 calls whenever a chart's viewport changes. It keeps
 * r7's members (ViewPager uses canScrollHorizontally and getOverScrollMode) and hands each call to the
 * platform's View, which has had all of them since API 16.
 */
package android.support.v4.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

public class ViewCompat {

    public static final int OVER_SCROLL_ALWAYS = View.OVER_SCROLL_ALWAYS;
    public static final int OVER_SCROLL_IF_CONTENT_SCROLLS = View.OVER_SCROLL_IF_CONTENT_SCROLLS;
    public static final int OVER_SCROLL_NEVER = View.OVER_SCROLL_NEVER;

    public static boolean canScrollHorizontally(View v, int direction) {
        return v.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }

    public static int getOverScrollMode(View v) {
        return v.getOverScrollMode();
    }

    public static void setOverScrollMode(View v, int mode) {
        v.setOverScrollMode(mode);
    }

    public static void onPopulateAccessibilityEvent(View v, AccessibilityEvent event) {
        v.onPopulateAccessibilityEvent(event);
    }

    public static void onInitializeAccessibilityEvent(View v, AccessibilityEvent event) {
        v.onInitializeAccessibilityEvent(event);
    }

    public static void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
        v.onInitializeAccessibilityNodeInfo((AccessibilityNodeInfo) info.getImpl());
    }

    public static void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate) {
        v.setAccessibilityDelegate(delegate == null ? null : (View.AccessibilityDelegate) delegate.getBridge());
    }

    /**
     * Calls the View method straight, with no check of the API level; the support library's
     * ViewCompat has a fallback for API levels below 16, while here any such device fails on this
     * call.
     */
    public static void postInvalidateOnAnimation(View v) {
        v.postInvalidateOnAnimation();
    }
}

/*
 * A small working replacement for the support library's ScrollerCompat, which hellocharts 1.5.8 uses for
 * flings and which support-v4 r7 (the version on the class path) lacks: it hands each call to the platform's
 * OverScroller.
 */
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

public final class ScrollerCompat {

    private final OverScroller scroller;

    private ScrollerCompat(Context context) {
        scroller = new OverScroller(context);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context);
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }
}

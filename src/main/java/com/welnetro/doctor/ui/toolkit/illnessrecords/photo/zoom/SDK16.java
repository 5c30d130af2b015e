/*
 * Calls View.postOnAnimation, an API level 16 method, so the runnable runs on the next animation
 * frame.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}

/*
 * Keeps a static, process-wide list of weak references to the activities built on this class so
 * destroyAll can finish them together. Each onCreate appends a reference and onDestroy removes the
 * entry pointing to this instance; weak references let finished activities be collected even if
 * their entry remains.
 */
package com.welnetro.doctor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Created lazily in the first onCreate; entries whose activity was collected stay until
     * destroyAll clears the list.
     */
    private static List<WeakReference<Activity>> activitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activitys == null) {
            activitys = new ArrayList<>();
        }
        activitys.add(new WeakReference<Activity>(this));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activitys != null) {
            for (WeakReference<Activity> activityReference : activitys) {
                Activity activity = activityReference.get();
                if (activity != null && activity == this) {
                    // Breaking right after remove stops the for-each loop from going on over the
                    // list it just changed, which would throw ConcurrentModificationException.
                    activitys.remove(activityReference);
                    break;
                }
            }
        }
    }

    /**
     * Calls finish on each activity still reachable, then clears the list; the onDestroy that each
     * finish triggers later finds no entry to remove.
     */
    public static void destroyAll() {
        if (activitys != null) {
            for (WeakReference<Activity> activityReference : activitys) {
                Activity activity = activityReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            activitys.clear();
        }
    }

}

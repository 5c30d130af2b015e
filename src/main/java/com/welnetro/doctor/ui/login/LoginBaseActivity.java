/*
 * Keeps a static list of weak references to every live login-flow screen. Each screen is added in
 * onCreate and removed in onDestroy, so destroyAll can finish the whole flow at once without the
 * list keeping destroyed screens in memory.
 */
package com.welnetro.doctor.ui.login;

import android.app.Activity;
import android.os.Bundle;

import com.welnetro.doctor.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginBaseActivity extends BaseActivity {

    private static List<WeakReference<Activity>> loginActivitys = null;

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Returns 0 only as a placeholder; each screen in the flow overrides this with its own layout.
     */
    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(loginActivitys == null){
            loginActivitys = new ArrayList<WeakReference<Activity>>();
        }
        loginActivitys.add(new WeakReference<Activity>(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loginActivitys != null){
            for(WeakReference<Activity> activityReference : loginActivitys){
                Activity a = activityReference.get();
                if(a != null && a == this){
                    // Stops right after the removal, because continuing to iterate a list that was
                    // just changed would fail.
                    loginActivitys.remove(activityReference);
                    break;
                }
            }
        }
    }

    /**
     * Finishes every screen still referenced, then empties the list so no stale references remain.
     */
    public static void destroyAll(){
		if (loginActivitys != null) {
			for (WeakReference<Activity> weakReference : loginActivitys) {
				Activity activity = weakReference.get();
				if (activity != null) {
					activity.finish();
				}
			}
			loginActivitys.clear();
		}
	}
}

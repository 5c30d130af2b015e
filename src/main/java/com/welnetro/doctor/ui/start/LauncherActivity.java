/*
 * Runs once per cold start and never shows a layout of its own: onCreate picks exactly one next
 * screen, starts it and finishes.
 */
package com.welnetro.doctor.ui.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.me.utils.UpdateUtil;
import com.welnetro.doctor.ui.user.UserManager;

/**
 * The app's start: begins the upgrade check that the welcome pages wait for, then opens the
 * welcome pages on the first launch, the main screen for a logged-in doctor (who logs in again
 * with the saved token), and the login screen for anyone else.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the branch, so it runs on every launch whichever screen follows.
        UpdateUtil.getInstance().checkUpdate(getApplicationContext(), false, true, false);
        Class<?> next;
        // Mode 0 is Context.MODE_PRIVATE. A missing "first_launch" key counts as true, so a fresh
        // install always goes to the welcome pages; this class never writes the key.
        if (getSharedPreferences("launcher", 0).getBoolean("first_launch", true)) {
            next = WelcomeActivity.class;
        } else if (UserManager.getInstance().isLogined()) {
            UserManager.getInstance().loginByPhoneAndKey();
            next = TumourLauncher.class;
        } else {
            next = LoginActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing removes this activity from the back stack, so pressing Back on the next screen
        // does not return here.
        finish();
    }
}

package com.welnetro.doctor;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.start.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheWelcomePagesAndLaterLaunchesTheLogin() throws Exception {
        Activity welcome = AppRunner.next(AppRunner.launch());
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.vp);
        assertEquals(4, pages.getAdapter().getCount());
        View enter = welcome.findViewById(R.id.btnEnter);
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());

        // the enter button goes on once the upgrade check that the launcher started has answered
        assertTrue(AppRunner.waitFor(() -> APIService.isReqUpgrade));
        enter.performClick();
        assertTrue(AppRunner.next(welcome) instanceof LoginActivity);

        assertTrue(AppRunner.next(AppRunner.launch()) instanceof LoginActivity);
    }
}

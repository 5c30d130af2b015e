package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.start.WelcomeActivity;
import com.welnetro.doctor.ui.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import standin.LoginEndpoints;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheWelcomePagesAndLaterLaunchesTheLogin() throws Exception {
        UserManager.getInstance().logout(); // no doctor has logged in on this device
        Activity welcome = AppRunner.next(AppRunner.launch());
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.vp);
        // The enter button stays hidden on pages 0 to 2 and shows only once index 3, the last of
        // the four pages, is current.
        assertEquals(4, pages.getAdapter().getCount());
        View enter = welcome.findViewById(R.id.btnEnter);
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());

        // the enter button goes on once the upgrade check that the launcher started has answered
        assertTrue(AppRunner.waitFor(() -> APIService.isReqUpgrade));
        enter.performClick();
        assertTrue(AppRunner.next(welcome) instanceof LoginActivity);

        // A second launch, after the welcome pages were passed once, goes straight to the login
        // screen.
        assertTrue(AppRunner.next(AppRunner.launch()) instanceof LoginActivity);
    }

    @Test
    public void aNewerVersionIsOfferedOnTheMainScreenAfterLoginAndAtALaterLaunch() throws Exception {
        Store store = AppRunner.backend().getStore();
        // Version 2 is not forced; the part of its text after the ';' is what the dialog shows,
        // which is why offered looks for that text alone.
        store.publishVersion(2, "1.1", "新版本;更快的聊天", false, "doctor-1.1.apk", new byte[1000]);
        AppRunner.loginAs(AppRunner.newDoctor());
        assertTrue(AppRunner.waitFor(() -> offered("更快的聊天")));
        // An optional offer keeps the two-button row, so the doctor can also decline.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.two_button).getVisibility());

        // a forced version at a later launch, whose check answers once the main screen is open: only the
        // button that installs it
        store.publishVersion(3, "1.2", "必须更新;安全修复", true, "doctor-1.2.apk", new byte[1000]);
        // The replaced handler blocks on this latch until the test counts it down, so the upgrade
        // check cannot answer before the main screen is reached.
        CountDownLatch mainOpen = new CountDownLatch(1);
        AppRunner.backend().register("srv/mobapp/versionInfo/public/detail.spr", r -> {
            mainOpen.await();
            return LoginEndpoints.checkUpgrade(r);
        });
        assertTrue(AppRunner.next(AppRunner.launch()) instanceof TumourLauncher);
        // No forced offer yet, because the handler is still waiting on the latch.
        assertFalse(offered("安全修复"));
        mainOpen.countDown();
        assertTrue(AppRunner.waitFor(() -> offered("安全修复")));
        Dialog forced = ShadowDialog.getLatestDialog();
        // For a forced version the two-button row is hidden and only the confirm button remains,
        // so the doctor can only install.
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.two_button).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.confirm).getVisibility());
    }

    /**
     * Looks only at the latest dialog: it must have content2, be showing, and have text equal to
     * the given text, not merely containing it.
     */
    private static boolean offered(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView content = dialog == null ? null : (android.widget.TextView) dialog.findViewById(R.id.content2);
        return content != null && dialog.isShowing() && text.equals(content.getText().toString());
    }
}

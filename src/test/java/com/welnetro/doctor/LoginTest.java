/*
 * Drives the doctor app through Robolectric from a logged-out launch to its main screen, and
 * checks both the screens it reaches and what the backend's Store records. The helpers type into
 * fields, pick list rows and follow started activities, while AppRunner launches the app, moves to
 * the next started activity and idles the looper until a condition holds. loginScreen logs out
 * before launching. The token tests log a fresh doctor in through AppRunner and then give that
 * doctor a new token in the Store, so the token saved on the device no longer matches.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.login.PhoneAndVerifyCodeActivity;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Replaces the whole text of the view with this id; the id must name an EditText on that
     * activity or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the row at position in the activity's select_list, passing the adapter's own view for
     * that row; the row id passed is the position itself.
     */
    private static void pick(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.select_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the looper until the activity has started another one, and starts that. */
    private static Activity follow(final Activity a) throws Exception {
        AppRunner.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return AppRunner.next(a);
    }

    /**
     * Returns the first activity a launch starts while no one is logged in.
     */
    private static Activity loginScreen() throws Exception {
        UserManager.getInstance().logout();
        // first_launch is written false and committed synchronously, so the launch below already
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("launcher", 0).edit()
                .putBoolean("first_launch", false).commit();
        // launch gives the launcher activity, and next follows it to the screen it starts.
        return AppRunner.next(AppRunner.launch());
    }

    @Test
    public void aNewDoctorRegistersLogsOutAndLogsInWithThePassword() throws Exception {
        // The Store is read for the code really issued to the phone and for the doctor saved at
        // the end.
        Store store = AppRunner.backend().getStore();
        String phone = "13700000001";
        Activity login = loginScreen();
        login.findViewById(R.id.newUserRegistered).performClick();
        Activity registered = AppRunner.next(login);
        type(registered, R.id.edtPhone, phone);
        registered.findViewById(R.id.btnNext).performClick();

        Activity setPassword = AppRunner.next(registered);
        // the screen asks for a code as it opens
        assertTrue(AppRunner.waitFor(() -> store.issuedCode(phone) != null));
        String code = store.issuedCode(phone);
        // Types a code that surely differs from the issued one: if 000000 was issued, 111111 is
        // typed, otherwise 000000. The submit must be refused with a toast and must start nothing.
        type(setPassword, R.id.edtVerifyCode, code.equals("000000") ? "111111" : "000000");
        type(setPassword, R.id.edtPassword, "abc12345");
        type(setPassword, R.id.confirmCasswordEdit, "abc12345");
        setPassword.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRunner.waitFor(() -> "您填写的验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(setPassword).peekNextStartedActivity());
        // Only the code is retyped; the two password fields keep their values.
        type(setPassword, R.id.edtVerifyCode, code);
        setPassword.findViewById(R.id.btnSubmit).performClick();

        Activity basic = follow(setPassword);
        assertTrue(basic instanceof PhoneAndVerifyCodeActivity);
        type(basic, R.id.nameEdit, "王医生");
        basic.findViewById(R.id.hospitalText).performClick();
        Activity province = AppRunner.next(basic);
        // Province and city are each chosen as row 0 of their select_list.
        pick(province, 0);
        Activity city = AppRunner.next(province);
        pick(city, 0);
        // the city's hospitals of the server's directory (北京市: three)
        ListView hospitals = (ListView) AppRunner.next(city).findViewById(R.id.select_list);
        assertTrue(AppRunner.waitFor(() -> hospitals.getAdapter().getCount() == 3));
        // Row 1 is the second of the three hospitals; after the looper idles, its name must be
        // back in hospitalText on the basic screen.
        hospitals.performItemClick(null, 1, 1);
        AppRunner.idle();
        assertEquals("中国医学科学院肿瘤医院", ((TextView) basic.findViewById(R.id.hospitalText)).getText().toString());
        basic.findViewById(R.id.departmentText).performClick();
        // Department and grade each open a list whose row 0 is picked.
        pick(AppRunner.next(basic), 0);
        basic.findViewById(R.id.gradeText).performClick();
        pick(AppRunner.next(basic), 0);
        AppRunner.idle();
        basic.findViewById(R.id.btnNext).performClick();
        assertTrue(follow(basic) instanceof TumourLauncher);

        // After submitting, the Store holds the doctor under this phone with the typed name, the
        // chosen hospital and stateType "1".
        Store.Doctor doctor = store.doctorByPhone(phone);
        assertEquals("王医生", doctor.name);
        assertEquals("1", doctor.stateType);
        assertEquals("中国医学科学院肿瘤医院", doctor.hospital);

        UserManager.getInstance().logout();
        Activity again = loginScreen();
        assertTrue(again instanceof LoginActivity);
        type(again, R.id.edtPhone, phone);
        // A wrong password must be refused with a toast and start nothing; the registration
        // password then logs in, and the saved ID becomes this doctor's Store id.
        type(again, R.id.edtPassword, "wrong999");
        again.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppRunner.waitFor(() -> "用户不存在或者密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(again).peekNextStartedActivity());

        type(again, R.id.edtPassword, "abc12345");
        again.findViewById(R.id.btnLogin).performClick();
        assertTrue(follow(again) instanceof TumourLauncher);
        assertEquals(doctor.id, UserManager.getInstance().getSaveID());
    }

    /** Keeps the names of the events that UserManager posts. */
    public static class Events {
        final List<String> names = new ArrayList<String>();

        /**
         * greenrobot EventBus delivers String events to a method named onEvent that takes a
         * String.
         */
        public void onEvent(String name) {
            names.add(name);
        }
    }

    /**
     * With the doctor logged in, a second launch goes straight to TumourLauncher and posts
     * auto_login_success. After the token changes, the next launch posts auto_login_error, logs
     * out but keeps the saved phone, finishes the main screen and shows one login screen.
     */
    @Test
    public void aLaterStartLogsInAgainWithTheSavedTokenUntilTheTokenIsRefused() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity first = AppRunner.loginAs(doctor);
        Events events = new Events();
        // Registered before the second launch so its event is caught; unregistered at the end so
        // later tests' events are not recorded here.
        EventBus.getDefault().register(events);
        Activity again = AppRunner.next(AppRunner.launch());
        assertTrue(again instanceof TumourLauncher);
        assertTrue(AppRunner.waitFor(() -> events.names.contains("auto_login_success")));
        assertEquals(doctor.id, UserManager.getInstance().getSaveID());

        // the app was closed, and another device logged in since: the saved token is refused, the account
        // is forgotten and the login screen comes back
        new android.app.Instrumentation().callActivityOnDestroy(first);
        // Both earlier activities are destroyed, so the third launch starts with neither of them
        // alive.
        new android.app.Instrumentation().callActivityOnDestroy(again);
        AppRunner.backend().getStore().newToken(doctor);
        Activity main = AppRunner.next(AppRunner.launch());
        assertTrue(AppRunner.waitFor(() -> events.names.contains("auto_login_error")));
        assertFalse(UserManager.getInstance().isLogined());
        assertEquals(doctor.phone, UserManager.getInstance().getSavePhone());
        assertTrue(main.isFinishing());
        // one login screen: each start of it (the main screen's and a refused request's) replaces the one before
        Intent login = shadowOf(main).peekNextStartedActivity();
        // Drains every started intent from main. Each must target LoginActivity and carry
        // FLAG_ACTIVITY_CLEAR_TOP, which is checked by masking the flags with that bit.
        for (Intent start; (start = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The first of those intents, peeked before the loop drained them, starts the login
        // screen.
        Activity loginScreen = AppRunner.start(LoginActivity.class, login);
        // The phone is not typed, so this login depends on the screen holding the saved phone
        // checked above.
        type(loginScreen, R.id.edtPassword, "abc12345");
        loginScreen.findViewById(R.id.btnLogin).performClick();
        Activity newMain = follow(loginScreen);
        assertTrue(newMain instanceof TumourLauncher);
        assertTrue(loginScreen.isFinishing());
        newMain.onBackPressed(); // the main screen was the only one left: Back leaves the app
        assertTrue(newMain.isFinishing());
        EventBus.getDefault().unregister(events);
    }

    /**
     * With a stale token, opening my_info from the Me tab starts one screen; its refused request
     * makes main start LoginActivity.
     */
    @Test
    public void aTokenRefusedOnTheMainScreenLeadsBackToTheLogin() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        AppRunner.backend().getStore().newToken(doctor);
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.my_info).performClick();
        // Consumes that first started screen, so the started activity checked next is the login.
        AppRunner.next(main);
        assertTrue(AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(AppRunner.next(main) instanceof LoginActivity);
    }
}

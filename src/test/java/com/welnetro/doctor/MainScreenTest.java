package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.common.utils.AlertDialogUtils;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.me.activity.SettingActivity;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.ImService;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final int[] TABS = {R.id.tab_conversation, R.id.tab_contact, R.id.tab_toolkit, R.id.tab_me};
    /** A view of each tab's own page, in tab order. */
    private static final int[] PAGES = {R.id.main_chatting_lv, R.id.contact_list_view, R.id.toolkit_grid_view,
            R.id.settinglayout};

    @Test
    public void theMainScreenShowsFourTabsAndSwitches() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        ViewGroup content = (ViewGroup) main.findViewById(R.id.tab_content);
        assertEquals(4, content.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull("page " + i, content.getChildAt(i).findViewById(PAGES[i]));
        }
        assertShown(main, 0);
        for (int tab : new int[]{1, 2, 3, 0, 3}) {
            main.findViewById(TABS[tab]).performClick();
            AppRunner.idle();
            assertShown(main, tab);
        }
        TextView name = (TextView) content.getChildAt(3).findViewById(R.id.name);
        assertEquals(doctor.name, name.getText().toString());
    }

    @Test
    public void aPatientsMessageShowsWithItsUnreadCountUntilOpened() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        assertTrue(AppRunner.waitFor(() -> ImService.isOnline(doctor.voipAccount)));
        imSend("p900001", doctor.voipAccount, "医生您好", patientData("p900001", "张三"));

        final ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(row, R.id.nickname_tv));
        assertEquals("医生您好", text(row, R.id.last_msg_tv));
        assertEquals("1", text(row, R.id.tipcnt_tv));
        TextView unread = (TextView) main.findViewById(R.id.tab_unread_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        list.performItemClick(row, 0, 0);
        Instrumentation android = new Instrumentation();
        android.callActivityOnPause(main);
        Activity chat = AppRunner.next(main);
        assertTrue(String.valueOf(chat), chat instanceof ChattingActivity);
        assertTrue(AppRunner.waitFor(() -> IMessageSqlManager.qureyAllSessionUnreadCount() == 0));
        chat.finish();
        android.callActivityOnResume(main);
        AppRunner.idle();
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tipcnt_tv).getVisibility());
    }

    /** The toolkit tab's advert thread waits while the main screen is stopped, and ends when the screen goes. */
    @Test
    public void leavingTheMainScreenEndsTheToolkitsScrollThread() throws Exception {
        Activity main = AppRunner.loginAs(AppRunner.newDoctor());
        java.util.Set<Thread> before = scrollThreads();
        org.robolectric.android.controller.ActivityController<? extends Activity> again =
                org.robolectric.Robolectric.buildActivity(main.getClass(), main.getIntent()).setup();
        AppRunner.idle();
        java.util.Set<Thread> started = scrollThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        Thread scroll = started.iterator().next();
        again.pause().stop();
        for (int i = 0; i < 50 && scroll.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(100);
        }
        assertEquals(Thread.State.WAITING, scroll.getState());
        again.destroy();
        scroll.join(5000);
        assertFalse(scroll.isAlive());
    }

    /** The toolkit tabs' scroll threads now alive. */
    private static java.util.Set<Thread> scrollThreads() {
        java.util.Set<Thread> found = new java.util.HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof com.welnetro.doctor.ui.toolkit.ToolkitsFragment.ScrollThread) {
                found.add(t);
            }
        }
        return found;
    }

    @Test
    public void logoutEndsTheImLogin() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        assertTrue(AppRunner.waitFor(() -> ImService.isOnline(doctor.voipAccount)));
        assertEquals(doctor.voipAccount, ECDevice.getLoginAccount());

        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.settinglayout).performClick();
        Activity settings = AppRunner.next(main);
        assertTrue(String.valueOf(settings), settings instanceof SettingActivity);
        settings.findViewById(R.id.loginOut).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.right_btn).performClick();
        AppRunner.idle();

        assertNull(ECDevice.getLoginAccount());
        assertEquals(ECDevice.ECConnectState.CONNECT_FAILED, ECDevice.getConnectState());
        assertTrue(AppRunner.waitFor(() -> !ImService.isOnline(doctor.voipAccount)));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoticeOfANewPatientLightsThePointInsteadOfAConversation() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(doctor);
        assertTrue(AppRunner.waitFor(() -> ImService.isOnline(doctor.voipAccount)));
        View point = main.findViewById(R.id.new_contacts_num);
        assertEquals(View.GONE, point.getVisibility());
        imSend("p900002", doctor.voipAccount, "请求添加你为好友",
                "{\"a\":\"pa\",\"b\":\"p900002\",\"c\":\"李四\",\"f\":\"200\"}");
        assertTrue(AppRunner.waitFor(() -> point.getVisibility() == View.VISIBLE));
        ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.tab_unread_count).getVisibility());
    }

    @Test
    public void theNextDoctorOnTheDeviceSeesOnlyHisOwnConversations() throws Exception {
        Store.Doctor first = AppRunner.newDoctor();
        Activity main = AppRunner.loginAs(first);
        assertTrue(AppRunner.waitFor(() -> ImService.isOnline(first.voipAccount)));
        imSend("p900003", first.voipAccount, "第一位医生", patientData("p900003", "王五"));
        ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 1));
        // the first doctor's load ends (its dialog closes) before he logs out
        assertTrue(AppRunner.waitFor(() -> !org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("launcher", 0).getBoolean("loginSuccessfulRequestNewWork", true)));
        UserManager.getInstance().logout();
        UserManager.getInstance().restartAPP(main);

        Store.Doctor second = AppRunner.newDoctor();
        ShadowDialog.reset();
        main = AppRunner.loginAs(second);
        // his contacts and groups are loaded once after his login, as the first doctor's were
        boolean loading = false;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            loading |= shown instanceof AlertDialogUtils;
        }
        assertTrue(loading);
        assertTrue(AppRunner.waitFor(() -> ImService.isOnline(second.voipAccount)));
        assertEquals(second.voipAccount, ECDevice.getLoginAccount());
        imSend("p900003", first.voipAccount, "又一条", patientData("p900003", "王五"));
        imSend("p900004", second.voipAccount, "第二位医生", patientData("p900004", "赵六"));
        ListView list2 = (ListView) main.findViewById(R.id.main_chatting_lv);
        assertTrue(AppRunner.waitFor(() -> list2.getAdapter().getCount() == 1));
        assertEquals("赵六", text(list2.getAdapter().getView(0, null, list2), R.id.nickname_tv));
        assertEquals("1", ((TextView) main.findViewById(R.id.tab_unread_count)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static void assertShown(Activity main, int tab) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.tab_content);
        for (int i = 0; i < 4; i++) {
            assertEquals("page " + i + " with tab " + tab, i == tab,
                    content.getChildAt(i).getVisibility() == View.VISIBLE);
            assertEquals(i == tab, main.findViewById(TABS[i]).isSelected());
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The userData a patient's app puts on a message: a user type, b voip account, c name. */
    private static String patientData(String voip, String name) {
        return "{\"a\":\"pa\",\"b\":\"" + voip + "\",\"c\":\"" + name + "\"}";
    }

    /** Hands the IM stand-in a message from a patient's account. */
    private static void imSend(String from, String to, String text, String userData) throws Exception {
        String form = "from=" + enc(from) + "&to=" + enc(to) + "&text=" + enc(text) + "&userData=" + enc(userData);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.backend().getPort()
                + "/im/send").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}

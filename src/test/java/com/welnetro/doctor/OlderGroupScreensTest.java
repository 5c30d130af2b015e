/*
 * Robolectric tests that start the older group and contact screens with the extras they read and
 * check that they stay open, then drive the older create-group screen from end to end. The first
 * test adds a patient to the backend store after login, so the patients screen can only show that
 * patient by asking the server. The second test creates a group through the UI, finds it in the
 * groups table by admin id, and checks that GroupService reports a sync of that group to a
 * registered listener. start() sets the target class on the caller's intent and fails at once if
 * the screen finished itself.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.creategroup.AddDoctor;
import com.welnetro.doctor.ui.contact.creategroup.CreateNewGroup;
import com.welnetro.doctor.ui.contact.creategroup.CreateNewGroupActivity;
import com.welnetro.doctor.ui.group.DoctorsPatientsDetails;
import com.welnetro.doctor.ui.group.GroupDetailActivity;
import com.welnetro.doctor.ui.group.GroupService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.ContactEndpoints;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group screens of older versions that the build holds, started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderGroupScreensTest {

    @Test
    public void eachOlderGroupScreenOpens() throws Exception {
        Store.Doctor me = AppRunner.newDoctor();
        AppRunner.loginAs(me);
        // a patient the doctor gained after the login's sync: the patients screen gets it from the server
        Store store = AppRunner.backend().getStore();
        // The patient is added and befriended after loginAs, so nothing synced at login can
        // include it. The list below must therefore come from a fresh request.
        String patient = ContactEndpoints.addPatient(store, "张三", "13800000002").getString("patientId");
        ContactEndpoints.befriend(store, me, patient);

        Activity addDoctor = start(AddDoctor.class, new Intent().putExtra("groupid", "g1"));
        assertEquals(View.VISIBLE, addDoctor.findViewById(R.id.sendMessge).getVisibility());
        Activity create = start(CreateNewGroup.class, new Intent());
        assertEquals(View.VISIBLE, create.findViewById(R.id.creatGroupName).getVisibility());
        // This screen is only checked for opening; start() itself asserts that it did not finish.
        start(CreateNewGroupActivity.class, new Intent());

        final Activity patients = start(DoctorsPatientsDetails.class, new Intent()
                .putExtra("doctorTel", me.phone).putExtra("doctorName", "李医生").putExtra("doctorId", me.id));
        // idleFor runs the main-looper tasks that fall due within that window, which includes the
        // screen's delayed request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800)); // it asks after 800 ms
        final ListView list = (ListView) patients.findViewById(R.id.patients_details_contactlist);
        // The adapter count includes footer rows, so they are subtracted. Exactly one remaining
        // row means only the new patient is listed.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        assertEquals("张三", ((ECContacts) list.getAdapter().getItem(0)).getNickname());
    }

    @Test
    public void theOlderCreateScreenMakesTheGroupAndOpensItsDetail() throws Exception {
        Store.Doctor me = AppRunner.newDoctor();
        AppRunner.loginAs(me);
        final Activity create = start(CreateNewGroupActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.groupName)).setText("肝癌组");
        create.findViewById(R.id.lyRight).performClick();
        // The detail screen is launched only after the create call returns, so the test waits for
        // a started intent before calling AppRunner.next.
        assertTrue(AppRunner.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null));
        Activity detail = AppRunner.next(create);
        assertTrue(detail instanceof GroupDetailActivity);
        assertFalse(detail.isFinishing());

        JSONObject group = null;
        Map<String, JSONObject> groups = AppRunner.backend().getStore().table("groups");
        synchronized (groups) {
            for (JSONObject g : groups.values()) {
                // The group is identified by its adminId being this doctor's id. Its stored name
                // is then compared with the name typed into the screen.
                if (me.id.equals(g.getString("adminId"))) {
                    group = g;
                }
            }
        }
        assertNotNull(group);
        assertEquals("肝癌组", group.getString("groupName"));

        // GroupService reads the group's name back from the server and tells its listener
        final String[] synced = new String[1];
        // Only onSyncGroupInfo records anything. The other callbacks are left empty because this
        // test checks just the info sync.
        GroupService.addListener(new GroupService.Callback() {
            public void onSyncGroup() {
            }

            public void onSyncGroupInfo(String groupId) {
                synced[0] = groupId;
            }

            public void onGroupDel(String groupId) {
            }

            public void onGroupRemoveMemeber(String groupId, String voip) {
            }
        });
        final String rlGroupId = group.getString("rlGroupId");
        // syncGroupInfo takes the rlGroupId, not the store key, and the listener must receive that
        // same id back.
        GroupService.syncGroupInfo(rlGroupId);
        assertTrue(AppRunner.waitFor(() -> rlGroupId.equals(synced[0])));
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        Activity activity = AppRunner.start(type, intent);
        assertFalse(type.getSimpleName(), activity.isFinishing());
        return activity;
    }
}

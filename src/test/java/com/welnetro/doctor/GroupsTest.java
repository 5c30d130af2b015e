/*
 * Drives the doctor app's work-group screens end to end under Robolectric, against a local backend
 * and its IM service. Each test registers doctors in the backend store through doctor(), logs in
 * with AppRunner, and taps through the activities. It then checks three things: the screens'
 * adapters, the store's groups and groupPatients tables, and the IM group membership read over
 * HTTP. A tap that starts a screen must come before AppRunner.next, which returns that screen.
 * returnTo must follow a child's finish before the parent can show the child's result. Every
 * department name carries a nanoTime suffix, so a department list holds only the doctors the test
 * itself made.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.Des3;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.CreateNewGroupModifyActivity;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.activity.GroupsListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import java.time.Duration;
import java.util.Map;

import standin.ContactEndpoints;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * The owner builds a group on the create screen, picking one colleague from the department
     * list and one doctor from another department by phone search, then checks the backend group
     * and its IM members.
     */
    @Test
    public void aDoctorCreatesAGroupWithAColleagueOfTheDepartmentAndOneFoundByPhone() throws Exception {
        // The nanoTime suffix gives this test its own department, so the picker below lists
        // exactly one colleague and its row count of 1 holds.
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        Store.Doctor colleague = doctor(dept);
        // A different department keeps this doctor out of the department picker, so he can only be
        // reached through the phone search.
        Store.Doctor other = doctor("外科" + System.nanoTime());
        Activity main = AppRunner.loginAs(me);

        Activity create = openCreateGroup(main);
        ((EditText) create.findViewById(R.id.groupName)).setText("肺癌组");
        // Grid position 1 is the cell right after the doctor's own at position 0, and tapping it
        // opens the colleague picker.
        Activity picker = clickItem(create, R.id.gv, 1);
        // The picker fills its list asynchronously, so the count is polled rather than read once.
        assertTrue(AppRunner.waitFor(() -> countOf(picker, R.id.historyListView) == 1));
        // The row's stateBtn selects that colleague for the group being built.
        row(picker, R.id.historyListView, 0).findViewById(R.id.stateBtn).performClick();

        picker.findViewById(R.id.addDoctor).performClick();
        Activity byPhone = AppRunner.next(picker);
        ((EditText) byPhone.findViewById(R.id.doctorPhone)).setText(other.phone);
        byPhone.findViewById(R.id.search_button).performClick();
        // Searching by the typed phone answers with the single matching doctor.
        assertTrue(AppRunner.waitFor(() -> countOf(byPhone, R.id.historyListView) == 1));
        row(byPhone, R.id.historyListView, 0).findViewById(R.id.stateBtn).performClick();
        // Draining the main looper lets the selections made in the child screens reach the create
        // screen's grid before its cells are counted.
        AppRunner.idle();
        // the grid shows me, the two colleagues, and the add and delete cells
        assertEquals(5, countOf(create, R.id.gv));

        // groupCommBtn submits the group, and the next screen starts only once the server has
        // answered, hence the wait on peekNextStartedActivity.
        create.findViewById(R.id.groupCommBtn).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null));
        Activity list = AppRunner.next(create);
        assertTrue(list instanceof GroupsListActivity);
        // later() runs the clock past the app's delayed loads so the group list's adapter can fill
        // with the new group.
        later();
        assertTrue(AppRunner.waitFor(() -> countOf(list, R.id.add_group) == 1));

        // groupOf finds the group in the backend store by the owner's id.
        JSONObject group = groupOf(me);
        assertEquals("肺癌组", group.getString("groupName"));
        assertEquals(me.id, group.getString("adminId"));
        // Exact list equality also fixes the order of the IM members: the owner first, then the
        // doctors in the order they were picked.
        assertEquals(Arrays.asList(me.voipAccount, colleague.voipAccount, other.voipAccount), imMembers(me));
    }

    /**
     * Renames the group from its detail screen, then checks that the QR screen shows the new name,
     * the backend's group number and an image.
     */
    @Test
    public void theOwnerRenamesTheGroupAndShowsItsQrCode() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        // This second doctor only has to exist so that createGroup has a colleague to pick.
        doctor(dept);
        Activity detail = openGroup(createGroup(AppRunner.loginAs(me), "乳腺组", 1));
        // Four cells: the owner, the picked colleague, and the add and delete cells.
        assertEquals(4, countOf(detail, R.id.gv));

        detail.findViewById(R.id.groupNameLL).performClick();
        Activity name = AppRunner.next(detail);
        ((EditText) name.findViewById(R.id.updateName)).setText("乳腺外科组");
        // lyRight saves the name, and the screen finishes once the server accepts it.
        name.findViewById(R.id.lyRight).performClick();
        assertTrue(AppRunner.waitFor(() -> name.isFinishing()));
        // The detail title is checked only after the rename screen's result has been handed back,
        // and the title must carry the new name.
        returnTo(detail, name);
        assertEquals("乳腺外科组", ((TextView) detail.findViewById(R.id.groupName)).getText().toString());
        assertEquals("乳腺外科组", groupOf(me).getString("groupName"));

        // Passing the app's click block keeps the next tap on the detail screen from being
        // ignored.
        later();
        detail.findViewById(R.id.zxingLayout).performClick();
        Activity qr = AppRunner.next(detail);
        assertEquals("乳腺外科组", ((TextView) qr.findViewById(R.id.groupName)).getText().toString());
        // The group number is taken from the backend, so the QR screen must show the value the
        // server assigned.
        assertTrue(((TextView) qr.findViewById(R.id.groupNum)).getText().toString()
                .contains(groupOf(me).getString("groupNum")));
        // The QR image is drawn asynchronously, so its drawable is polled.
        assertTrue(AppRunner.waitFor(() -> ((ImageView) qr.findViewById(R.id.zxingImage)).getDrawable() != null));
    }

    /**
     * Adds a department colleague and a phone-searched doctor from the detail screen, then removes
     * the phone-searched one in delete mode.
     */
    @Test
    public void theOwnerAddsDoctorsOfTheDepartmentAndByPhoneAndRemovesOne() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        doctor(dept);
        Store.Doctor second = doctor(dept);
        Store.Doctor other = doctor("外科" + System.nanoTime());
        Activity detail = openGroup(createGroup(AppRunner.loginAs(me), "胃癌组", 1));

        // With two doctors in the group, position 2 is the add cell after the owner at 0 and the
        // member at 1.
        Activity picker = clickItem(detail, R.id.gv, 2);
        // Two rows: the colleague already in the group and the second one.
        assertTrue(AppRunner.waitFor(() -> countOf(picker, R.id.historyListView) == 2));
        View secondRow = row(picker, R.id.historyListView, 1);
        secondRow.findViewById(R.id.stateBtn).performClick();
        // Selecting in the detail screen's picker adds the doctor on the server at once; the
        // member count reaches 3 before the picker is closed.
        assertTrue(AppRunner.waitFor(() -> members(me) == 3));

        picker.findViewById(R.id.addDoctor).performClick();
        Activity byPhone = AppRunner.next(picker);
        ((EditText) byPhone.findViewById(R.id.doctorPhone)).setText(other.phone);
        byPhone.findViewById(R.id.lyRight).performClick();
        // Confirming on the phone screen ends with the picker itself finishing, which is what the
        // test waits on before handing the result back.
        assertTrue(AppRunner.waitFor(() -> picker.isFinishing()));
        returnTo(detail, picker);
        // Four doctors plus the add and delete cells.
        assertTrue(AppRunner.waitFor(() -> countOf(detail, R.id.gv) == 4 + 2));
        assertTrue(imMembers(me).contains(other.voipAccount));

        // delete mode, then the cross on the doctor added by phone
        later();
        // Position 4 + 1 is the delete cell after the four doctors and the add cell; tapping it
        // switches the grid into delete mode, and the activity clickItem returns is not used.
        clickItem(detail, R.id.gv, 4 + 1);
        // In delete mode, tapping a doctor's cell removes him; cell 3 is the fourth doctor, the
        // last one added.
        row(detail, R.id.gv, 3).findViewById(R.id.doctorRelativeLayout).performClick();
        // Three doctors remain, plus the add and delete cells.
        assertTrue(AppRunner.waitFor(() -> countOf(detail, R.id.gv) == 3 + 2));
        assertEquals(3, members(me));
        // The removal must reach the IM group too, while the other colleague added earlier stays
        // in it.
        assertTrue(!imMembers(me).contains(other.voipAccount) && imMembers(me).contains(second.voipAccount));
    }

    /**
     * The owner hands ownership to the only other member through the transfer screen, then quits
     * the group through the more dialog.
     */
    @Test
    public void theOwnerHandsTheGroupToAColleagueAndQuits() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        Store.Doctor colleague = doctor(dept);
        Activity detail = openGroup(createGroup(AppRunner.loginAs(me), "肝癌组", 1));
        // The same store object is read again after the transfer and the quit, so the later
        // assertions see the server's changes made to it.
        JSONObject group = groupOf(me);

        detail.findViewById(R.id.isPublicInfoRL).performClick();
        Activity transfer = AppRunner.next(detail);
        AdapterView<?> members = (AdapterView<?>) transfer.findViewById(R.id.listView);
        // The transfer list holds the members other than the owner: here only the colleague.
        assertEquals(1, members.getAdapter().getCount());
        members.performItemClick(null, 0, 0);
        // The dialog's right button confirms the hand-over.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(() -> transfer.isFinishing()));
        returnTo(detail, transfer);
        // The transfer row hides once the doctor is no longer the owner.
        assertTrue(AppRunner.waitFor(() -> detail.findViewById(R.id.isPublicInfoRL).getVisibility() == View.GONE));
        assertEquals(colleague.id, group.getString("adminId"));

        // lyRight opens the more dialog, and the tappable row holding del_contact is the quit
        // entry, confirmed by the next dialog's right button.
        detail.findViewById(R.id.lyRight).performClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.del_contact).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(() -> detail.isFinishing()));
        // After the quit, one doctor remains in the group's doctors array.
        assertEquals(1, group.getJSONArray("doctors").length());
        // The group is now found through the colleague, because the old owner may no longer match
        // it, and its IM group holds only the colleague.
        assertEquals(Arrays.asList(colleague.voipAccount), imMembers(colleague));
    }

    /**
     * Covers the group's patients: one brought in by a colleague and one the doctor adds, the sync
     * that records who brought each in, the group chat with a patient, and that chat's membership
     * after the patient is removed and another doctor joins.
     */
    @Test
    public void aMemberAddsAPatientToTheGroupAndChatsWithThemAndTheGroupsDoctors() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        Store.Doctor colleague = doctor(dept);
        Store.Doctor second = doctor(dept);
        Activity list = createGroup(AppRunner.loginAs(me), "肠癌组", 1);
        String groupId = groupOf(me).getString("groupId");
        Store store = AppRunner.backend().getStore();
        // one patient joined from the patient app, brought in by the colleague; the other the doctor adds
        JSONObject joined = ContactEndpoints.addPatient(store, "李军", "13811112222");
        // Records the joined patient in the group with the colleague as the doctor who brought him
        // in.
        ContactEndpoints.addGroupPatient(store, groupId, joined.getString("patientId"), colleague.id);
        // This patient is only among the doctor's own contacts and not yet in the group, which is
        // why the add screen lists exactly one row.
        String patientId = patientOf(me, "王芳");
        Activity detail = openGroup(list);
        TextView count = (TextView) detail.findViewById(R.id.groupNumText);
        // The count text shows the group's single patient at this point.
        assertTrue(AppRunner.waitFor(() -> count.getText().toString().contains("1")));

        detail.findViewById(R.id.groupNumLayout).performClick();
        Activity patients = AppRunner.next(detail);
        assertTrue(AppRunner.waitFor(() -> countOf(patients, R.id.patientListView) == 1));
        patients.findViewById(R.id.lyRight).performClick();
        Activity add = AppRunner.next(patients);
        assertTrue(AppRunner.waitFor(() -> countOf(add, R.id.listView) == 1));
        TextView addButton = (TextView) row(add, R.id.listView, 0).findViewById(R.id.add_btn);
        addButton.performClick();
        String added = add.getString(R.string.group_patient_added);
        // The button's label turns to the added string only after the server accepts the patient.
        assertTrue(AppRunner.waitFor(() -> added.equals(addButton.getText().toString())));
        // Back is sent as a key-up event, which the add screen handles so that it finishes with
        // its result.
        add.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnTo(patients, add);
        assertTrue(AppRunner.waitFor(() -> countOf(patients, R.id.patientListView) == 2));
        // groupPatients rows are keyed groupId/patientId, and fromDoctorId records the doctor who
        // added the patient.
        assertEquals(me.id, store.table("groupPatients").get(groupId + "/" + patientId).getString("fromDoctorId"));
        patients.onBackPressed();
        returnTo(detail, patients);
        assertTrue(count.getText().toString().contains("2"));

        // once the main screen, opened again, has synced the contact tab's group patients, each still shows
        // the doctor who brought them in
        AppRunner.start(TumourLauncher.class, new Intent());
        later();
        long seq = store.table("groupPatients").get(groupId + "/" + patientId).getLong("seq");
        assertTrue(AppRunner.waitFor(() -> new JSONObject(TableIncrementLoadInfoSqlManager
                .query("groupPatientRelationONEONE")).optLong("seq") == seq));
        detail.findViewById(R.id.groupNumLayout).performClick();
        Activity again = AppRunner.next(detail);
        assertTrue(AppRunner.waitFor(() -> countOf(again, R.id.patientListView) == 2));
        // Maps each row's name to its form_group text, the name of the doctor who brought that
        // patient in.
        Map<String, String> from = new HashMap<String, String>();
        for (int i = 0; i < 2; i++) {
            View row = row(again, R.id.patientListView, i);
            from.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.form_group)).getText().toString());
        }
        assertEquals(colleague.name, from.get("李军"));
        assertEquals(me.name, from.get("王芳"));

        // 发消息 on the patient's details opens the group's chat with the patient
        Activity details = groupPatientDetails(groupId, patientId, "王芳");
        details.findViewById(R.id.sendMsg).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
        Activity chatScreen = AppRunner.next(details);
        // The recipients extra is the IM group id of this patient's group chat.
        String chat = chatScreen.getIntent().getStringExtra("recipients");
        // The patient's IM account is "p" followed by the patient id, the same form patientOf
        // gives voipAccount.
        assertEquals(Arrays.asList(me.voipAccount, colleague.voipAccount, "p" + patientId), imMembers(chat));

        // the patient removed from the group (更多 → 删除患者) leaves that chat
        details.findViewById(R.id.lyRight).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The second dialog's right button confirms removing the patient from the group.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(details::isFinishing));
        // a doctor who joins the group is in that chat too, and the removed patient stays out
        Activity picker = clickItem(detail, R.id.gv, 2);
        assertTrue(AppRunner.waitFor(() -> countOf(picker, R.id.historyListView) == 2));
        row(picker, R.id.historyListView, 1).findViewById(R.id.stateBtn).performClick();
        // Waits until the joining doctor appears in the chat's IM group before sending into it.
        assertTrue(AppRunner.waitFor(() -> imMembers(chat).contains(second.voipAccount)));
        ((EditText) chatScreen.findViewById(R.id.chatting_content_et)).setText("下周复查");
        chatScreen.findViewById(R.id.chatting_send_btn).performClick();
        // received polls the doctor's IM inbox until a message with the text arrives.
        received(second, "下周复查");
        // A poll since 0 returns the removed patient's whole inbox, so the text must not appear in
        // it at all.
        assertFalse(get("/im/poll?account=p" + patientId + "&since=0").contains("下周复查"));
    }

    /**
     * Three patients ask to join through the colleague's QR code while the doctor is logged in;
     * the badge, the new-patients list, both doctors' acceptances, the group's notices and the
     * group chat are checked.
     */
    @Test
    public void patientsAskToJoinTheGroupWhileTheDoctorIsInTheAppAndHeAndHisColleagueAcceptOneEach()
            throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        Store.Doctor colleague = doctor(dept);
        // The group is made on the backend with both doctors, with no screens involved.
        String groupId = AppRunner.group("乳腺组", me, colleague);
        Store store = AppRunner.backend().getStore();
        String firstId = ContactEndpoints.addPatient(store, "赵敏", "13822223333").getString("patientId");
        String secondId = ContactEndpoints.addPatient(store, "钱多", "13822224444").getString("patientId");
        String thirdId = ContactEndpoints.addPatient(store, "孙丽", "13822225555").getString("patientId");
        Activity main = AppRunner.loginAs(me);
        // all three scanned the colleague's group QR code in the patient app
        for (String patientId : Arrays.asList(firstId, secondId, thirdId)) {
            // Each request names the colleague as the doctor whose code was scanned, with an empty
            // message.
            ContactEndpoints.askToJoinGroup(store, groupId, patientId, colleague.id, "");
        }
        TextView count = (TextView) main.findViewById(R.id.new_contacts_num);
        // The badge must both read 3 and be visible, one count for each pending request.
        assertTrue(AppRunner.waitFor(() -> "3".equals(count.getText().toString())
                && count.getVisibility() == View.VISIBLE));
        // the colleague accepts one in his app: the badge counts those still asking
        acceptToGroup(colleague, groupId, thirdId);
        // An acceptance made outside this app must still bring the badge down.
        assertTrue(AppRunner.waitFor(() -> "2".equals(count.getText().toString())
                && count.getVisibility() == View.VISIBLE));

        main.findViewById(R.id.new_contacts).performClick();
        Activity newPatients = AppRunner.next(main);
        // All three requests are listed, including the one the colleague already accepted.
        assertTrue(AppRunner.waitFor(() -> countOf(newPatients, R.id.receivePatients) == 3));
        // The first patient's row is found by name, since the test does not rely on the order of
        // the rows.
        int at = -1;
        for (int i = 0; i < 3; i++) {
            View row = row(newPatients, R.id.receivePatients, i);
            assertEquals("申请加入乳腺组", ((TextView) row.findViewById(R.id.remark)).getText().toString());
            at = "赵敏".equals(((TextView) row.findViewById(R.id.patient_name)).getText().toString()) ? i : at;
        }
        row(newPatients, R.id.receivePatients, at).findViewById(R.id.acceptBtn).performClick();
        // Accepting sets the accepted row's relationStatus to "0", while the untouched second
        // request keeps "2".
        assertTrue(AppRunner.waitFor(() -> "0".equals(store.table("groupPatients").get(groupId + "/" + firstId)
                .getString("relationStatus"))));
        assertEquals("2", store.table("groupPatients").get(groupId + "/" + secondId).getString("relationStatus"));
        // the acceptance's notice brings him to the contact tab's group while 新的患者 is still open
        assertTrue(AppRunner.waitFor(() -> GroupContactSqlManager.getGroupOfContacts(groupId).stream()
                .anyMatch(c -> "赵敏".equals(c.getNickname()))));
        assertTrue(AppRunner.waitFor(() -> "1".equals(count.getText().toString())));
        // the group's notices are lines of the work group's conversation, not patients of the doctor's own
        assertTrue(AppRunner.waitFor(() -> conversations(main).contains("乳腺组工作组: 赵敏已加入工作组")));
        // No contact outside a group appears for the doctor, because the accepted patient belongs
        // to the group only.
        assertEquals(Arrays.asList(), plainRows(me));

        // the group's chat with him reaches him and the group's other doctor
        Activity details = groupPatientDetails(groupId, firstId, "赵敏");
        details.findViewById(R.id.sendMsg).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
        Activity chatScreen = AppRunner.next(details);
        ((EditText) chatScreen.findViewById(R.id.chatting_content_et)).setText("欢迎入组");
        chatScreen.findViewById(R.id.chatting_send_btn).performClick();
        received(colleague, "欢迎入组");
        assertTrue(AppRunner.waitFor(() -> get("/im/poll?account=p" + firstId + "&since=0").contains("欢迎入组")));
        // Logging in again and running past the delays must still leave the doctor with no
        // patients outside a group.
        AppRunner.loginAs(me);
        later();
        assertEquals(Arrays.asList(), plainRows(me));
    }

    /**
     * Sends a group chat line to the colleague, then forwards an article into the group chat
     * through the transmit screen.
     */
    @Test
    public void theGroupChatsAndAnArticleIsForwardedIntoIt() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor me = doctor(dept);
        Store.Doctor colleague = doctor(dept);
        Activity detail = openGroup(createGroup(AppRunner.loginAs(me), "胰腺组", 1));

        detail.findViewById(R.id.groupCommBtn).performClick();
        Activity chat = AppRunner.next(detail);
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("明天讨论3床");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        JSONObject said = received(colleague, "明天讨论3床");
        // The received message's from field is the sender's IM account.
        assertEquals(me.voipAccount, said.getString("from"));

        // the share button of an article opens the forward screen with the article's fields
        Intent share = new Intent(RuntimeEnvironment.getApplication(), TransmitActivity.class)
                .putExtra("articleId", "a1").putExtra("title", "术后饮食").putExtra("typeNum", "1")
                .putExtra("articlePath", "http://127.0.0.1/a1.html").putExtra("flg", "1");
        // The transmit screen is started directly with the fields an article's share button would
        // pass.
        Activity transmit = AppRunner.start(TransmitActivity.class, share);
        // The only conversation is the group's chat.
        assertTrue(AppRunner.waitFor(() -> countOf(transmit, R.id.main_chatting_lv) == 1));
        clickItem(transmit, R.id.main_chatting_lv, 0);
        // tv3 in the dialog confirms sending the article to the chosen conversation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        JSONObject article = received(colleague, "术后饮食");
        // form number 50, which the chat rows draw as an article card, in a work group too
        assertEquals("50", new JSONObject(article.getString("userData")).getString("f"));
        assertTrue(AppRunner.waitFor(() -> transmit.isFinishing()));
    }

    /**
     * Checks the owner-only actions: an unverified colleague can be added neither from the list
     * nor by phone, and a plain member gets neither the UI controls nor the server calls.
     */
    @Test
    public void onlyTheOwnerChangesTheGroupAndOnlyVerifiedDoctorsJoin() throws Exception {
        String dept = "科室" + System.nanoTime();
        Store.Doctor owner = doctor(dept);
        Store.Doctor member = doctor(dept);
        Store.Doctor unverified = doctor(dept);
        // The store is locked while start is changed to 0, instead of the 1 that doctor() sets;
        // the test expects this doctor to be treated as unverified.
        synchronized (AppRunner.backend().getStore()) {
            unverified.start = 0;
        }
        Activity detail = openGroup(createGroup(AppRunner.loginAs(owner), "食管组", 1));
        JSONObject group = groupOf(owner);

        // the owner sees the colleague not yet verified, but can add him neither from the list nor by phone
        Activity picker = clickItem(detail, R.id.gv, 2);
        assertTrue(AppRunner.waitFor(() -> countOf(picker, R.id.historyListView) == 2));
        // The unverified colleague's row is listed, but its select button is disabled.
        assertTrue(!row(picker, R.id.historyListView, 1).findViewById(R.id.stateBtn).isEnabled());
        picker.findViewById(R.id.addDoctor).performClick();
        Activity byPhone = AppRunner.next(picker);
        ((EditText) byPhone.findViewById(R.id.doctorPhone)).setText(unverified.phone);
        byPhone.findViewById(R.id.lyRight).performClick();
        // The phone path answers with a toast carrying the server's code, and the group stays at
        // two doctors.
        assertTrue(AppRunner.waitFor(() -> "该医生未通过审核(2004)".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, members(owner));

        // a member sees no add or delete cells, may not rename, and the server refuses him too
        Activity main = AppRunner.loginAs(member);
        // The first child of tab_content is the tab holding arrange_working, which opens the group
        // list.
        View tab = ((android.view.ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(0);
        tab.findViewById(R.id.arrange_working).performClick();
        Activity list = AppRunner.next(main);
        later();
        assertTrue(AppRunner.waitFor(() -> countOf(list, R.id.add_group) == 1));
        Activity asMember = openGroup(list);
        // A member's grid shows only the two doctors, without the add and delete cells.
        assertEquals(2, countOf(asMember, R.id.gv));
        assertEquals(View.GONE, asMember.findViewById(R.id.isPublicInfoRL).getVisibility());
        asMember.findViewById(R.id.groupNameLL).performClick();
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
        // The array holds the two failure codes written from the callbacks; anonymous classes can
        // only write through an effectively final reference.
        final String[] code = new String[2];
        // Calling the API directly bypasses the screen's permission check, so this tests the
        // server's refusal on its own.
        APIService.getInstance().groupInfoModify(asMember, group.getString("groupId"), "改名", null, null, null,
                new HttpHandler() {
                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        code[0] = errorCode;
                    }
                });
        APIService.getInstance().groupMemberDeleteDoctor(asMember, group.getString("groupId"), owner.id,
                new HttpHandler() {
                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        code[1] = errorCode;
                    }
                });
        // Both calls must fail with the same code, and neither the name nor the membership
        // changes.
        assertTrue(AppRunner.waitFor(() -> "2003".equals(code[0]) && "2003".equals(code[1])));
        assertEquals("食管组", group.getString("groupName"));
        assertEquals(2, members(owner));
    }

    /**
     * The group name field drops emoji as they are typed, and a blank name is refused with a
     * toast.
     */
    @Test
    public void theGroupNameTakesNoEmojiAndMayNotBeBlank() throws Exception {
        Activity create = openCreateGroup(AppRunner.loginAs(doctor("科室" + System.nanoTime())));
        EditText name = (EditText) create.findViewById(R.id.groupName);
        // Appending the emoji's surrogate pair leaves the field empty, so the input filter drops
        // it.
        name.getText().append("\uD83D\uDE00");
        assertEquals("", name.getText().toString());
        // Mixed input keeps the ordinary character and drops only the emoji.
        name.getText().append("肺\uD83D\uDE00");
        assertEquals("肺", name.getText().toString());

        // A name of spaces alone counts as blank, so no next screen starts.
        name.setText("   ");
        create.findViewById(R.id.groupCommBtn).performClick();
        AppRunner.idle();
        assertEquals("工作组名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(create).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Creates a group through the "+" popup with the first colleagues of the department list; the group list. */
    private static Activity createGroup(Activity main, String name, int colleagues) throws Exception {
        Activity create = openCreateGroup(main);
        ((EditText) create.findViewById(R.id.groupName)).setText(name);
        Activity picker = clickItem(create, R.id.gv, 1);
        // At least as many rows as colleagues are needed; the first rows in the list's order are
        // picked.
        assertTrue(AppRunner.waitFor(() -> countOf(picker, R.id.historyListView) >= colleagues));
        for (int i = 0; i < colleagues; i++) {
            row(picker, R.id.historyListView, i).findViewById(R.id.stateBtn).performClick();
        }
        // Idling before submitting lets the picker's selections reach the create screen's grid.
        AppRunner.idle();
        create.findViewById(R.id.groupCommBtn).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null));
        Activity list = AppRunner.next(create);
        later();
        assertTrue(AppRunner.waitFor(() -> countOf(list, R.id.add_group) == 1));
        return list;
    }

    /** The details of the group's patient, as the group's patient list opens them. */
    /** The colleague accepts the patient's request to join the group, by the app's call from his app. */
    private static void acceptToGroup(Store.Doctor colleague, String groupId, String patientId) throws Exception {
        // The token is set under the store lock so that the server accepts the call as coming from
        // the colleague.
        synchronized (AppRunner.backend().getStore()) {
            colleague.token = "t" + colleague.id;
        }
        // The allow request's body names the patient, the acting doctor, the group and opType "0".
        JSONObject body = new JSONObject().put("patientId", patientId).put("opDoctorId", colleague.id)
                .put("opType", "0").put("groupId", groupId);
        URL url = new URL("http://127.0.0.1:" + AppRunner.backend().getPort()
                + "/zlyy/srv/mobapp/group/patient/relation/request/allow.spr?1=1");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        // The request is JSON holding the token and the body, encoded with Des3 and sent as UTF-8.
        c.getOutputStream().write(Des3.encode(new JSONObject().put("token", colleague.token).put("body", body)
                .toString()).getBytes("UTF-8"));
        // The Des3-decoded answer must carry result "000", or the acceptance did not go through.
        assertEquals("000", new JSONObject(Des3.decode(new String(c.getInputStream().readAllBytes(), "UTF-8")))
                .getString("result"));
    }

    /** The conversation tab's rows, as "name: last line". */
    private static List<String> conversations(Activity main) {
        // Each row is built through the adapter with no view to reuse and is read as nickname and
        // last message text.
        ListView list = (ListView) main.findViewById(R.id.main_chatting_lv);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.nickname_tv)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.last_msg_tv)).getText());
        }
        return rows;
    }

    /** The names of the contact tab's rows outside any group: the doctor's own patients. */
    private static List<String> plainRows(Store.Doctor doctor) {
        List<String> names = new ArrayList<String>();
        // Keeps only the contacts whose groupId is null or empty.
        for (ECContacts c : ContactsPatientsSqlManager.getContacts(doctor.id)) {
            if (c.getGroupId() == null || c.getGroupId().isEmpty()) {
                names.add(c.getNickname());
            }
        }
        return names;
    }

    /**
     * Starts the patient details screen with a contact whose IM account is "p" plus the patient
     * id, passed as HPATIENTS together with the groupId, then runs past the screen's delays.
     */
    private static Activity groupPatientDetails(String groupId, String patientId, String name) throws Exception {
        ECContacts contact = new ECContacts("p" + patientId);
        contact.setPatientsId(patientId);
        contact.setNickname(name);
        Activity details = AppRunner.start(PatientsDetailsActivity.class,
                new Intent().putExtra("HPATIENTS", contact).putExtra("groupId", groupId));
        later();
        return details;
    }

    /** Taps the only group of the list; the detail screen once the server has answered. */
    private static Activity openGroup(Activity list) throws Exception {
        AdapterView<?> groups = (AdapterView<?>) list.findViewById(R.id.add_group);
        // Taps position 0, the only group in the list, and waits until the detail grid has cells.
        groups.performItemClick(null, 0, 0);
        Activity detail = AppRunner.next(list);
        assertTrue(AppRunner.waitFor(() -> countOf(detail, R.id.gv) > 0));
        later();
        return detail;
    }

    /**
     * Registers a new doctor and, under the store lock, sets his department and start to 1, the
     * value the unverified-doctor test replaces with 0.
     */
    private static Store.Doctor doctor(String department) throws Exception {
        Store.Doctor d = AppRunner.newDoctor();
        synchronized (AppRunner.backend().getStore()) {
            d.department = department;
            d.start = 1;
        }
        return d;
    }

    /** The "+" of the conversations tab, then its "create group" row. */
    private static Activity openCreateGroup(Activity main) throws Exception {
        // The first child of tab_content is the conversations tab; its lyRight shows the popup,
        // whose pop_add_group row opens the create screen.
        View tab = ((android.view.ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(0);
        tab.findViewById(R.id.lyRight).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_add_group).performClick();
        Activity create = AppRunner.next(main);
        assertTrue(create instanceof CreateNewGroupModifyActivity);
        return create;
    }

    /**
     * Passes the adapter-built row as the clicked view and uses the position as the id, then idles
     * and returns the screen that the click started.
     */
    private static Activity clickItem(Activity activity, int listId, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        list.performItemClick(row(activity, listId, position), position, position);
        AppRunner.idle();
        return AppRunner.next(activity);
    }

    /** The row the list shows at the position (as its adapter makes it). */
    private static View row(Activity activity, int listId, int position) {
        // The adapter is asked for the view with no view to reuse, so the row does not depend on
        // what is laid out on screen.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static int countOf(Activity activity, int listId) {
        // An AdapterView whose adapter is not yet set counts as 0 rows, so waits can poll it
        // before the screen loads.
        ListAdapter adapter = (ListAdapter) ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Lets the clock run on past the app's delays (the 800 ms click block, delayed loads). */
    private static void later() {
        // Runs the main looper's clock forward one second, enough for the click block and the
        // delayed loads.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Gives the parent what the finished child set, as Android does. */
    private static void returnTo(Activity parent, Activity child) throws Exception {
        // The child's intent, result code and result intent are handed to the parent, the way a
        // finished child's result reaches it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppRunner.idle();
    }

    /** A patient of the patient app, in the backend and among the doctor's contacts (as the contacts tab keeps them). */
    private static String patientOf(Store.Doctor doctor, String name) throws Exception {
        // Stores the patient with voipAccount "p" plus its id, then inserts a matching local
        // contact with deleteflag "0" for the doctor.
        String id = AppRunner.backend().getStore().nextId();
        JSONObject p = new JSONObject();
        p.put("patientId", id);
        p.put("name", name);
        p.put("voipAccount", "p" + id);
        AppRunner.backend().getStore().table("patients").put(id, p);
        ECContacts c = new ECContacts("p" + id);
        c.setPatientsId(id);
        c.setNickname(name);
        c.setDoctorId(doctor.id);
        c.setDeleteflag("0");
        ContactsPatientsSqlManager.insertContacts(Arrays.asList(c));
        return id;
    }

    /** The one group the doctor is (or was) in. */
    private static JSONObject groupOf(Store.Doctor doctor) throws Exception {
        // The search holds the table's lock and matches the doctor's quoted id anywhere in the
        // group's JSON, returning the first match; the quotes keep an id from matching inside a
        // longer one.
        Map<String, JSONObject> groups = AppRunner.backend().getStore().table("groups");
        synchronized (groups) {
            for (JSONObject g : groups.values()) {
                if (g.toString().contains("\"" + doctor.id + "\"")) {
                    return g;
                }
            }
        }
        // A doctor with no group fails the test at once.
        throw new AssertionError("no group of " + doctor.id);
    }

    private static int members(Store.Doctor doctor) throws Exception {
        // Counts the entries of the group's doctors array.
        return groupOf(doctor).getJSONArray("doctors").length();
    }

    /** The members of the group's IM group, as the IM cloud has them. */
    private static List<String> imMembers(Store.Doctor doctor) throws Exception {
        // The IM group is found through the group's rlGroupId.
        return imMembers(groupOf(doctor).getString("rlGroupId"));
    }

    /** The members of the IM group, as the IM cloud has them. */
    private static List<String> imMembers(String rlGroupId) throws Exception {
        // Reads the members array from the IM service's group query.
        JSONObject answer = new JSONObject(get("/im/group?groupId=" + rlGroupId));
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < answer.getJSONArray("members").length(); i++) {
            list.add(answer.getJSONArray("members").getString(i));
        }
        return list;
    }

    /** The message with the text that the doctor's IM account got. */
    private static JSONObject received(Store.Doctor doctor, String text) throws Exception {
        // Tries up to 100 times, 50 ms apart, idling the looper each time so that the app's
        // pending sends run; the since=0 poll rereads the whole inbox on every try.
        for (int i = 0; i < 100; i++) {
            AppRunner.idle();
            JSONArray got = new JSONObject(get("/im/poll?account=" + doctor.voipAccount + "&since=0"))
                    .getJSONArray("messages");
            for (int j = 0; j < got.length(); j++) {
                if (got.getJSONObject(j).optString("text").contains(text)) {
                    return got.getJSONObject(j);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(doctor.voipAccount + " got no message with " + text);
    }

    /**
     * Fetches the path from the local backend and reads the whole body as UTF-8.
     */
    private static String get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppRunner.backend().getPort() + path);
        InputStream in = url.openStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }
}

/*
 * Robolectric tests that drive the doctor app's contact screens against the backend that AppRunner
 * runs in the same JVM: the letter-sorted contact list and its side bar, patient requests, patient
 * details with remark and removal, adding by phone, and patient tags. Each test seeds the backend
 * store through ContactEndpoints, logs in with AppRunner.loginAs, clicks through real views and
 * polls with AppRunner.waitFor until the screen or the store shows the change. Screens that return
 * a result are paired by hand: the started Intent is peeked before AppRunner.next opens the
 * screen, and receiveResult later hands the result back. Store records are found in named tables
 * by keys of the form "id/id".
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.ui.contact.addbuddy.AddbuddyActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.NewPatientsActivity;
import com.welnetro.doctor.ui.contact.patients.PatientBasicInfoActivity;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.contact.patients.RemarkActivity;
import com.welnetro.doctor.ui.contact.tag.activity.TagDetailsActivity;
import com.welnetro.doctor.ui.contact.tag.activity.TagPersonalChooseActivity;
import com.welnetro.doctor.ui.contact.view.FlowLayout;
import com.welnetro.doctor.ui.contact.wight.SideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ContactEndpoints;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Counter behind nextPhone. It is static, so it keeps counting across all tests of the class
     * in one JVM, and each number it yields differs from every earlier one.
     */
    private static int phones;

    @Test
    public void theContactTabListsThePatientsByLetterAndTheSideBarJumps() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        // more than one page (20) of patients, one surname a letter; a Latin name sorts by its letter, others last
        String[] names = {"安明", "白明", "陈明", "丁明", "方明", "高明", "何明", "江明", "孔明", "李明", "马明", "宁明",
                "欧明", "潘明", "秦明", "任明", "孙明", "唐明", "王明", "谢明", "杨明", "张明", "赵明", "周明", "吴明",
                "7号床", "eva"};
        // Each name becomes an accepted patient of the doctor on the backend before login, so the
        // first sync after login must bring all 27.
        for (String name : names) {
            patientOf(doctor, name);
        }
        Activity main = AppRunner.loginAs(doctor);
        final ListView list = contactTab(main);
        // names() counts only ECContacts items, so the wait ends only once all 27 patients are in
        // the adapter, which is more than the first page of 20.
        assertTrue(AppRunner.waitFor(() -> names(list).size() == names.length));
        List<String> shown = names(list);
        // Expected order, traced: A 安, B 白, C 陈, D 丁 take 0 to 3, so the Latin eva lands at 4
        // under E. F to T take 5 to 18. The W names 王 and 吴 sit at 19 and 20, on either side of
        // the page size of 20. 周, last of the Z names, is 25, and 7号床, with no letter, comes last
        // at 26.
        assertEquals("安明", shown.get(0));
        assertEquals("eva", shown.get(4));
        assertEquals("王明", shown.get(19));
        assertEquals("吴明", shown.get(20));
        assertEquals("周明", shown.get(25));
        assertEquals("7号床", shown.get(26));

        // Lays the window out at 480 by 800 so the SideBar has a real height for the touch
        // position below; without it getHeight() gives 0 and so does y.
        layout(main);
        SideBar sideBar = (SideBar) main.findViewById(R.id.sidrbar);
        // Aims at the middle of K's band. The bar is split into 27 equal bands and K is index 10
        // from A, so y = height × 10.5 / 27. On a bar 270 pixels tall that is 105.
        float y = sideBar.getHeight() * ('K' - 'A' + 0.5f) / 27;
        // A lone ACTION_DOWN at x = 5 is enough to pick the letter. The event goes straight to the
        // SideBar, not through the window.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        AppRunner.idle();
        // A second layout after the posted work has run lets the ListView settle on the row it
        // jumped to, so getFirstVisiblePosition() reports that row.
        layout(main);
        assertEquals(9, list.getFirstVisiblePosition()); // 孔明
        assertEquals("K", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
    }

    @Test
    public void aPatientsRequestShowsInNewPatientsAndIsAccepted() throws Exception {
        // The request flow runs for a doctor marked through verified. The patient is only
        // registered here and is not yet linked to the doctor.
        Store.Doctor doctor = verified(AppRunner.newDoctor());
        Store store = AppRunner.backend().getStore();
        JSONObject patient = ContactEndpoints.addPatient(store, "刘洋", nextPhone());
        Activity main = AppRunner.loginAs(doctor);
        // The request is made after login, so the running app must learn of it from the server
        // rather than from its first sync.
        ContactEndpoints.askToAdd(store, doctor, patient.getString("patientId"), "我是刘洋");
        // the server's notice brings the request and its count to the conversation tab
        TextView count = (TextView) main.findViewById(R.id.new_contacts_num);
        assertTrue(AppRunner.waitFor(() -> "1".equals(count.getText().toString())
                && count.getVisibility() == View.VISIBLE));
        // Opens the list of requests from the new-contacts entry. AppRunner.next returns the
        // screen that this click started.
        main.findViewById(R.id.new_contacts).performClick();
        Activity newPatients = AppRunner.next(main);
        assertTrue(newPatients instanceof NewPatientsActivity);
        final ListView requests = (ListView) newPatients.findViewById(R.id.receivePatients);
        // Waits for the request list to load. Row 0 is then built fresh with getView to read the
        // patient's name and the message sent with the request.
        assertTrue(AppRunner.waitFor(() -> requests.getAdapter().getCount() == 1));
        View row = requests.getAdapter().getView(0, null, requests);
        assertEquals("刘洋", ((TextView) row.findViewById(R.id.patient_name)).getText().toString());
        assertEquals("我是刘洋", ((TextView) row.findViewById(R.id.remark)).getText().toString());

        row.findViewById(R.id.acceptBtn).performClick();
        // Accepting must reach the backend: the contacts record for this doctor and patient turns
        // to relationStatus "0", the value the by-phone test also expects after adding.
        assertTrue(AppRunner.waitFor(() -> "0".equals(relation(doctor, patient).optString("relationStatus"))));
        // The row is rebuilt on every poll, so the check sees the accept button's new label rather
        // than a stale view.
        assertTrue(AppRunner.waitFor(() -> newPatients.getString(R.string.group_patient_added).equals(
                ((Button) requests.getAdapter().getView(0, null, requests).findViewById(R.id.acceptBtn)).getText().toString())));
        // the server's notice makes the contact tab sync
        ListView list = contactTab(main);
        assertTrue(AppRunner.waitFor(() -> names(list).contains("刘洋")));
    }

    @Test
    public void patientDetailsBasicInfoRemarkAndRemoval() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        // The seeded record keeps the phone number nextPhone gave, which the details screen must
        // show.
        JSONObject patient = patientOf(doctor, "钱进");
        Activity main = AppRunner.loginAs(doctor);
        ListView list = contactTab(main);
        assertTrue(AppRunner.waitFor(() -> names(list).contains("钱进")));
        // Position 0 is this patient, the doctor's only contact.
        list.performItemClick(null, 0, 0);
        final Activity details = AppRunner.next(main);
        assertTrue(details instanceof PatientsDetailsActivity);
        // The city arrives only with the details reply, so waiting on it means the name and phone
        // read next come from loaded data.
        assertTrue(AppRunner.waitFor(() -> "北京北京".equals(text(details, R.id.city))));
        assertEquals("钱进", text(details, R.id.patientsName));
        assertEquals(patient.getString("phone"), text(details, R.id.patientPhone));

        details.findViewById(R.id.patientDetails).performClick();
        Activity info = AppRunner.next(details);
        assertTrue(info instanceof PatientBasicInfoActivity);
        assertEquals("钱进", text(info, R.id.name));
        assertEquals("肺癌", text(info, R.id.cancer));
        assertEquals("患者", text(info, R.id.identification)); // not a family member

        // Lets main-looper time pass after the earlier click on this screen, so the next tap is
        // not ignored as a quick repeat.
        pastDoubleTapGuard();
        details.findViewById(R.id.remarkLayout).performClick();
        // Peeked before AppRunner.next starts the remark screen, so the same Intent can later go
        // to receiveResult as the request being answered.
        Intent started = shadowOf(details).peekNextStartedActivity();
        Activity remark = AppRunner.next(details);
        assertTrue(remark instanceof RemarkActivity);
        // an empty remark and one of more than 20 characters stay on the screen, unsent
        ((EditText) remark.findViewById(R.id.remark)).setText(" ");
        remark.findViewById(R.id.lyRight).performClick();
        // A single space already counts as empty, so blank input is rejected like no input.
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark)).setText("一二三四五六七八九十一二三四五六七八九十一");
        remark.findViewById(R.id.lyRight).performClick();
        // The text is 21 characters: 一 to 十 twice, plus one more. That is one past the limit of
        // 20.
        assertEquals("备注不能超过20个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        // Neither rejected try reached the backend: ownRemark in the contacts record is still
        // empty.
        assertEquals("", relation(doctor, patient).optString("ownRemark"));
        ((EditText) remark.findViewById(R.id.remark)).setText("二床");
        remark.findViewById(R.id.lyRight).performClick();
        // With a valid remark the screen closes, and the backend record then holds it.
        assertTrue(AppRunner.waitFor(remark::isFinishing));
        assertEquals("二床", relation(doctor, patient).optString("ownRemark"));
        // Under Robolectric the remark screen's result is not delivered by itself. Handing back
        // its result code and data is what makes the details screen show the new remark.
        shadowOf(details).receiveResult(started, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("二床", text(details, R.id.remark));

        // removal: the menu, then the confirmation
        details.findViewById(R.id.lyRight).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the menu dialog's content picks removal, which opens a
        // second dialog. The latest dialog is now that confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(details::isFinishing));
        // Removal sets the relation to status "1" instead of deleting the record, so relation()
        // still finds it.
        assertEquals("1", relation(doctor, patient).optString("relationStatus"));
        // The contact list drops the patient after it syncs again. list is the same view fetched
        // before the details screen opened.
        assertTrue(AppRunner.waitFor(() -> !names(list).contains("钱进")));
    }

    @Test
    public void aPatientIsAddedByPhoneFromThePopup() throws Exception {
        Store.Doctor doctor = verified(AppRunner.newDoctor());
        // A registered patient not yet linked to the doctor, so adding by phone has someone to
        // find.
        JSONObject patient = ContactEndpoints.addPatient(AppRunner.backend().getStore(), "孙丽", nextPhone());
        Activity main = AppRunner.loginAs(doctor);
        ListView list = contactTab(main);
        // title() climbs from the list to its tab's title bar. The bar's right button opens a
        // popup window, whose add entry starts the add screen.
        title(list).findViewById(R.id.lyRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_add_frient).performClick();
        Activity add = AppRunner.next(main);
        assertTrue(add instanceof AddbuddyActivity);

        // nobody has this phone: the screen stays for another try
        ((EditText) add.findViewById(R.id.phoneEdit)).setText("13700000000");
        // No seeded patient can own 13700000000, because every nextPhone number starts with 158.
        add.findViewById(R.id.sendBtn).performClick();
        // Waiting for the send button to be enabled waits out the reply to the failed lookup.
        // After that, the toast can be read.
        assertTrue(AppRunner.waitFor(() -> add.findViewById(R.id.sendBtn).isEnabled()));
        assertEquals("您添加的用户不存在2000", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        pastDoubleTapGuard();
        ((EditText) add.findViewById(R.id.phoneEdit)).setText(patient.getString("phone"));
        add.findViewById(R.id.sendBtn).performClick();
        // With the patient's real number the request succeeds and the add screen closes.
        assertTrue(AppRunner.waitFor(add::isFinishing));
        assertEquals("0", relation(doctor, patient).optString("relationStatus"));
        assertTrue(AppRunner.waitFor(() -> names(list).contains("孙丽")));
    }

    @Test
    public void aGroupPatientGetsANewTag() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        // The group's id keys both the seeded group patient and the details screen's groupId
        // extra.
        String groupId = AppRunner.group("肿瘤组", doctor);
        JSONObject patient = groupPatient(doctor, groupId, "周红");
        Activity main = AppRunner.loginAs(doctor);
        // Opened directly with the group's extras, as groupPatientDetails does, rather than by
        // tapping through the tab.
        Activity details = groupPatientDetails(main, groupId, "周红");
        // For this group patient the remark row reads 设置标签, and its click leads to the tag
        // chooser, not the remark screen.
        assertEquals("设置标签", text(details, R.id.persnalRemark));
        details.findViewById(R.id.remarkLayout).performClick();
        Activity tags = AppRunner.next(details);
        assertTrue(tags instanceof TagPersonalChooseActivity);
        // newTag creates 复查 and returns the backend's record for it. It also checks that the
        // chooser shows exactly that one tag.
        JSONObject tag = newTag(tags, "复查");

        FlowLayout all = (FlowLayout) tags.findViewById(R.id.all_tag_grid_view);
        // Tapping the only chip in the list of all tags picks it for the patient. The selected
        // grid then has two children.
        all.getChildAt(0).performClick();
        assertEquals(2, ((FlowLayout) tags.findViewById(R.id.select_tag_grid_view)).getChildCount());
        tags.findViewById(R.id.lyRight).performClick();
        assertTrue(AppRunner.waitFor(tags::isFinishing));
        // Saving links tag and patient: the patientTags table gains the key tagId/patientId.
        assertTrue(AppRunner.backend().getStore().table("patientTags")
                .containsKey(tag.getString("tagId") + "/" + patient.getString("patientId")));
    }

    @Test
    public void aTagIsRenamedAndGetsAndLosesPatients() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        String groupId = AppRunner.group("肿瘤组", doctor);
        // Two patients in the group: 周红 owns the tag screen, and 郑强 is added to the tag later.
        groupPatient(doctor, groupId, "周红");
        JSONObject zheng = groupPatient(doctor, groupId, "郑强");
        Activity main = AppRunner.loginAs(doctor);
        Activity details = groupPatientDetails(main, groupId, "周红");
        details.findViewById(R.id.remarkLayout).performClick();
        Activity tags = AppRunner.next(details);
        JSONObject tag = newTag(tags, "复查");
        // The patientTags key for 郑强 and the new tag. It is checked after adding him and again
        // after removing him.
        String key = tag.getString("tagId") + "/" + zheng.getString("patientId");

        ((FlowLayout) tags.findViewById(R.id.all_tag_grid_view)).getChildAt(0).performLongClick();
        // A long press on the tag chip opens the tag's details screen instead of selecting the
        // tag.
        Activity tagDetails = AppRunner.next(tags);
        assertTrue(tagDetails instanceof TagDetailsActivity);
        ((EditText) tagDetails.findViewById(R.id.tagName)).setText("随访");
        tagDetails.findViewById(R.id.lyRight).performClick();
        // tag is the record object newTag took from the tags table, so polling it sees the rename
        // once the backend holds it.
        assertTrue(AppRunner.waitFor(() -> "随访".equals(tag.optString("tagName"))));

        // a patient of the group joins the tag
        pastDoubleTapGuard();
        // Follows the rename click on this screen, so the guard wait comes first to let this tap
        // through.
        tagDetails.findViewById(R.id.addPerson).performClick();
        Intent started = shadowOf(tagDetails).peekNextStartedActivity();
        Activity choose = AppRunner.next(tagDetails);
        ListView candidates = (ListView) choose.findViewById(R.id.contact_list_view);
        // Both group patients are offered, in no fixed order.
        assertTrue(AppRunner.waitFor(() -> candidates.getAdapter().getCount() == 2));
        // Picks 郑强's row, whichever of the two rows he is in.
        int row = "郑强".equals(((ECContacts) candidates.getAdapter().getItem(0)).getNickname()) ? 0 : 1;
        candidates.getAdapter().getView(row, null, candidates).findViewById(R.id.contacts_layout).performClick();
        choose.findViewById(R.id.lyRight).performClick();
        assertTrue(AppRunner.waitFor(choose::isFinishing));
        assertTrue(AppRunner.backend().getStore().table("patientTags").containsKey(key));
        // Only the chooser's result code is handed back, with no data. The tag screen then lists
        // its one member.
        shadowOf(tagDetails).receiveResult(started, shadowOf(choose).getResultCode(), null);
        ListView members = (ListView) tagDetails.findViewById(R.id.contact_list_view);
        assertTrue(AppRunner.waitFor(() -> members.getAdapter().getCount() == 1));

        // and is taken out again
        members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
        // A long press on the member asks for confirmation. Its right button removes the patient
        // from the tag, so the patientTags key goes away.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(() -> !AppRunner.backend().getStore().table("patientTags").containsKey(key)));
    }

    // ------------------------------------------------------------------ helpers

    /** A patient of the doctor's work group, brought in by the doctor. */
    private static JSONObject groupPatient(Store.Doctor doctor, String groupId, String name) throws Exception {
        // Registers a patient under a fresh phone number and puts them in the group as brought in
        // by doctor.id.
        Store store = AppRunner.backend().getStore();
        JSONObject p = ContactEndpoints.addPatient(store, name, nextPhone());
        ContactEndpoints.addGroupPatient(store, groupId, p.getString("patientId"), doctor.id);
        return p;
    }

    /**
     * The details of a group patient, opened as the contact tab opens them (the tab lists a group's patients
     * once the group, which the groups' endpoints give, shows in contacts).
     */
    private static Activity groupPatientDetails(Activity main, String groupId, String name) throws Exception {
        contactTab(main);
        // A one-element array lets the lambda store the match. If two contacts share the name, the
        // last one read wins.
        ECContacts[] found = new ECContacts[1];
        assertTrue(AppRunner.waitFor(() -> {
            // Reads the group's contacts from the app's local store on every poll, until one has
            // the wanted nickname.
            for (ECContacts c : GroupContactSqlManager.getGroupOfContacts(groupId)) {
                if (name.equals(c.getNickname())) {
                    found[0] = c;
                }
            }
            return found[0] != null;
        }));
        // AppRunner.start launches the screen directly with these extras instead of tapping a row.
        Intent intent = new Intent(main, PatientsDetailsActivity.class);
        intent.putExtra("HPATIENTS", found[0]);
        intent.putExtra("groupId", groupId);
        return AppRunner.start(PatientsDetailsActivity.class, intent);
    }

    /** Makes a tag through AddTagActivity from the patient's tag screen; returns the server's record. */
    private static JSONObject newTag(Activity tags, String name) throws Exception {
        // Opens the add-tag screen from the tag chooser.
        tags.findViewById(R.id.addTag).performClick();
        Intent started = shadowOf(tags).peekNextStartedActivity();
        Activity add = AppRunner.next(tags);
        ((EditText) add.findViewById(R.id.tagEdit)).setText(name);
        add.findViewById(R.id.lyRight).performClick();
        assertTrue(AppRunner.waitFor(add::isFinishing));
        // Returning the add screen's result code makes the chooser reload its tags.
        shadowOf(tags).receiveResult(started, shadowOf(add).getResultCode(), null);
        FlowLayout all = (FlowLayout) tags.findViewById(R.id.all_tag_grid_view);
        // Expects exactly one chip, so the doctor must have had no tags before. A second call for
        // the same doctor would wait and fail.
        assertTrue(AppRunner.waitFor(() -> all.getChildCount() == 1));
        // Finds the backend record by name. The first tag with that name is returned.
        for (JSONObject tag : AppRunner.backend().getStore().table("tags").values()) {
            if (name.equals(tag.optString("tagName"))) {
                return tag;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static String nextPhone() {
        // The prefix 158 followed by the counter padded to 8 digits: the first call gives
        // 15800000001, the twelfth 15800000012.
        return String.format("158%08d", ++phones);
    }

    private static Store.Doctor verified(Store.Doctor doctor) throws Exception {
        // Sets start to 1 while holding the store's monitor, so the write cannot interleave with
        // other code synchronized on the same store object.
        synchronized (AppRunner.backend().getStore()) {
            doctor.start = 1;
        }
        return doctor;
    }

    /** A patient who asked to be the doctor's and was accepted, as the server holds it. */
    private static JSONObject patientOf(Store.Doctor doctor, String name) throws Exception {
        Store store = AppRunner.backend().getStore();
        JSONObject p = ContactEndpoints.addPatient(store, name, nextPhone());
        // befriend links the new patient to the doctor on the backend, so the contact list shows
        // them on its next sync.
        ContactEndpoints.befriend(store, doctor, p.getString("patientId"));
        return p;
    }

    private static JSONObject relation(Store.Doctor doctor, JSONObject patient) throws Exception {
        // The contacts table is keyed by the doctor's id and the patient's id joined with a slash.
        // The tests read relationStatus and ownRemark from this record.
        return AppRunner.backend().getStore().table("contacts").get(doctor.id + "/" + patient.getString("patientId"));
    }

    /** The title bar of the tab that holds the view. */
    private static View title(View view) {
        // Walks up from the given view until an ancestor's subtree holds R.id.title. Some ancestor
        // must hold it, or the walk runs out of parents.
        while (view.findViewById(R.id.title) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.title);
    }

    private static void pastDoubleTapGuard() {
        // Advances the main looper's clock by 900 ms and runs any tasks due in that time, so a tap
        // right after another is not ignored as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private static ListView contactTab(Activity main) {
        // Selects the tab, then idles 400 ms, past the 300 ms delay before the tab's sync. Callers
        // therefore start polling after the sync has begun.
        main.findViewById(R.id.tab_contact).performClick();
        // the tab starts its sync 300 ms after it is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return (ListView) main.findViewById(R.id.contact_list_view);
    }

    private static List<String> names(ListView list) {
        // Skips adapter items that are not ECContacts, so only patient rows count. Names come out
        // in list order.
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ECContacts) {
                names.add(((ECContacts) item).getNickname());
            }
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(Activity activity) {
        // Measures the decor view at exactly 480 by 800 and lays it out at that size, so views
        // report real sizes and the list reports real positions.
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}

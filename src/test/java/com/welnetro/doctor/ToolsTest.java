package com.welnetro.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.common.RedPointPreferences;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.wheelview.view.WheelView;
import com.welnetro.doctor.common.modify.TransmitActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeCofrimActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeHistoryActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.PatientsArrangementsActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.ChartFileActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.activity.IllnessRecordsEditActivity;
import com.welnetro.doctor.ui.toolkit.massassistant.MassAssistantHistoryActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;
import com.welnetro.doctor.ui.toolkit.medicaltools.activity.IndividualToolActivity;
import com.welnetro.doctor.ui.toolkit.medicaltools.bean.MedicalTool;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.ContactEndpoints;
import standin.ImService;
import standin.Store;

import static com.welnetro.doctor.AppRunner.next;
import static com.welnetro.doctor.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolkit's tools: arrangements, medical tools, mass sending, a patient's records and charts, questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Today's date as yyyy-MM-dd, fixed when the class loads; it is the date of seeded visits,
     * referrals and cases and is compared with what the screens save.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private Store store;
    /**
     * The doctor logged in for the current test; its id and voipAccount tie seeded rows and IM
     * history to this account.
     */
    private Store.Doctor doctor;
    /**
     * The main screen returned by loginAs; tabs, the toolkit grid and the conversation list are
     * reached through it.
     */
    private Activity main;

    /**
     * Runs before every test, so each test works under a new doctor id and its own patients and
     * visits.
     */
    @Before
    public void login() throws Exception {
        doctor = AppRunner.newDoctor();
        store = AppRunner.backend().getStore();
        synchronized (store) {
            doctor.start = 1; // verified: the tools are open to the doctor
        }
        main = AppRunner.loginAs(doctor);
    }

    // ------------------------------------------------------------------ arrangements

    @Test
    public void theCalendarShowsADaysVisitsAndTheDoctorConfirmsOne() throws Exception {
        ECContacts p = patient("张三");
        // remind returns the very object it put in the table, so asked later shows the stateId the
        // backend wrote; it starts at 1, a visit the patient asked for.
        JSONObject asked = remind(p, TODAY, 1, "2026-01-01 08:00:00");

        Activity calendar = toolkit(3);
        final GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        // The loop stops at the first cell whose adapter item equals today's day of month as an
        // Integer. Example: on the 15th it stops at the first cell holding 15.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int cell = 0;
        while (!Integer.valueOf(today).equals(grid.getAdapter().getItem(cell))) {
            cell++;
        }
        // Copied into a final variable because the lambdas below cannot capture the changing cell.
        final int todayCell = cell;
        // The day's cell gains a second line once the visit is loaded; waiting for it keeps the
        // tap from coming before the data.
        assertTrue(waitFor(() -> cellText(grid, todayCell).contains("\n")));
        // performItemClick with a null view still calls the grid's item listener with this
        // position and id.
        grid.performItemClick(null, todayCell, todayCell);

        Activity day = next(calendar);
        final ListView list = (ListView) day.findViewById(R.id.arrangeStateListView);
        // Only the visit seeded above falls on today for this new doctor, so the day list has
        // exactly one row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);

        Activity confirm = next(day);
        TextView button = (TextView) confirm.findViewById(R.id.agreedArrangementBtn);
        // The confirm screen offers to confirm the visit and add it to the calendar; pressing it
        // moves the stored visit from state 1 to 2.
        assertEquals("确认并加入到日历", button.getText().toString());
        button.performClick();
        assertTrue(waitFor(() -> confirm.isFinishing()));
        assertEquals(2, asked.getInt("stateId"));
    }

    @Test
    public void aNewArrangementShowsInTheListAndItsNoticeIsSent() throws Exception {
        ECContacts p = patient("李四");
        p.setGroupId("");
        Intent intent = new Intent().putExtra("contacts", p).putExtra("isPatientsDetailsActivity", true);
        Activity arrange = AppRunner.start(PatientsArrangementsActivity.class, intent);
        // sevenDay then addArrangement makes a visit seven days ahead, which is checked below
        // against daysFromToday(7).
        arrange.findViewById(R.id.sevenDay).performClick();
        arrange.findViewById(R.id.addArrangement).performClick();
        assertTrue(waitFor(() -> arrange.isFinishing()));
        // only() asserts exactly one stored visit for this patient and returns that live row, so
        // the later checks see the backend's changes to it.
        final JSONObject made = only("reminds", "patientId", p.getPatientsId());
        assertEquals(daysFromToday(7), made.getString("date"));
        assertEquals(p.getPatientsId(), made.getString("patientId"));

        // The visit list is opened from the main screen; the tap position skips the list's header
        // views so it reaches the first data row.
        main.findViewById(R.id.arrange_appoint).performClick();
        Activity reminds = next(main);
        PullRefreshMoreListView ptr = (PullRefreshMoreListView) reminds.findViewById(R.id.ptr);
        assertTrue(waitFor(() -> rows(ptr) == 1));
        ptr.performItemClick(null, ptr.getHeaderViewsCount(), 0);

        Activity confirm = next(reminds);
        confirm.findViewById(R.id.agreedArrangementBtn).performClick();
        // Confirming before a time period is chosen is refused with a toast; the period picker's
        // default is then accepted, giving 上午08:00.
        assertEquals("时间段不可为空！", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.choosePeriodTimeRl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("上午08:00", ((TextView) confirm.findViewById(R.id.choosePeriodTime)).getText().toString());

        // lyRight opens the history while the confirm screen stays alive under it, so its button
        // can still be pressed after the history check.
        confirm.findViewById(R.id.lyRight).performClick();
        Activity history = next(confirm);
        assertTrue(history instanceof HospitalArrangeHistoryActivity);
        PullRefreshMoreListView historyList = (PullRefreshMoreListView) history.findViewById(R.id.ptr);
        assertTrue(waitFor(() -> rows(historyList) == 1));

        confirm.findViewById(R.id.agreedArrangementBtn).performClick();
        // Confirming moves the visit to state 3, counts one notice message and stores the chosen
        // period.
        assertTrue(waitFor(() -> made.getInt("stateId") == 3));
        assertEquals(1, made.getInt("countMsg"));
        assertEquals("上午08:00", made.getString("dayTime"));
    }

    @Test
    public void aNewArrangementShowsOnThePatientsDetailsAndOpensThatVisit() throws Exception {
        JSONObject p = ContactEndpoints.addPatient(store, "卫九", "1350000" + store.nextId());
        ContactEndpoints.befriend(store, doctor, p.getString("patientId"));
        main.findViewById(R.id.tab_contact).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tab syncs after 300 ms
        final ListView contacts = (ListView) main.findViewById(R.id.contact_list_view);
        // row is a one-element array so the lambda can write the found index; each pass keeps the
        // last matching row, and waitFor repeats the scan until the patient is in the adapter.
        final int[] row = {-1};
        assertTrue(waitFor(() -> {
            for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                Object c = contacts.getAdapter().getItem(i);
                row[0] = c instanceof ECContacts && "卫九".equals(((ECContacts) c).getNickname()) ? i : row[0];
            }
            return row[0] >= 0;
        }));
        contacts.performItemClick(null, row[0], 0);
        Activity details = next(main);
        details.findViewById(R.id.medicalRecords).performClick(); // 住院安排
        // The request is peeked before next() takes the screen, because receiveResult must get the
        // same intent the details screen started for a result.
        Intent arranging = shadowOf(details).peekNextStartedActivityForResult().intent;
        Activity arrange = next(details);
        arrange.findViewById(R.id.sevenDay).performClick();
        arrange.findViewById(R.id.addArrangement).performClick();
        assertTrue(waitFor(() -> arrange.isFinishing()));
        // The result is not delivered on its own here: the arrangement screen's result code is
        // handed back to details, which then shows the new visit's date.
        shadowOf(details).receiveResult(arranging, shadowOf(arrange).getResultCode(), null);
        TextView next = (TextView) details.findViewById(R.id.arrangeData);
        assertTrue(waitFor(() -> daysFromToday(7).equals(next.getText().toString())));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)); // past the double-tap guard
        // With a visit now set, the same button opens that visit's confirm screen instead of a new
        // arrangement, and its extra must carry the one stored visit's remindId.
        details.findViewById(R.id.medicalRecords).performClick();
        Activity visit = next(details);
        assertTrue(visit instanceof HospitalArrangeCofrimActivity);
        assertEquals(only("reminds", "patientId", p.getString("patientId")).getString("remindId"),
                ((HospitalArrangeBean) visit.getIntent().getSerializableExtra("hospitalArrangeBean")).getRemindId());
    }

    @Test
    public void theDoctorGivesAReferredPatientATime() throws Exception {
        // A referral row with every field the reply screen reads, starting in state "10" with an
        // empty referralTime, put into the referrals table directly.
        JSONObject referral = new JSONObject().put("orderId", store.nextId()).put("doctorId", doctor.id)
                .put("patientName", "王五").put("patientTel", "13700000001").put("remark", "复查")
                .put("state", "10").put("referralTime", "").put("date", TODAY).put("department", "肿瘤科")
                .put("fromDoctor", new JSONObject().put("doctorName", "赵医生").put("hospital", "二院").put("city", "北京"))
                .put("ctime", TODAY + " 09:00:00");
        store.table("referrals").put(referral.getString("orderId"), referral);

        main.findViewById(R.id.arrange_appoint).performClick();
        Activity reminds = next(main);
        PullRefreshMoreListView ptr = (PullRefreshMoreListView) reminds.findViewById(R.id.ptr);
        // The referral is the only row of this new doctor's visit list.
        assertTrue(waitFor(() -> rows(ptr) == 1));
        ptr.performItemClick(null, ptr.getHeaderViewsCount(), 0);

        Activity reply = next(reminds);
        // The sure button of the latest dialog is pressed twice, accepting the defaults; the
        // stored time below shows they give today at 08:00:00.
        reply.findViewById(R.id.timeRl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
        reply.findViewById(R.id.agreedArrangementBtn).performClick();
        assertTrue(waitFor(() -> reply.isFinishing()));
        // Replying moves the same live referral row from state 10 to 30 and fills in the chosen
        // time.
        assertEquals("30", referral.getString("state"));
        assertEquals(TODAY + " 08:00:00", referral.getString("referralTime"));
    }

    /** Arrangements made in the same second sort without breaking the comparator's contract; each pull reloads. */
    @Test
    public void theListTakesManyVisitsOfOneSecondAndAPullReloadsIt() throws Exception {
        ECContacts p = patient("孙六");
        // Forty visits share one ctime, so sorting by creation time meets many equal keys.
        for (int i = 0; i < 40; i++) {
            remind(p, TODAY, 2, TODAY + " 10:00:00");
        }
        main.findViewById(R.id.arrange_appoint).performClick();
        Activity reminds = next(main);
        PullRefreshMoreListView ptr = (PullRefreshMoreListView) reminds.findViewById(R.id.ptr);
        // The loading dialog is taken right after the screen opens, so the wait can also require
        // that it was dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> rows(ptr) == 40 && !loading.isShowing()));

        remind(p, TODAY, 2, TODAY + " 11:00:00");
        // A 41st row appears only if the pull really reloaded from the backend; isRefreshing false
        // means the refresh has finished.
        pull(ptr);
        assertTrue(waitFor(() -> rows(ptr) == 41 && !ptr.isRefreshing()));
        // after a reload the collapsed header is no longer laid out as the first row: the list still pulls
        remind(p, TODAY, 2, TODAY + " 12:00:00");
        pull(ptr);
        assertTrue(waitFor(() -> rows(ptr) == 42));
    }

    // ------------------------------------------------------------------ medical tools

    @Test
    public void theMedicalToolsListOpensATool() throws Exception {
        // The toolkit tab's red point shows before the medical tools are opened; opening cell 5
        // marks the key checked below as displayed.
        main.findViewById(R.id.tab_toolkit).performClick();
        AppRunner.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_toolkit_point).getVisibility());
        Activity tools = toolkit(5);
        assertTrue(RedPointPreferences.hasDisplayed(main, "red_point_toolkitframent_medical_tool"));
        final ListView list = (ListView) tools.findViewById(R.id.medical_tool);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2)); // the stand-in's two tools
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            Activity page = next(tools);
            assertTrue(page instanceof IndividualToolActivity);
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
            assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8")
                    .contains(((MedicalTool) list.getAdapter().getItem(i)).getName()));
        }
    }

    // ------------------------------------------------------------------ mass assistant

    @Test
    public void aTextAndAnArticleAreMassSentToTwoPatientsAndKeptInTheHistory() throws Exception {
        // Two patients, the count massInput waits for as the doctor's whole contact list.
        List<ECContacts> both = Arrays.asList(patient("周一"), patient("吴二"));
        // massInput selects every patient, so the text below goes to both.
        Activity input = massInput();
        ((EditText) input.findViewById(R.id.mass_input)).setText("明天门诊停诊");
        input.findViewById(R.id.mass_send_text).performClick();
        assertTrue(waitFor(() -> input.isFinishing()));
        // the mass assistant's conversation shows the message and opens the history
        final ListView conversations = (ListView) main.findViewById(R.id.main_chatting_lv);
        // The conversation list gets a single mass assistant entry; its row view is built from the
        // adapter to read the name and the last message, then passed to the click.
        assertTrue(waitFor(() -> conversations.getAdapter().getCount() == 1));
        View mass = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("群发助手", ((TextView) mass.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("明天门诊停诊", ((TextView) mass.findViewById(R.id.last_msg_tv)).getText().toString());
        conversations.performItemClick(mass, 0, 0);
        Activity history = next(main);
        assertTrue(history instanceof MassAssistantHistoryActivity);
        final ListView sent = (ListView) history.findViewById(R.id.ptr);
        // One history entry for the one text sent so far.
        assertTrue(waitFor(() -> rows(sent) == 1));

        Activity again = massInput();
        // This button leads to an article list; below, the first data row after the headers is
        // picked.
        again.findViewById(R.id.mass_pick_department).performClick();
        Activity picker = next(again);
        assertTrue(waitFor(() -> picker.findViewById(R.id.ptr) != null
                && rows((ListView) picker.findViewById(R.id.ptr)) > 0));
        ListView articles = (ListView) picker.findViewById(R.id.ptr);
        int row = articles.getHeaderViewsCount();
        ArticleInfo picked = (ArticleInfo) articles.getAdapter().getItem(row);
        articles.performItemClick(null, row, row);
        picker.findViewById(R.id.lyRight).performClick();
        // Sending asks for confirmation in an AlertDialog; its positive button sends the article
        // to all the picked patients.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> again.isFinishing()));
        for (ECContacts p : both) { // what each patient's IM account got, newest first
            // history lists newest first, so index 1 is the text and index 0 the article, whose
            // text is a JSON object with the title and whose userData carries f = 50.
            List<JSONObject> got = ImService.history(p.getContactid(), doctor.voipAccount, 0, 9);
            assertEquals(2, got.size());
            assertEquals("明天门诊停诊", got.get(1).getString("text"));
            assertEquals(picked.getTitle(), new JSONObject(got.get(0).getString("text")).getString("title"));
            assertEquals("50", new JSONObject(got.get(0).getString("userData")).getString("f"));
        }

        // an article forwarded (TransmitActivity) to the mass assistant's conversation goes to the patients too
        Activity transmit = AppRunner.start(TransmitActivity.class, new Intent().putExtra("articleId",
                picked.getArticleId()).putExtra("title", picked.getTitle()).putExtra("flg", "1"));
        // TransmitActivity lists the doctor's conversations; the mass assistant's is the only one.
        ListView targets = (ListView) transmit.findViewById(R.id.main_chatting_lv);
        assertTrue(waitFor(() -> targets.getAdapter().getCount() == 1));
        targets.performItemClick(null, 0, 0);
        // The dialog names the mass assistant as the target, and tv3 confirms the sending.
        assertEquals("发送给群发助手", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        assertTrue(waitFor(() -> transmit.isFinishing()));
        for (ECContacts p : both) {
            // Three messages for each patient now: the text, the picked article and the forwarded
            // article.
            assertEquals(3, ImService.history(p.getContactid(), doctor.voipAccount, 0, 9).size());
        }
    }

    // ------------------------------------------------------------------ records and charts

    @Test
    public void aRecordWithAPictureIsAddedEditedAndDeleted() throws Exception {
        ECContacts p = patient("郑七");
        Activity chart = AppRunner.start(ChartFileActivity.class, new Intent().putExtra("HPATIENTS", p));
        // right_btn starts the add screen; its intent is peeked so the result can be handed back
        // to chart later.
        chart.findViewById(R.id.right_btn).performClick();
        Intent addIntent = shadowOf(chart).peekNextStartedActivity();
        Activity add = next(chart);

        // Saving without a description is refused with a toast and the screen stays open.
        add.findViewById(R.id.lyRight).performClick();
        assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.medrEdit)).setText("CT 复查");
        // takePhoto goes through the picker and the camera, so the record is saved with one
        // picture.
        takePhoto(add);
        add.findViewById(R.id.lyRight).performClick();
        assertTrue(waitFor(() -> add.isFinishing()));
        JSONObject record = only("records", "patientId", p.getPatientsId());
        assertEquals("CT 复查", record.getString("description"));
        String url = record.getJSONArray("medicalRecordPics").getJSONObject(0).getString("picurl");
        // 12 is the length of "/qiniu/file/", so the substring is the key after it, which must be
        // stored in qiniuFiles. Example: ".../qiniu/file/abc" gives "abc".
        assertNotNull(store.table("qiniuFiles").get(url.substring(url.indexOf("/qiniu/file/") + 12)));

        // The add screen's result is given back to chart so it reloads and lists the new record.
        shadowOf(chart).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        final PullRefreshMoreListView ptr = (PullRefreshMoreListView) chart.findViewById(R.id.ptr);
        assertTrue(waitFor(() -> rows(ptr) == 1));
        ptr.performItemClick(null, ptr.getHeaderViewsCount(), 0);
        // Editing only the description keeps the single stored picture, and the live row shows the
        // new text.
        Activity edit = next(chart);
        ((EditText) edit.findViewById(R.id.medrEdit)).setText("CT 复查，结节缩小");
        edit.findViewById(R.id.lyRight).performClick();
        assertTrue(waitFor(() -> edit.isFinishing()));
        assertEquals("CT 复查，结节缩小", record.getString("description"));
        assertEquals(1, record.getJSONArray("medicalRecordPics").length());

        // The long-click listener is called directly; the dialog's right_btn deletes, and the wait
        // needs the row gone from both the store and the list.
        ptr.getOnItemLongClickListener().onItemLongClick(ptr, null, ptr.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(waitFor(() -> of("records", "patientId", p.getPatientsId()).isEmpty() && rows(ptr) == 0));

        // A row put straight into the table shows only after a pull reloads the list.
        store.table("records").put("r1", new JSONObject().put("recordId", "r1").put("patientId", p.getPatientsId())
                .put("recordDate", TODAY).put("description", "病理").put("medicalRecordPics", new JSONArray()));
        pull(ptr);
        assertTrue(waitFor(() -> rows(ptr) == 1));
    }

    @Test
    public void theDaysIndicatorsAreEnteredAndCharted() throws Exception {
        ECContacts p = patient("冯八");
        Activity chart = AppRunner.start(ChartFileActivity.class, new Intent().putExtra("HPATIENTS", p));
        ((android.widget.RadioButton) chart.findViewById(R.id.btn_markers)).setChecked(true);
        // Checking the markers button switches the screen to indicators; idling lets that switch
        // finish, so right_btn then opens the indicator editor.
        AppRunner.idle();
        chart.findViewById(R.id.right_btn).performClick();
        Intent editIntent = shadowOf(chart).peekNextStartedActivity();
        Activity edit = next(chart);

        final ListView lv = (ListView) edit.findViewById(R.id.lv);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2)); // the stand-in's CEA and CA199
        // Row 0 and row 1 get the two indicators' values through the adapter's own rows.
        enterValue(lv, 0, "5.2");
        enterValue(lv, 1, "20");
        edit.findViewById(R.id.lyRight).performClick();
        assertTrue(waitFor(() -> edit.isFinishing()));
        // Saving makes exactly one case for the patient, dated today.
        JSONObject saved = only("cases", "patientId", p.getPatientsId());
        assertEquals(TODAY, saved.getString("casedate"));
        // the values go in the order of the screen's map, so each is found by its indicator
        JSONArray falg = saved.getJSONArray("falg");
        // Collecting the values by flag name makes the check independent of their order; "20" is
        // stored and read back as 20.0.
        java.util.Map<String, Double> values = new java.util.HashMap<String, Double>();
        for (int i = 0; i < falg.length(); i++) {
            values.put(falg.getJSONObject(i).getString("flagname"), falg.getJSONObject(i).getDouble("value"));
        }
        assertEquals(java.util.Map.of("CEA", 5.2, "CA199", 20.0), values);

        // Returning the result makes the chart fragment reload, with one chart row per indicator.
        shadowOf(chart).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        final ListView charts = (ListView) conditionFragment(chart).getView().findViewById(R.id.ptr);
        assertTrue(waitFor(() -> rows(charts) == 2));
    }

    /** Picking a day without a record after one with a record makes a new case instead of overwriting. */
    @Test
    public void indicatorsOfAnotherDayDoNotOverwriteTheDayBefore() throws Exception {
        ECContacts p = patient("陈九");
        String cea = only("flags", "flagname", "CEA").getString("flagid");
        // Seeds a case for today with CEA at 3.0; the live object is kept to check afterwards that
        // it was not changed.
        JSONObject todays = new JSONObject().put("caseinfoid", "c1").put("patientId", p.getPatientsId())
                .put("casedate", TODAY).put("falg", new JSONArray().put(new JSONObject().put("flagid", cea)
                        .put("flagname", "CEA").put("units", "ng/ml").put("value", 3.0)));
        store.table("cases").put("c1", todays);
        Activity edit = AppRunner.start(IllnessRecordsEditActivity.class, new Intent().putExtra("HPATIENTS", p));
        final ListView lv = (ListView) edit.findViewById(R.id.lv);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));

        // Accepting the date picker's default, today, loads today's case and fills row 0 with 3.0.
        edit.findViewById(R.id.birthRl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick(); // today, which has a case
        assertTrue(waitFor(() -> "3.0".equals(valueOf(lv, 0))));
        edit.findViewById(R.id.birthRl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView days = (WheelView) picker.findViewById(R.id.wv_birth_day);
        // Moves the day wheel one step back, or one step forward when it is already at the first
        // item, so the chosen day is never today. Example: item 14 becomes 13; item 0 becomes 1.
        days.setCurrentItem(days.getCurrentItem() == 0 ? 1 : days.getCurrentItem() - 1);
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        // A day without a case shows an empty value instead of keeping today's 3.0.
        assertTrue(waitFor(() -> "".equals(valueOf(lv, 0))));
        enterValue(lv, 0, "4.1");
        edit.findViewById(R.id.lyRight).performClick();
        assertTrue(waitFor(() -> edit.isFinishing()));
        // Two cases now exist, and today's keeps its date and its value of 3.0.
        assertEquals(2, of("cases", "patientId", p.getPatientsId()).size());
        assertEquals(TODAY, todays.getString("casedate"));
        assertEquals(3.0, todays.getJSONArray("falg").getJSONObject(0).getDouble("value"), 0.001);
    }

    // ------------------------------------------------------------------ questionnaires

    @Test
    public void aQuestionnaireOpensReachesThePatientAndTheAnswerShows() throws Exception {
        ECContacts p = patient("褚十");
        String s1 = only("surveys", "surveyName", "生活质量问卷").getString("surveyId"); // the stand-in's first

        Activity surveys = toolkit(1);
        final ListView list = (ListView) surveys.findViewById(R.id.qunaire_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        list.performItemClick(null, 0, 0);
        Activity survey = next(surveys);
        assertTrue(page(survey).contains("最近睡眠如何？"));
        survey.findViewById(R.id.lyRight).performClick();
        // Sending asks for the recipient in an AlertDialog list; its first entry is picked and the
        // positive button sends.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending records one surveySends row for the patient.
        assertTrue(waitFor(() -> of("surveySends", "patientId", p.getPatientsId()).size() == 1));
        // The newest IM message's userData marks it for drawing as a questionnaire, and its text
        // carries the survey id under examine.fn.
        JSONObject got = ImService.history(p.getContactid(), doctor.voipAccount, 0, 1).get(0);
        assertEquals("142", new JSONObject(got.getString("userData")).getString("f")); // drawn as a questionnaire
        assertEquals(s1, new JSONObject(got.getString("text")).getJSONObject("examine").getString("fn"));

        ContactEndpoints.answerSurvey(store, p.getPatientsId(), s1, Arrays.asList("睡得很好", "一般", "能"));
        ListView conversations = (ListView) main.findViewById(R.id.main_chatting_lv);
        // The first row after the headers is the one opened.
        int first = conversations.getHeaderViewsCount();
        assertTrue(waitFor(() -> conversations.getAdapter().getCount() > first));
        conversations.performItemClick(null, first, 0);
        ChattingActivity chat = (ChattingActivity) next(main);
        ListView rows = (ListView) chat.findViewById(R.id.chatting_history_lv);
        assertTrue(waitFor(() -> rows(rows) == 1));
        // The row is rebuilt from the adapter to read its state; tapping its content opens a page
        // that must show the answers.
        View answered = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("已填写", ((TextView) answered.findViewById(R.id.view_feedback)).getText().toString());
        answered.findViewById(R.id.chatting_content).performClick();
        assertTrue(page(next(chat)).contains("睡得很好"));

        // The avatar leads to the patient's details, whose questionnaire entry lists the one sent
        // survey as filled.
        answered.findViewById(R.id.chatting_avatar_iv).performClick();
        Activity details = next(chat);
        details.findViewById(R.id.questionnaire).performClick();
        Activity hers = next(details);
        ListView answers = (ListView) hers.findViewById(R.id.qunaire_list);
        assertTrue(waitFor(() -> answers.getAdapter().getCount() == 1));
        View row = answers.getAdapter().getView(0, null, answers);
        assertEquals("已填写", ((TextView) row.findViewById(R.id.qunaire_state)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A patient of the doctor, as the patient app registers one and the contact tab keeps it. */
    private ECContacts patient(String name) throws Exception {
        // nextId gives a unique id; the voip account is "9" plus the id and the phone is "1360000"
        // plus the id, so both stay unique per patient.
        String id = store.nextId();
        String voip = "9" + id;
        store.table("patients").put(id, new JSONObject().put("patientId", id).put("name", name)
                .put("phone", "1360000" + id).put("voipAccount", voip));
        ECContacts c = new ECContacts(voip);
        c.setPatientsId(id);
        c.setNickname(name);
        c.setPhone("1360000" + id);
        c.setDoctorId(doctor.id);
        c.setRelationStatus("0");
        // Written to the local contacts database directly, so the screens that read contacts find
        // the patient without a sync.
        ContactsPatientsSqlManager.insertContacts(Collections.singletonList(c));
        return c;
    }

    /** A visit in the store, as the patient (state 1) or the server keeps one. */
    private JSONObject remind(ECContacts p, String date, int state, String ctime) throws Exception {
        // startDate equals date, dayTime and content start empty and countMsg starts at 0, which
        // is why the later checks can see the backend change them.
        JSONObject r = new JSONObject().put("remindId", store.nextId()).put("doctorId", doctor.id)
                .put("patientId", p.getPatientsId()).put("patientName", p.getNickname()).put("date", date)
                .put("dayTime", "").put("content", "").put("stateId", state).put("countMsg", 0)
                .put("startDate", date).put("groupsWorkId", "").put("ctime", ctime);
        store.table("reminds").put(r.getString("remindId"), r);
        return r;
    }

    /** Opens the toolkit tab and taps a cell of its grid; returns the screen it opened. */
    private Activity toolkit(int cell) throws Exception {
        main.findViewById(R.id.tab_toolkit).performClick();
        // Idling lets the tab switch finish, so the toolkit grid exists before its cell is
        // clicked.
        AppRunner.idle();
        GridView grid = (GridView) main.findViewById(R.id.toolkit_grid_view);
        grid.performItemClick(null, cell, cell);
        return next(main);
    }

    /** The mass assistant with all the doctor's patients picked: its input screen. */
    private Activity massInput() throws Exception {
        Activity choose = toolkit(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it reads the contacts after 100 ms
        final ListView list = (ListView) choose.findViewById(R.id.contact_list_view);
        // Footer views are left out of the count; 2 is the pair of patients the mass sending test
        // adds.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
        choose.findViewById(R.id.lyRight).performClick(); // 全选
        // With every patient selected, the next step opens the input screen that is returned.
        choose.findViewById(R.id.nextStepBtn).performClick();
        return next(choose);
    }

    /** What the stand-in serves at the address a questionnaire screen's web view loaded. */
    private static String page(Activity survey) throws Exception {
        WebView web = (WebView) ((android.view.ViewGroup) survey.findViewById(R.id.webContainer)).getChildAt(0);
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Takes a picture with the camera through the picture picker the screen opens. */
    private void takePhoto(Activity screen) throws Exception {
        android.view.ViewGroup grid = (android.view.ViewGroup) screen.findViewById(R.id.imageGrid);
        // The last cell of the image grid is tapped to open the picture picker.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pickIntent = shadowOf(screen).peekNextStartedActivity();
        Activity picker = next(screen);
        picker.findViewById(R.id.take_photo).performClick();
        // getNextStartedActivity takes the camera intent off the queue, so the later next() calls
        // do not see it.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        // the camera writes the photo into the MediaStore entry it was given
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shadow content resolver serves these bytes for the output Uri, as if the camera had
        // written a photo there.
        shadowOf(picker.getContentResolver()).registerInputStream(out, new java.io.ByteArrayInputStream(
                new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9}));
        // The picker finishes on the camera's result, and its own result code and intent are then
        // delivered back to the screen.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A pull-to-refresh gesture from the top of the list. */
    private static void pull(ListView list) {
        // One gesture sharing a single down time: a small move starts the drag, a move to y 4000
        // pulls far down, and UP releases it.
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 20, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 4000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 4000, 0));
    }

    private static void enterValue(ListView lv, int row, String value) {
        // getView is given the row's current child, so the EditText changed is the one on screen;
        // this expects the row to be visible.
        EditText edt = (EditText) lv.getAdapter().getView(row, lv.getChildAt(row), lv).findViewById(R.id.edtValue);
        edt.requestFocus();
        // The focus listener is called directly after requestFocus and before the text is set, the
        // order in which a user would focus the field and then type.
        edt.getOnFocusChangeListener().onFocusChange(edt, true);
        edt.setText(value);
    }

    private static String valueOf(ListView lv, int row) {
        // A fresh row view, so the value read comes from the adapter's data, not from an EditText
        // already on screen.
        View v = lv.getAdapter().getView(row, null, lv);
        return ((EditText) v.findViewById(R.id.edtValue)).getText().toString();
    }

    private static String cellText(GridView grid, int position) {
        // The cell's view is built from the adapter and is expected to be a TextView.
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    /** The tab added last to the records screen: the indicator charts once that tab was chosen. */
    private static android.support.v4.app.Fragment conditionFragment(Activity chart) {
        // The records screen is expected to be a support FragmentActivity whose chart fragment
        // sits in chart_file_fragment.
        return ((android.support.v4.app.FragmentActivity) chart).getSupportFragmentManager()
                .findFragmentById(R.id.chart_file_fragment);
    }

    /** Rows of a list with header and footer views. */
    private static int rows(ListView list) {
        AdapterView<?> v = list;
        // Returns 0 while no adapter is set, so a wait can begin before the list loads. Example:
        // 42 items with one header and one footer give 40 rows.
        return v.getAdapter() == null ? 0
                : v.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The rows of a stand-in table whose field has the value (the tests of this class share the backend). */
    private List<JSONObject> of(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        Map<String, JSONObject> t = store.table(table);
        // The scan holds the table's lock, so the backend cannot change the table while it is
        // read.
        synchronized (t) {
            for (JSONObject jo : t.values()) {
                if (value.equals(jo.optString(field))) {
                    found.add(jo);
                }
            }
        }
        return found;
    }

    private JSONObject only(String table, String field, String value) {
        List<JSONObject> found = of(table, field, value);
        // Fails the test unless exactly one row matches.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over into the month and year. Example: the 28th of a 30-day month
        // plus 7 gives the 5th of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}

package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.health.AddScheduleActivity;
import com.welnetro.doctor.ui.health.CaseDateSelectActivity;
import com.welnetro.doctor.ui.health.CaseDescriptionEditActivity;
import com.welnetro.doctor.ui.health.CaseDetailActivity;
import com.welnetro.doctor.ui.health.CaseHospitalSelectActivity;
import com.welnetro.doctor.ui.health.CaseType;
import com.welnetro.doctor.ui.health.CaseTypeSelectActivity;
import com.welnetro.doctor.ui.health.HealthManageActivity;
import com.welnetro.doctor.ui.health.ImageViewActivity;
import com.welnetro.doctor.ui.health.PatientConditionFragment;
import com.welnetro.doctor.ui.health.RecordBirthSelectActivity;
import com.welnetro.doctor.ui.health.RecordCase;
import com.welnetro.doctor.ui.health.RecordCaseDetailActivity;
import com.welnetro.doctor.ui.health.RecordCaseEditActivity;
import com.welnetro.doctor.ui.health.ReminderFragment;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;
import com.welnetro.doctor.ui.toolkit.medicalrecords.activity.MedicalRecordsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health-management screens of an older version: each opens with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {

    private static SortModel patient() {
        SortModel p = new SortModel();
        p.setName("张三");
        p.setPhone("13800000001");
        p.setVoip("p1");
        p.setPatientsId("501");
        p.setType("1");
        return p;
    }

    private static <T extends Activity> T shows(Class<T> type, Intent intent, int mainView) {
        T activity = AppRunner.start(type, intent);
        assertFalse(type.getSimpleName(), activity.isFinishing());
        assertNotNull(type.getSimpleName(), activity.findViewById(mainView));
        return activity;
    }

    private static RecordCase recordCase() {
        RecordCase c = new RecordCase();
        c.setCasedate("2026-12-01");
        c.setDescription("术后复查");
        c.getImageList().add(new CaseImage(null, "/case/1.jpg", false));
        return c;
    }

    /** The condition charts hold the patient's whole record: pulling up after a pull down adds no second point. */
    @Test
    public void pullingTheChartsAgainShowsEachDayOnce() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        AppRunner.backend().getStore().table("cases").put("c501", new JSONObject().put("caseinfoid", "c501")
                .put("patientId", "501").put("casedate", "2026-12-01").put("falg", new org.json.JSONArray()
                        .put(new JSONObject().put("flagid", "f1").put("flagname", "CEA").put("value", 3.0))));
        AppRunner.loginAs(doctor);
        Intent manage = new Intent().putExtra("HPATIENTS", patient()).putExtra("isPeerChat", false);
        HealthManageActivity health = shows(HealthManageActivity.class, manage, R.id.vp);
        ((ViewPager) health.findViewById(R.id.vp)).setCurrentItem(1);
        AppRunner.idle();
        final PullToRefreshListView ptr = (PullToRefreshListView) health.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":1").getView().findViewById(R.id.ptr);
        final ListView charts = ptr.getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> charts.getCount() - charts.getHeaderViewsCount() - charts.getFooterViewsCount() == 1));
        for (int dy : new int[]{2000, -2000}) {
            long t = android.os.SystemClock.uptimeMillis();
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 2100, 0));
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 2100 + dy / 10, 0));
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 2100 + dy, 0));
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 10, 2100 + dy, 0));
            AppRunner.waitFor(() -> !ptr.isRefreshing());
        }
        assertEquals(1, ((com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlagDataSet) charts.getAdapter()
                .getItem(charts.getHeaderViewsCount())).getChartList().size());
    }

    @Test
    public void eachScreenOpensWithItsExtras() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        AppRunner.backend().getStore().table("reminds").put("r501", new JSONObject().put("remindId", "r501")
                .put("doctorId", doctor.id).put("patientId", "501").put("date", "2026-12-01").put("stateId", 3));
        AppRunner.loginAs(doctor);

        Intent manage = new Intent().putExtra("HPATIENTS", patient()).putExtra("isPeerChat", false);
        HealthManageActivity health = shows(HealthManageActivity.class, manage, R.id.vp);
        ViewPager vp = (ViewPager) health.findViewById(R.id.vp);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals("张三", ((TitleView) health.findViewById(R.id.titleview)).getTitleValue());
        assertEquals(3, ((ViewGroup) health.findViewById(R.id.lyTabContainer)).getChildCount());
        vp.setCurrentItem(2);
        AppRunner.idle();
        // the pages are the record list, the condition charts and the reminders, each with its view
        Class<?>[] pages = {MedicalRecordsFragment.class, PatientConditionFragment.class, ReminderFragment.class};
        for (int i = 0; i < 3; i++) {
            Fragment page = health.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
            assertEquals(pages[i], page.getClass());
            assertNotNull(page.getView());
        }
        // the reminders page lists the patient's visits from the reminder history
        ListView reminders = ((PullToRefreshListView) health.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.vp + ":2").getView().findViewById(R.id.ptr)).getRefreshableView();
        assertTrue(AppRunner.waitFor(() -> reminders.getAdapter().getCount() - reminders.getHeaderViewsCount() == 1));
        // "添加日程" opens the schedule screen for this patient
        health.findViewById(R.id.addSchedule).performClick();
        Activity schedule = AppRunner.next(health);
        assertEquals(AddScheduleActivity.class, schedule.getClass());
        assertNotNull(schedule.findViewById(R.id.submit));
        assertFalse(schedule.isFinishing());

        shows(CaseDateSelectActivity.class, new Intent().putExtra("date", "2026-12-01"), R.id.datePicker);
        shows(RecordBirthSelectActivity.class, new Intent().putExtra("birth", "1960-05-04"), R.id.datePicker);
        Activity description = shows(CaseDescriptionEditActivity.class,
                new Intent().putExtra("description", "术后复查"), R.id.edtDescription);
        assertEquals("术后复查", ((EditText) description.findViewById(R.id.edtDescription)).getText().toString());
        shows(CaseHospitalSelectActivity.class, new Intent().putExtra("hospital", "第一医院"), R.id.edtHospital);
        shows(CaseTypeSelectActivity.class, new Intent().putExtra("case_type", new CaseType()), R.id.lv);
        shows(CaseDetailActivity.class, new Intent(), R.id.title);

        RecordCase c = recordCase();
        ImageViewActivity.list = c.getImageList();
        ImageViewActivity.image = c.getImageList().get(0);
        ImageViewActivity.editable = false;
        Activity images = shows(ImageViewActivity.class, new Intent(), R.id.vp);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.vp)).getAdapter().getCount());

        Intent record = new Intent().putExtra("record_case", c).putExtra("record_info", new RecordInfo());
        Activity detail = shows(RecordCaseDetailActivity.class, record, R.id.lv);
        // the info row, then one row per image
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv)).getAdapter().getCount());
        shows(RecordCaseEditActivity.class, record, R.id.gv);
    }

    /** A new record: the pickers' answers land in the editor's rows. */
    @Test
    public void pickersFillTheRecordEditor() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        Activity edit = shows(RecordCaseEditActivity.class,
                new Intent().putExtra("record_info", new RecordInfo()), R.id.gv);
        assertEquals("未录入", value(edit, R.id.lyDescription));
        // no picture yet: the grid shows the add tile alone
        assertEquals(1, ((AdapterView<?>) edit.findViewById(R.id.gv)).getAdapter().getCount());

        Activity description = pick(edit, R.id.lyDescription);
        ((EditText) description.findViewById(R.id.edtDescription)).setText("化疗第二周期");
        description.findViewById(R.id.btnOK).performClick();
        answer(edit, description);
        assertEquals("化疗第二周期", value(edit, R.id.lyDescription));

        Activity hospital = pick(edit, R.id.lyHospital);
        ((EditText) hospital.findViewById(R.id.edtHospital)).setText("第一医院");
        hospital.findViewById(R.id.btnOK).performClick();
        answer(edit, hospital);
        assertEquals("第一医院", value(edit, R.id.lyHospital));

        Activity type = pick(edit, R.id.lyCaseType);
        ListView types = (ListView) type.findViewById(R.id.lv);
        types.performItemClick(null, 2, 2);
        answer(edit, type);
        assertEquals(types.getAdapter().getItem(2), value(edit, R.id.lyCaseType));

        Activity date = pick(edit, R.id.lyDate);
        date.findViewById(R.id.btnOK).performClick();
        answer(edit, date);
        assertEquals(10, value(edit, R.id.lyDate).length());
    }

    private Intent started;

    private Activity pick(Activity edit, int row) throws Exception {
        edit.findViewById(row).performClick();
        started = shadowOf(edit).peekNextStartedActivity();
        return AppRunner.next(edit);
    }

    private void answer(Activity edit, Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(edit).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String value(Activity edit, int row) {
        return ((TextView) edit.findViewById(row).findViewById(R.id.tvValue)).getText().toString();
    }
}

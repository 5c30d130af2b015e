/*
 * Robolectric tests for the older hospital-arrangement, schedule-confirm and patient-list screens.
 * The first test opens each screen with a hand-built bean and checks the fields it shows. The
 * second test drives the arrangement flow from a patient's empty history to a saved remind and
 * back again. That flow shares one history activity: it launches the edit screen, the saved remind
 * is read back from the backend's reminds table, and the history screen refreshes only after the
 * edit screen's result is delivered to it by hand.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.contact.fragment.PatientsFragment;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.me.activity.ConfirmActivity;
import com.welnetro.doctor.ui.me.bean.Shedule;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeHistory;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.PatientsArrangements;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More screens of older versions: each opens with the extras its code reads; the old arrangement screens do their job. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensMoreTest {

    @Test
    public void eachOlderScreenOpens() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        HospitalArrangeBean arrangement = new HospitalArrangeBean();
        arrangement.setRemindId("r1");
        arrangement.setUserId("p1");
        arrangement.setPatientsId("p1");
        arrangement.setPatientsName("王五");
        arrangement.setDate("2030-01-02");
        arrangement.setStateId(2);
        arrangement.setContent("复查");

        // Under the HospitalArrange extra, the history screen shows the given arrangement: the
        // patient name becomes the title, the date lands in timeArrange and the operation bar is
        // visible.
        final Activity history = AppRunner.start(HospitalArrangeHistory.class,
                intent(HospitalArrangeHistory.class).putExtra("HospitalArrange", arrangement));
        assertEquals("王五", ((TitleView) history.findViewById(R.id.title)).getTitleValue());
        assertTrue(AppRunner.waitFor(() -> "2030-01-02".equals(text(history, R.id.timeArrange))));
        assertEquals(View.VISIBLE, history.findViewById(R.id.operation).getVisibility());

        Activity edit = AppRunner.start(PatientsArrangements.class,
                intent(PatientsArrangements.class).putExtra("HospitalArrange", arrangement));
        assertEquals("王五", text(edit, R.id.patientsName));
        // startsWith allows chooseData to carry more text after the date.
        assertTrue(text(edit, R.id.chooseData).startsWith("2030-01-02"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delArrangement).getVisibility());

        // The constructor's fourth and fifth arguments are the date and patient name, which the
        // confirm screen must show in date_content and patient_name.
        Shedule shedule = new Shedule(5, 7, 9, "2030-02-03", "赵六", "带上检查单", 0, "");
        Activity confirm = AppRunner.start(ConfirmActivity.class,
                intent(ConfirmActivity.class).putExtra("shedule", shedule).putExtra("position", 3));
        assertEquals("赵六", text(confirm, R.id.patient_name));
        assertEquals("2030-02-03", text(confirm, R.id.date_content));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm).getVisibility());

        // nothing hosts the fragment: a plain FragmentActivity does; a new doctor has no patients yet
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PatientsFragment patients = new PatientsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, patients).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(patients.isAdded());
        // The scroll view turning INVISIBLE marks that loading ended with no patients, and the
        // empty image must then be visible.
        assertTrue(AppRunner.waitFor(() -> patients.getView().findViewById(R.id.contactsScrollview)
                .getVisibility() == View.INVISIBLE));
        assertEquals(View.VISIBLE, patients.getView().findViewById(R.id.emptyImage).getVisibility());
    }

    @Test
    public void anArrangementMadeFromAPatientsHistoryBecomesTheNextOne() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        AppRunner.loginAs(doctor);
        // The patient id is built from the doctor id, so doctor 17 gives p17. This keeps the
        // reminds filter below tied to this doctor's patient.
        String patientId = "p" + doctor.id;
        Map<String, JSONObject> patientTable = AppRunner.backend().getStore().table("patients");
        synchronized (patientTable) {
            // The patient row is written into the store directly. HospitalArrangeHistory receives
            // only a SortModel carrying the id and name.
            patientTable.put(patientId, new JSONObject().put("patientId", patientId).put("name", "李四")
                    .put("phone", "13800000001").put("voipAccount", "v" + patientId));
        }
        SortModel patient = new SortModel();
        patient.setName("李四");
        patient.setPatientsId(patientId);

        final Activity history = AppRunner.start(HospitalArrangeHistory.class,
                intent(HospitalArrangeHistory.class).putExtra("HPATIENTS", patient));
        // With no arrangement yet, the date field shows the add prompt and the operation bar is
        // GONE.
        assertTrue(AppRunner.waitFor(() -> "请点击添加住院安排".equals(text(history, R.id.timeArrange))));
        assertEquals(View.GONE, history.findViewById(R.id.operation).getVisibility());

        history.findViewById(R.id.timeArrange).performClick();
        // The launch intent is kept so that the edit screen's result can be returned to history
        // later through receiveResult.
        Intent asked = shadowOf(history).peekNextStartedActivity();
        final Activity arrange = AppRunner.next(history);
        assertEquals("李四", text(arrange, R.id.patientsName));
        // sevenDay sets the date seven days ahead, which the saved remind's date is checked
        // against below.
        arrange.findViewById(R.id.sevenDay).performClick();
        ((EditText) arrange.findViewById(R.id.arrangementEditText)).setText("复查血常规");
        ((TitleViewBlue) arrange.findViewById(R.id.title)).getRightBtnContainer(0).performClick();
        assertTrue(AppRunner.waitFor(() -> arrange.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());

        // The expected date uses the default calendar and the same yyyy-MM-dd pattern. It rolls
        // over month ends, so the 28th of a 30-day month gives the 5th of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 7);
        final String inAWeek = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        List<JSONObject> reminds = new ArrayList<JSONObject>();
        Map<String, JSONObject> remindTable = AppRunner.backend().getStore().table("reminds");
        synchronized (remindTable) {
            for (JSONObject remind : remindTable.values()) {
                if (patientId.equals(remind.optString("patientId"))) {
                    reminds.add(remind);
                }
            }
        }
        // Exactly one remind for this patient shows that the save wrote once, for this doctor and
        // on the expected date.
        assertEquals(1, reminds.size());
        assertEquals(inAWeek, reminds.get(0).getString("date"));
        assertEquals(doctor.id, reminds.get(0).getString("doctorId"));

        // The result carries no data, so the history screen has to take the new date and remark
        // from somewhere other than this intent.
        shadowOf(history).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(AppRunner.waitFor(() -> inAWeek.equals(text(history, R.id.timeArrange))));
        assertEquals("复查血常规", text(history, R.id.remark));
        assertEquals(View.VISIBLE, history.findViewById(R.id.operation).getVisibility());
        // Once an arrangement exists the date field is disabled, so another add cannot be started
        // from history.
        assertFalse(history.findViewById(R.id.timeArrange).isEnabled());
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The cast to TextView means the id must name a TextView or a subclass of it, such as an
     * EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.ui.login.ReviewActivity;
import com.welnetro.doctor.ui.pay.MyIncomeRecordActivity;
import com.welnetro.doctor.ui.pay.activity.CheckBillActivity;
import com.welnetro.doctor.ui.pay.activity.IncomeDetailsActivity;
import com.welnetro.doctor.ui.registered.AuthenticationInformationActivity;
import com.welnetro.doctor.ui.registered.ChooseOutpatientTime;
import com.welnetro.doctor.ui.registered.PhoneVerifyCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens of older versions that the build holds open when started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Test
    public void eachOlderScreenOpens() throws Exception {
        AppRunner.loginAs(AppRunner.newDoctor());
        Class<?>[] screens = {PhoneVerifyCodeActivity.class, AuthenticationInformationActivity.class,
                ChooseOutpatientTime.class, MyIncomeRecordActivity.class, IncomeDetailsActivity.class,
                CheckBillActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            Activity activity = AppRunner.start(screen.asSubclass(Activity.class), intent);
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void theReviewScreensPhoneNumberIsDialled() throws Exception {
        Activity review = AppRunner.start(ReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class));
        TextView call = (TextView) review.findViewById(R.id.call);
        call.performClick();
        Intent dial = org.robolectric.Shadows.shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + call.getText(), dial.getDataString());
    }

    @Test
    public void theBillListsTheClosedConsultationsOfTheMonth() throws Exception {
        Store.Doctor doctor = AppRunner.newDoctor();
        AppRunner.loginAs(doctor);
        Map<String, JSONObject> orders = AppRunner.backend().getStore().table("orders");
        synchronized (orders) {
            orders.put("b1", new JSONObject().put("orderId", "b1").put("doctorId", doctor.id).put("orderValue", 2000)
                    .put("closed", true).put("closeTime", System.currentTimeMillis()).put("patientName", "张三")
                    .put("groupId", ""));
            orders.put("b2", new JSONObject().put("orderId", "b2").put("doctorId", doctor.id).put("orderValue", 500)
                    .put("closed", false).put("closeTime", System.currentTimeMillis()).put("groupId", ""));
        }
        final Activity bill = AppRunner.start(CheckBillActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckBillActivity.class));
        assertTrue(AppRunner.waitFor(() -> "20.00".equals(((TextView) bill.findViewById(R.id.countRealMoney))
                .getText().toString().replaceAll("[^0-9.]", ""))));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) bill.findViewById(R.id.ptr))
                .getRefreshableView();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

/*
 * Robolectric tests of the income and payment screens: balance, group income tabs, the paged
 * detail list, payout account binding, withdrawal with a verification code, consultation prices
 * and the older monthly income screens. Each test writes rows straight into the backend store's
 * tables through order(), AppRunner.group and direct puts. It then logs in, opens a screen,
 * usually through openFromMe, and polls with waitFor, because the screens load asynchronously.
 * Amounts are stored in fen and shown in yuan with two decimals, so 25 orders of 100 fen show as
 * 25.00. Results between screens are relayed by hand with receiveResult, passing the intent each
 * child was started with.
 */
package com.welnetro.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.common.view.TitleView2;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.patients.PatientsDetailsActivity;
import com.welnetro.doctor.ui.pay.MyIncomeRecordActivity;
import com.welnetro.doctor.ui.pay.activity.AddBankCardActivity;
import com.welnetro.doctor.ui.pay.activity.IncomeDetailActivity;
import com.welnetro.doctor.ui.pay.activity.SetConsultPriceActivity;
import com.welnetro.doctor.ui.pay.activity.WithdrawActivity;
import com.welnetro.doctor.ui.pay.activity.WithdrawDoneActivity;
import com.welnetro.doctor.ui.pay.activity.WithdrawingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.ContactEndpoints;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Test
    public void myIncomeShowsTheBalanceTheGroupsAndPagedDetails() throws Exception {
        // 25 closed personal orders of 100 fen each make 2500 fen, the 25.00 balance expected
        // below.
        Store.Doctor doctor = verifiedDoctor();
        for (int i = 0; i < 25; i++) {
            order(doctor, null, 100, i);
        }
        order(doctor, null, 900, 30).put("closed", false); // still open: not earned yet
        // AppRunner.group puts the first doctor as the group's admin. That is why this group
        // appears in the admin list and the next one, where the doctor is second, appears in the
        // member list.
        String own = AppRunner.group("肿瘤一组", doctor, AppRunner.newDoctor());
        AppRunner.group("会诊组", AppRunner.newDoctor(), doctor);
        // A 3000-fen group order. It is left out of the personal 25.00 and shows up as 30.00 on
        // the group row.
        order(doctor, own, 3000, 40);

        Activity income = openFromMe(doctor, R.id.income);
        TextView money = (TextView) income.findViewById(R.id.moneyText);
        assertTrue(AppRunner.waitFor(() -> "25.00".equals(money.getText().toString())));

        ((TitleView2) income.findViewById(R.id.titleView)).setChecked(1);
        // Switching to the second tab triggers its load. Idling lets that request start before the
        // wait.
        AppRunner.idle();
        ListView admin = (ListView) income.findViewById(R.id.myselfGroup);
        ListView member = (ListView) income.findViewById(R.id.addGroup);
        assertTrue(AppRunner.waitFor(() -> admin.getCount() == 1 && member.getCount() == 1));
        assertTrue(text(admin, 0).contains("肿瘤一组") && text(admin, 0).contains("30.00"));
        assertTrue(text(member, 0).contains("会诊组"));

        income.findViewById(R.id.detailText).performClick();
        Activity details = AppRunner.next(income);
        assertTrue(details instanceof IncomeDetailActivity);
        ListView list = (ListView) details.findViewById(R.id.listView);
        // The first page shows 20 of the 25 personal orders. The open order and the group order
        // are not listed.
        assertTrue(AppRunner.waitFor(() -> rows(list) == 20));
        // the user drags the list up until its end, which asks for the next page
        for (int i = 0; i < 10 && rows(list) < 25; i++) {
            // At most ten drags, stopping early once all 25 rows are loaded.
            dragUp(list);
            AppRunner.idle();
        }
        assertTrue(AppRunner.waitFor(() -> rows(list) == 25));
    }

    @Test
    public void aDoctorInNoGroupSeesThatTheGroupsTabIsEmpty() throws Exception {
        // This doctor belongs to no group, so the groups tab must show its empty image instead of
        // lists.
        Activity income = openFromMe(verifiedDoctor(), R.id.income);
        ((TitleView2) income.findViewById(R.id.titleView)).setChecked(1);
        AppRunner.idle();
        View empty = income.findViewById(R.id.emptyImage);
        assertTrue(AppRunner.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void aDoctorBindsAlipayRebindsItWithdrawsAndSeesTheBalanceChange() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        // Personal income is 3000 + 2500 = 5500 fen, shown as 55.00. The group's 2000 fen is kept
        // separate.
        order(doctor, null, 3000, 1);
        order(doctor, null, 2500, 2);
        String own = AppRunner.group("肿瘤一组", doctor);
        order(doctor, own, 2000, 3);

        Activity income = openFromMe(doctor, R.id.income);
        TextView money = (TextView) income.findViewById(R.id.moneyText);
        assertTrue(AppRunner.waitFor(() -> "55.00".equals(money.getText().toString())));

        // no account yet: the bind screen opens, and binding goes on to the withdrawal
        income.findViewById(R.id.alipayLayout).performClick();
        // The screen looks up the payout account asynchronously before deciding which screen to
        // start, so the test waits for a started activity.
        assertTrue(AppRunner.waitFor(() -> shadowOf(income).peekNextStartedActivity() != null));
        Activity bind = AppRunner.next(income);
        assertTrue(bind instanceof AddBankCardActivity);
        ((EditText) bind.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) bind.findViewById(R.id.accountEdit)).setText("zhangsan@example.com");
        bind.findViewById(R.id.btnSubmit).performClick();
        // A successful bind finishes the bind screen and starts the withdrawal screen from it.
        // That is why next() is taken from bind.
        assertTrue(AppRunner.waitFor(() -> bind.isFinishing()));
        Activity withdraw = AppRunner.next(bind);
        assertTrue(withdraw instanceof WithdrawActivity);
        ListView items = (ListView) withdraw.findViewById(R.id.withdrawView);
        // Two withdrawable items: the doctor's own income and the group's income.
        assertTrue(AppRunner.waitFor(() -> items.getCount() == 2));

        // rebind: the first press unlocks the fields, the second sends the new account
        withdraw.findViewById(R.id.alipaylayout).performClick();
        Activity rebind = AppRunner.next(withdraw);
        rebind.findViewById(R.id.btnSubmit).performClick();
        ((EditText) rebind.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) rebind.findViewById(R.id.accountEdit)).setText("13900001111");
        rebind.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRunner.waitFor(() -> rebind.isFinishing()));
        // The withdrawal screen refreshes its account line only from this relayed result, which it
        // matches by the rebind screen's own intent.
        shadowOf(withdraw).receiveResult(rebind.getIntent(),
                shadowOf(rebind).getResultCode(), shadowOf(rebind).getResultIntent());
        assertEquals("13900001111", ((TextView) withdraw.findViewById(R.id.accountText)).getText().toString());

        // the doctor's own 55.00 and the group's 20.00
        pick(items, 0);
        pick(items, 1);
        // With both items picked, the next button starts the code-entry screen.
        withdraw.findViewById(R.id.btnNext).performClick();
        Activity withdrawing = AppRunner.next(withdraw);
        assertTrue(withdrawing instanceof WithdrawingActivity);
        Store store = AppRunner.backend().getStore();
        // The backend issues a code under "draw:" plus the doctor's id. The test waits for it,
        // then types it in.
        assertTrue(AppRunner.waitFor(() -> store.issuedCode("draw:" + doctor.id) != null));
        ((EditText) withdrawing.findViewById(R.id.codeEdit)).setText(store.issuedCode("draw:" + doctor.id));
        withdrawing.findViewById(R.id.btnDone).performClick();
        assertTrue(AppRunner.waitFor(() -> withdrawing.isFinishing()));
        // Finishing the withdrawal closes the chooser screen as well, leaving the income screen
        // under the done screen.
        assertTrue(withdraw.isFinishing());
        Activity done = AppRunner.next(withdrawing);
        assertTrue(done instanceof WithdrawDoneActivity);
        done.findViewById(R.id.btnBack).performClick();

        // Once everything is withdrawn, the income screen's balance drops to 0.00.
        assertTrue(AppRunner.waitFor(() -> "0.00".equals(money.getText().toString())));
        int drawn = 0;
        // Adds up this doctor's withdrawals: 5500 own plus 2000 group gives 7500 fen. Each
        // withdrawal must carry the account set by the rebind, not the first one.
        for (JSONObject w : store.table("withdrawals").values()) {
            if (doctor.id.equals(w.getString("doctorId"))) {
                assertEquals("13900001111", w.getString("alipayAccount"));
                drawn += w.getInt("balance");
            }
        }
        assertEquals(7500, drawn);
    }

    @Test
    public void aDoctorSetsThePersonalPriceAndTheGroupPriceOfHisOwnGroup() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        String own = AppRunner.group("肿瘤一组", doctor);
        AppRunner.group("会诊组", AppRunner.newDoctor(), doctor);

        Activity prices = openFromMe(doctor, R.id.price_layout);
        ListView groups = (ListView) prices.findViewById(R.id.group_price);
        // Both groups are listed, the one the doctor runs and the one they only joined.
        assertTrue(AppRunner.waitFor(() -> groups.getCount() == 2));

        prices.findViewById(R.id.my_price).performClick();
        Activity personal = AppRunner.next(prices);
        ListView tiers = (ListView) personal.findViewById(R.id.price_list);
        assertTrue(AppRunner.waitFor(() -> tiers.getCount() == 5));
        // Picks tier position 3. The stored priceId becomes "4", and the group pick at position 1
        // below stores "2": the id is the position plus one.
        tiers.performItemClick(tiers.getAdapter().getView(3, null, tiers), 3, 3);
        assertTrue(AppRunner.waitFor(() -> personal.isFinishing()));
        shadowOf(prices).receiveResult(personal.getIntent(),
                shadowOf(personal).getResultCode(), shadowOf(personal).getResultIntent());
        TextView myPrice = (TextView) prices.findViewById(R.id.my_price).findViewById(R.id.price);
        assertEquals("20.00元", myPrice.getText().toString());
        assertEquals("4", AppRunner.backend().getStore().table("doctorPrices").get(doctor.id).getString("priceId"));

        // Position 0 is the group this doctor administers, so its price screen opens.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Activity groupPrice = AppRunner.next(prices);
        assertTrue(groupPrice instanceof SetConsultPriceActivity);
        ListView groupTiers = (ListView) groupPrice.findViewById(R.id.price_list);
        assertTrue(AppRunner.waitFor(() -> groupTiers.getCount() == 5));
        groupTiers.performItemClick(groupTiers.getAdapter().getView(1, null, groupTiers), 1, 1);
        assertTrue(AppRunner.waitFor(() -> groupPrice.isFinishing()));
        assertEquals("2", AppRunner.backend().getStore().table("groups").get(own).getString("groupPriceId"));

        // only a group's admin may set its price
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        // Position 1 is the group the doctor only joined. Nothing starts, and a toast says the
        // doctor is not its admin.
        assertNull(shadowOf(prices).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不是这个群的管理员"));
    }

    @Test
    public void withdrawalRulesTheEmptyListTheMinimumAndAWrongCode() throws Exception {
        Store.Doctor doctor = verifiedDoctor();
        // A stored account makes the payout row go straight to the withdrawal screen, skipping the
        // bind screen.
        AppRunner.backend().getStore().table("alipay").put(doctor.id,
                new JSONObject().put("alipayName", "李四").put("alipayAccount", "lisi@example.com"));
        Activity income = openFromMe(doctor, R.id.income);

        // nothing earned yet: an empty list, no crash
        income.findViewById(R.id.alipayLayout).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(income).peekNextStartedActivity() != null));
        Activity empty = AppRunner.next(income);
        // The result is ignored. The condition never holds, so this only lets pending work run
        // until the wait times out before the list's visibility is checked.
        AppRunner.waitFor(() -> false);
        assertEquals(View.GONE, empty.findViewById(R.id.withdrawView).getVisibility());
        // Closed so the next click's screen is the one AppRunner.next returns.
        empty.finish();

        order(doctor, null, 3000, 1);
        order(doctor, AppRunner.group("肿瘤一组", doctor), 4000, 2);
        income.findViewById(R.id.alipayLayout).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(income).peekNextStartedActivity() != null));
        Activity withdraw = AppRunner.next(income);
        ListView items = (ListView) withdraw.findViewById(R.id.withdrawView);
        assertTrue(AppRunner.waitFor(() -> items.getCount() == 2));
        // The doctor's own 30.00 alone is refused with the empty-money message and nothing starts.
        // Adding the group's 40.00 lets the withdrawal go on.
        pick(items, 0);
        withdraw.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(withdraw).getNextStartedActivity());
        assertEquals(income.getString(R.string.withdraw_empty_money), ShadowToast.getTextOfLatestToast());

        pick(items, 1);
        withdraw.findViewById(R.id.btnNext).performClick();
        Activity withdrawing = AppRunner.next(withdraw);
        Store store = AppRunner.backend().getStore();
        assertTrue(AppRunner.waitFor(() -> store.issuedCode("draw:" + doctor.id) != null));
        // Takes the issued code plus one, modulo 1000000, padded to six digits. The result always
        // differs from the issued code and keeps its form, so 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(store.issuedCode("draw:" + doctor.id)) + 1) % 1000000);
        ((EditText) withdrawing.findViewById(R.id.codeEdit)).setText(wrong);
        withdrawing.findViewById(R.id.btnDone).performClick();
        // String.valueOf turns a missing toast into "null" rather than throwing. The expected text
        // carries the server's error code for this rejection.
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1012")));
        // The code screen stays open, and no withdrawal row mentions this doctor's id.
        assertTrue(!withdrawing.isFinishing() && !store.table("withdrawals").toString().contains(doctor.id));
    }

    @Test
    public void theOlderIncomeScreensShowTheMonthsOwnAndGroupIncome() throws Exception {
        Store store = AppRunner.backend().getStore();
        Store.Doctor doctor = verifiedDoctor();
        String groupId = AppRunner.group("肿瘤一组", doctor);
        // The group's price applies to consultations in the group chat.
        store.table("groups").get(groupId).put("groupPriceId", "3"); // 10 yuan a consultation
        store.table("doctorPrices").put(doctor.id, new JSONObject().put("priceId", "2")); // 5 yuan
        JSONObject own = ContactEndpoints.addPatient(store, "周敏", "13911110001");
        // The first patient is the doctor's friend. The second is reached only through the work
        // group.
        ContactEndpoints.befriend(store, doctor, own.getString("patientId"));
        JSONObject member = ContactEndpoints.addPatient(store, "郑强", "13911110002");
        ContactEndpoints.addGroupPatient(store, groupId, member.getString("patientId"), doctor.id);
        Activity main = AppRunner.loginAs(doctor);
        // a consultation in the patient's own chat, and one in the work group's chat with its patient
        consult(main, own, null);
        consult(main, member, groupId);

        // Started directly rather than from the me tab. It lists one row per income source with
        // its question count.
        Activity income = AppRunner.start(MyIncomeRecordActivity.class, new Intent());
        ListView rows = (ListView) income.findViewById(R.id.questionList);
        assertTrue(AppRunner.waitFor(() -> rows.getCount() == 2));
        assertTrue(text(rows, 0).startsWith("个人 共1个问题") && text(rows, 1).startsWith("肿瘤一组 共1个问题"));
        String[][] entries = {{"+5", "周敏"}, {"+10", "郑强"}}; // the doctor's own entry, then the group's
        for (int i = 0; i < 2; i++) {
            pick(rows, i);
            // Each row opens its own detail screen, which lists exactly that source's one
            // consultation.
            ListView list = (ListView) AppRunner.next(income).findViewById(R.id.incomeListView);
            assertTrue(AppRunner.waitFor(() -> rows(list) == 1));
            assertTrue(text(list, 0).contains(entries[i][0]) && text(list, 0).contains(entries[i][1]));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Store.Doctor verifiedDoctor() throws Exception {
        // Sets start to 1 while holding the store's lock, the same object the tests read tables
        // from. The tests here need this value on their doctor before logging in.
        Store.Doctor doctor = AppRunner.newDoctor();
        synchronized (AppRunner.backend().getStore()) {
            doctor.start = 1;
        }
        return doctor;
    }

    /** Logs in, opens the me tab and taps one of its rows; returns the screen it opened. */
    private static Activity openFromMe(Store.Doctor doctor, int row) throws Exception {
        // Logs in, switches to the me tab and lets it settle, then taps the row and returns the
        // screen it started.
        Activity main = AppRunner.loginAs(doctor);
        main.findViewById(R.id.tab_me).performClick();
        AppRunner.idle();
        main.findViewById(row).performClick();
        return AppRunner.next(main);
    }

    /** The doctor opens the patient's details (in the work group groupId, if any), chats and closes the consultation. */
    private static void consult(Activity main, JSONObject patient, String groupId) throws Exception {
        ECContacts contact = new ECContacts(patient.getString("voipAccount"));
        contact.setPatientsId(patient.getString("patientId"));
        contact.setNickname(patient.getString("name"));
        // groupId is null for the patient's own chat and the work group's id otherwise.
        Activity details = AppRunner.start(PatientsDetailsActivity.class, new Intent(main, PatientsDetailsActivity.class)
                .putExtra("HPATIENTS", contact).putExtra("groupId", groupId));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900)); // past the double-tap guard
        // Opens the chat, which starts asynchronously, so the test waits for the started intent
        // before taking it.
        details.findViewById(R.id.sendMsg).performClick();
        assertTrue(AppRunner.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
        Activity chat = AppRunner.next(details);
        ((EditText) chat.findViewById(R.id.chatting_content_et)).setText("请按时复查");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // The close bar appears only once the sent message has gone through, so the test waits for
        // it.
        View close = chat.findViewById(R.id.colseRel);
        assertTrue(AppRunner.waitFor(() -> close.getVisibility() == View.VISIBLE));
        // Clears earlier toasts so the wait below can only succeed on this close's success
        // message.
        ShadowToast.reset();
        chat.findViewById(R.id.closeBtn).performClick();
        // Confirms the close in the dialog through its right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertTrue(AppRunner.waitFor(() -> "订单关闭成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A consultation order as the chat's order endpoints leave it, closed minutesAgo minutes ago. */
    private static JSONObject order(Store.Doctor doctor, String groupId, int fen, int minutesAgo) throws Exception {
        Store store = AppRunner.backend().getStore();
        // The store's next id serves both as the order's key and in the patient's name, so every
        // order is distinct.
        String id = store.nextId();
        JSONObject o = new JSONObject().put("orderId", id).put("doctorId", doctor.id).put("orderValue", fen)
                .put("patientName", "患者" + id).put("closed", true)
                .put("closeTime", System.currentTimeMillis() - minutesAgo * 60000L);
        // Personal orders carry no groupId. That field alone makes an order group income.
        if (groupId != null) {
            o.put("groupId", groupId);
        }
        store.table("orders").put(id, o);
        return o;
    }

    private static String text(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of a visible child, so rows off screen or
        // not yet laid out can be read.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    /**
     * Depth-first walk that appends the text of every TextView, including subclasses such as
     * buttons and edit fields, each followed by a space. Other leaf views add nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static int rows(ListView list) {
        // Counts only data rows, leaving out header and footer views such as a loading footer.
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /**
     * A finger drag from 10 px above the bottom up to near the top. With a height of 500, each of
     * the ten moves steps (500 - 20) / 10 = 48 px, from y 490 to 10. Moves are 10 ms apart and the
     * release comes at 500 ms.
     */
    private static void dragUp(View v) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        int y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            y -= (v.getHeight() - 20) / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pick(ListView list, int position) {
        // Clicks with a freshly made row view and passes the position as the id, which the click
        // handlers receive.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

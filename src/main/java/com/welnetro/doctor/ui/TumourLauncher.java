package com.welnetro.doctor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.upgrade.Software;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.core.SDKCoreHelper;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.ui.common.RedPointPreferences;
import com.welnetro.doctor.ui.loginSuccessful.LoginSuccessfulRequestNewWork;
import com.welnetro.doctor.ui.me.utils.UpdateUtil;
import com.welnetro.doctor.ui.toolkit.ToolkitsFragment;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 主界面: the four tabs (conversations, contacts, toolkit, me), their unread counts and red
 * points. It logs the IM cloud in and, once after a login, loads the doctor's groups, contacts and
 * group members.
 */
public class TumourLauncher extends BaseFragmentActivity implements View.OnClickListener,
        ConversationListFragment.OnUpdateMsgUnreadCountsListener,
        ConversationListFragment.OnMsgUnreadCountsListener,
        ContactListFragment.OnMsgUnreadCountsListener {

    /** The running main screen, the context of a new login when the server asks for one. */
    public static Context mLauncherUI;
    private static TumourLauncher instance;

    /** Each tab's fragment, and the local broadcast that tells it that it is shown. */
    private static final String[] TAB_ACTIONS = {"conversationListFragment", "ContactListFragment",
            "ToolkitsFragment", "meFragment"};
    private final Fragment[] fragments = new Fragment[4];
    private View[] tabs;
    private TextView unreadCount;
    private View contactPoint, toolkitPoint;
    private int current = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnUpdateMsgUnreadCounts();
        }
    };

    public static TumourLauncher getInstance() {
        return instance;
    }

    /** Height of the status bar, where an overlay starts below it. */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Drops the messages stored before they were kept per doctor. */
    public static void delSQLData(SQLiteDatabase db) {
        db.delete("im_message", null, null);
        db.delete("im_thread", null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mLauncherUI = this;
        setContentView(R.layout.main_tab);
        tabs = new View[]{findViewById(R.id.tab_conversation), findViewById(R.id.tab_contact),
                findViewById(R.id.tab_toolkit), findViewById(R.id.tab_me)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        unreadCount = (TextView) findViewById(R.id.tab_unread_count);
        contactPoint = findViewById(R.id.tab_contact_point);
        toolkitPoint = findViewById(R.id.tab_toolkit_point);
        fragments[0] = new ConversationListFragment();
        fragments[1] = new ContactListFragment();
        fragments[2] = new ToolkitsFragment();
        fragments[3] = new MeFragment();
        ConversationListFragment.addListener((ConversationListFragment.OnMsgUnreadCountsListener) this);
        ContactListFragment.addListener((ContactListFragment.OnMsgUnreadCountsListener) this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(R.id.tab_content, fragment);
        }
        ft.commit();
        showTab(0);

        SDKCoreHelper.init(this);
        if (getSharedPreferences("launcher", MODE_PRIVATE).getBoolean("loginSuccessfulRequestNewWork", true)) {
            LoginSuccessfulRequestNewWork.getChattingGroupFormNetWork(this);
            LoginSuccessfulRequestNewWork.getContactList(this);
            LoginSuccessfulRequestNewWork.getGroupMemberList(this);
        }
        SystemVersionUtils.registerAppReceiver(this, receiver, new IntentFilter("com.tumor.ConversationList.refresh"));
        displayMedicalToolRedPoint();
        EventBus.getDefault().register(this);
        if (!UserManager.getInstance().isLogined()) { // the saved token was refused before this screen opened
            onEventMainThread("auto_login_error");
        }
        // a newer version is offered here once the start's check is over (else its Software event comes)
        if (APIService.isReqUpgrade) {
            onEventMainThread(new Software());
        }
    }

    public void onEventMainThread(Software software) {
        UpdateUtil.getInstance().checkUpdate(this, false, false, true);
    }

    /** The server refused the saved token: the login screen comes back. */
    public void onEventMainThread(String event) {
        if ("auto_login_error".equals(event)) {
            UserManager.getInstance().gotoLoginActivity(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnUpdateMsgUnreadCounts();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
            mLauncherUI = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        current = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        ft.commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TAB_ACTIONS[index]));
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {
        int count = IMessageSqlManager.qureyAllSessionUnreadCount();
        unreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
        unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void contactTips(boolean isShow) {
        contactPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /** The toolkit tab shows a red point while one of the toolkit's new tools is unseen. */
    public void displayMedicalToolRedPoint() {
        boolean show = !RedPointPreferences.hasDisplayed(this, "red_point_toolkitframent_medical_tool")
                || !RedPointPreferences.hasDisplayed(this, "red_point_toolkitframent_questionnaire")
                || !RedPointPreferences.hasDisplayed(this, "red_point_toolkitframent_mass_assistant");
        toolkitPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Asks the server for a new upload token for voice messages and keeps it. */
    public void getRecordToken() {
        APIService.getInstance().reqRecordQiuToken(this, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    UserManager.getInstance().setRecordToken(resultJo.optString("host"),
                            resultJo.optString("token"));
                }
            }
        });
    }
}

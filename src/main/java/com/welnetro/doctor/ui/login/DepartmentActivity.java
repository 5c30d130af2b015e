/*
 * Lists departments from the dept_item resource and either returns the tapped one at once or saves
 * it to the user's profile first. When the "selectDepartment" extra is true, a tap broadcasts the
 * chosen DoctorInfoBean and closes the screen. Otherwise the tap starts an updateInformation
 * request that names "departmentSuccess" and "departmentError" as its result events, and
 * onEventMainThread receives those through EventBus. On success it sends the same broadcast, shows
 * a toast and closes. The activity stays registered with EventBus from initData until onDestroy.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectSomethingAdapter;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * @Title: DepartmentActivity.java
 * @Package com.welnetro.doctor.ui.login
 */
public class DepartmentActivity extends BaseActivity {
    /**
     * Extra key for the department bean in the broadcast; its value is the string "province", and
     * receivers must read that key.
     */
    public static final String DEPARTMENT = "province";

    /**
     * Action of the broadcast that carries the chosen department.
     */
    public static final String DEPARTMENT_BROADCAST = "com.welnetro.doctor.ui.login.DepartmentActivity";

    private boolean formSelectDepartment;

    private SelectSomethingAdapter departmentsAdapter;

    private List<String> departments;

    /**
     * Set on each tap and read by the success handler, so the broadcast carries the last tapped
     * row.
     */
    private DoctorInfoBean doctorInfoBean;

    /**
     * EventBus delivers every posted String here, on the main thread; the two names match those
     * passed to updateInformation below, and hideDialog runs for any string, matched or not.
     */
    public void onEventMainThread(String event) {
        if (event.equals("departmentSuccess")) {
            Intent intent = new Intent();
            intent.setAction(DEPARTMENT_BROADCAST);
            intent.putExtra(DEPARTMENT, doctorInfoBean);
            sendBroadcast(intent);
            ToastUtil.showMessage("修改成功");
            finish();
        } else if (event.equals("departmentError")) {
            // On failure the screen stays open so another row can be picked.
            ToastUtil.showMessage("提交失败");
        }
        hideDialog();
    }

    @Override
    protected void initData() {
        // Registration must come before any request is sent, or its result event would not reach
        // this activity.
        EventBus.getDefault().register(this);
        formSelectDepartment = getIntent().getBooleanExtra("selectDepartment", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in initData, so a destroyed activity is no
        // longer sent events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_something;
    }

    @Override
    protected void initView() {
        TitleViewBlue title = (TitleViewBlue) findViewById(R.id.title);
        ListView departmentsListView = (ListView) findViewById(R.id.select_list);
        departmentsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        departments = Arrays.asList(getResources().getStringArray(R.array.dept_item));
        // The department names are turned into DoctorInfoBean items, so each row carries both the
        // name and the id sent in the request.
        departmentsAdapter = new SelectSomethingAdapter(DepartmentActivity.this,
                DoctorInfoManagerUtil.getInfo(departments), 4);
        departmentsListView.setAdapter(departmentsAdapter);
        departmentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row in the adapter before the bean is read.
                departmentsAdapter.setCheckBoxFlag(position);
                doctorInfoBean = (DoctorInfoBean) departmentsAdapter.getItem(position);
                // Selection-only mode returns the bean at once by broadcast and makes no network
                // call.
                if (formSelectDepartment) {
                    Intent intent = new Intent();
                    intent.setAction(DEPARTMENT_BROADCAST);
                    intent.putExtra(DEPARTMENT, doctorInfoBean);
                    sendBroadcast(intent);
                    finish();
                } else {
                    // If checkNetWork returns false, no request is made and the dialog is not
                    // shown.
                    if (checkNetWork()) {
                        showDialog();
                        // Only the department name and id are filled in and every other field is
                        // null; the last two arguments are the event names onEventMainThread
                        // handles.
                        UserManager.getInstance()
                                .updateInformation(null, null, doctorInfoBean.getName(), null, null, null, null, null,
                                        null, doctorInfoBean.getId(), "departmentSuccess", "departmentError");
                    }
                }

            }
        });
        title.setTitleString("选择科室");
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int index) {
            }

            @Override
            public void OnLeftClick(int index) {
                DepartmentActivity.this.finish();
            }
        });
    }

    /**
     * Nothing is reloaded here; the list comes from a fixed resource.
     */
    @Override
    protected void refreshData() {
    }

}

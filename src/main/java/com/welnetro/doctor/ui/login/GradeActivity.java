/*
 * Lists job titles from the title_item resource and either returns the tapped one at once or saves
 * it to the user's profile first. When the "selectGrade" extra is true, a tap broadcasts the title
 * string under GRADE and closes the screen. Otherwise it calls updateInformation with the title
 * and the event names "gradeSuccess" and "gradeError", and onEventMainThread, registered with
 * EventBus from initData to onDestroy, broadcasts and closes on success.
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
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * @Title: GradeActivity.java
 * @Package com.welnetro.doctor.ui.login
 */
public class GradeActivity extends BaseActivity {
    /**
     * Extra key for the chosen title string in the broadcast.
     */
    public static final String GRADE = "com.welnetro.doctor.ui.login.GradeActivity.grade";

    public static final String GRADE_BROADCAST = "com.welnetro.doctor.ui.login.GradeActivity";

    private SelectSomethingAdapter gradesAdapter;

    private List<String> grades;

    private boolean fromSelectGrade;

    /**
     * Holds the last tapped title so the success handler can broadcast it after the request
     * returns.
     */
    private String gradeString;

    /**
     * Handles every String event posted on EventBus; only the two names passed to
     * updateInformation trigger an action, but the dialog is hidden after any of them.
     */
    public void onEventMainThread(String event) {
        if (event.equals("gradeSuccess")) {
            Intent intent = new Intent();
            intent.setAction(GRADE_BROADCAST);
            intent.putExtra(GRADE, gradeString);
            sendBroadcast(intent);
            ToastUtil.showMessage("修改成功");
            finish();
        } else if (event.equals("gradeError")) {
            ToastUtil.showMessage("提交失败");
        }
        hideDialog();
    }

    @Override
    protected void initData() {
        // Registration must come before any request, or the result event would be missed.
        EventBus.getDefault().register(this);
        fromSelectGrade = getIntent().getBooleanExtra("selectGrade", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with initData, so a destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_something;
    }

    @Override
    protected void initView() {
        TitleViewBlue title = (TitleViewBlue) findViewById(R.id.title);
        ListView gradesListView = (ListView) findViewById(R.id.select_list);
        gradesListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        grades = Arrays.asList(getResources().getStringArray(R.array.title_item));
        // This adapter takes the plain string list, so the title comes from grades by position and
        // not from a bean.
        gradesAdapter = new SelectSomethingAdapter(GradeActivity.this, grades);
        gradesListView.setAdapter(gradesAdapter);
        gradesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gradeString = grades.get(position);
                gradesAdapter.setCheckBoxFlag(position);
                // Selection-only mode broadcasts right away and makes no network call.
                if (fromSelectGrade) {
                    Intent intent = new Intent();
                    intent.setAction(GRADE_BROADCAST);
                    intent.putExtra(GRADE, gradeString);
                    sendBroadcast(intent);
                    finish();
                } else {
                    // When checkNetWork returns false, no request is made and the dialog is not
                    // shown.
                    if (checkNetWork()) {
                        showDialog();
                        // The title goes in the fourth argument with the other profile fields
                        // null; the final two arguments name the events handled above.
                        UserManager.getInstance()
                                .updateInformation(null, null, null, gradeString,
                                        null, null, null, null, null, null, "gradeSuccess", "gradeError");
                    }
                }

            }
        });
        title.setTitleString("选择职称");
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int index) {
            }

            @Override
            public void OnLeftClick(int index) {
                GradeActivity.this.finish();
            }
        });
    }

    /**
     * Nothing is reloaded here; the titles come from a fixed resource.
     */
    @Override
    protected void refreshData() {
    }

}

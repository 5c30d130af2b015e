/*
 * Shows the doctor's income for one month, as a personal row plus one row per group, with buttons
 * to step back and forward by month. refreshData sets the current month as the anchor.
 * getCurrentYearAndMonth turns the month offset into a yyyy-MM key and updates the label, and
 * reqTotalIncome fetches that month. The reply is turned into QuestionsBean rows and posted
 * through a Handler to the adapter. Tapping a row opens the details screen with the row and the
 * month state. The title's right button opens a popup whose item leads to adding a bank card.
 */
package com.welnetro.doctor.ui.pay;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.pay.activity.AddBankCardActivity;
import com.welnetro.doctor.ui.pay.activity.IncomeDetailsActivity;
import com.welnetro.doctor.ui.pay.activity.QuestionsActivity;
import com.welnetro.doctor.ui.pay.adapter.QuestionTotalAdapter;
import com.welnetro.doctor.ui.pay.bean.QuestionsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIncomeRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The month when refreshData last ran; it is the anchor for all month offsets and the upper
     * bound for stepping forward.
     */
    private int year_c;
    private int month_c;
    private TextView currentMonth;
    private Button forwardMonth;
    private Button backMonth;
    private int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private int jumpYear = 0;
    /**
     * The year and month currently displayed, rewritten on each call to getCurrentYearAndMonth and
     * compared against year_c and month_c to enable or grey the forward button.
     */
    private int stepYear;
    private int stepMonth;
    private ListView questionList;

    private PopupWindow popupWindow;
    private TitleViewBlue title;
    private QuestionTotalAdapter questionTotalAdapter;

    /**
     * Built on the UI thread when the activity is created, so rows sent from the HTTP callback are
     * applied to the list on that thread. Message 1 carries the row list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<QuestionsBean> list = (List<QuestionsBean>) msg.obj;
                    questionTotalAdapter.setQuestionsBeans(list);
                    // An empty month hides the list completely instead of showing an empty list.
                    if (list.isEmpty()) {
                        questionList.setVisibility(View.GONE);
                    } else {
                        questionList.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    private ImageView questionAll;
    private int myQuestionNum;
    private int myIncomeVirtual;
    private String myIncomeRMB;


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_income_record;
    }

    @Override
    protected void initView() {
        // The view fields used on the next lines are not assigned anywhere else in this class, so
        // this call must come before them.
        ViewAttacher.attach(this);
        questionTotalAdapter = new QuestionTotalAdapter(this);
        questionList.setAdapter(questionTotalAdapter);
        forwardMonth.setOnClickListener(this);
        backMonth.setOnClickListener(this);
        questionAll.setOnClickListener(this);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int type) {
                finish();
            }

            @Override
            public void onRightClick(int type) {
                showPopupWindow();
            }
        });

		/*问题明细列表*/
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the personal row and type 2 a group row, as set in reqTotalIncome; the
                // same value is used to pick the analytics event below.
                QuestionsBean bean = (QuestionsBean) questionTotalAdapter.getItem(position);
                Intent intent = new Intent(MyIncomeRecordActivity.this, IncomeDetailsActivity.class);
                int type = bean.getType();
                intent.putExtra("groupOrMe", type);
                intent.putExtra("QuestionsBean",bean);

                // The full month state is forwarded so the details screen can start from the month
                // shown here.
                intent.putExtra("year_c", year_c);
                intent.putExtra("month_c", month_c);
                intent.putExtra("stepYear", stepYear);
                intent.putExtra("stepMonth", stepMonth);
                intent.putExtra("jumpMonth",jumpMonth);
                intent.putExtra("jumpYear",jumpYear);
                MyIncomeRecordActivity.this.startActivity(intent);
                if(1 == type) {
                    MobclickAgent.onEvent(MyIncomeRecordActivity.this,
                            "my_income_doctor");
                }else if(2 == type ) {
                    MobclickAgent.onEvent(MyIncomeRecordActivity.this,
                            "my_income_group");
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        // Only year and month are taken from the current date, split from the yyyy-MM text. The
        // same text is used directly as the first request key.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String currentDate = sdf.format(date);   //当期日期
        String[] dateSplit = currentDate.split("-");
        year_c = Integer.parseInt(dateSplit[0]);
        month_c = Integer.parseInt(dateSplit[1]);
        stepYear = year_c;
        stepMonth = month_c;
        currentMonth.setText(year_c + "年" + month_c + "月");   //初始化当前月份

        // stepYear and stepMonth now equal the current month, so the forward button's check in
        // onClick blocks moving past it.
        reqTotalIncome(currentDate);
    }

    @Override
    public void onClick(View v) {
        isClickBlocked();
        switch (v.getId()) {
            case R.id.forwardMonth:  //前一月
                jumpMonth--;
                // The month label and stepYear/stepMonth are updated while building the argument,
                // before any network or verification check, so the label moves even if no request
                // is sent.
                reqTotalIncome(getCurrentYearAndMonth(jumpMonth, jumpYear));
                /*设置后退按钮是否可点击*/
                if ((stepYear < year_c) || (stepYear <= year_c && stepMonth < month_c)) {
                    // After stepping back, the shown month is always earlier than the current one,
                    // so the forward button is shown as active.
                    backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
                }

                MobclickAgent.onEvent(this,
                        "my_income_premonth");
                break;
            case R.id.backMonth:    //后一月
                // Moving forward is allowed only while the shown month is earlier than the month
                // when refreshData ran.
                if ((stepYear < year_c) || (stepYear <= year_c && stepMonth < month_c)) {
                    jumpMonth++;
                    reqTotalIncome(getCurrentYearAndMonth(jumpMonth, jumpYear));

                    MobclickAgent.onEvent(this,
                            "my_income_nextmonth");
                }
                /*设置当前月份时，后退按钮不可点击*/
                if (stepYear == year_c && stepMonth == month_c) {
                    // The check runs after the step above, so the click that reaches the current
                    // month also greys the button.
                    backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
                }
                break;
            case R.id.questionAll:
                Intent question = new Intent(MyIncomeRecordActivity.this, QuestionsActivity.class);
                MyIncomeRecordActivity.this.startActivity(question);

                MobclickAgent.onEvent(this,
                        "my_income_question");

                break;
            case R.id.bind_bank_card:
                // This id exists only in the popup layout, and its listener is set in
                // showPopupWindow, so popupWindow has been created when this case runs.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                MobclickAgent.onEvent(this,
                        "my_income_cash");

                // The bank-card screen opens only when the network check passes; the analytics
                // event above is recorded either way.
                boolean isConnNet = NetWorkUtils.checkNetWork(true);
                if (isConnNet) {
                    Intent intent = new Intent(MyIncomeRecordActivity.this, AddBankCardActivity.class);
                    MyIncomeRecordActivity.this.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取当前年份和月份
     *
     * @param jumpMonth 相对当前月份的偏移月数
     * @param jumpYear  相对当前年份的偏移年数
     * @return 格式为yyyy-MM的日期
     */
    private String getCurrentYearAndMonth(int jumpMonth, int jumpYear) {
        //每滑动一次，增减一个月
        stepYear = year_c + jumpYear;
        // Turns an offset from the anchor month into a 1 to 12 month and its year. Example:
        // month_c 12 with jumpMonth 1 gives 13, so stepYear becomes year_c + 1 and stepMonth 1.
        stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            //往下推算月份，自增
            if (stepMonth % 12 == 0) {
                // An exact multiple of 12 must stay December of the year before, not month 0.
                // Example: month_c 11 with jumpMonth 1 gives 12, so stepYear stays year_c and
                // stepMonth is 12.
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            //往上推算月份
            stepYear = year_c - 1 + stepMonth / 12;
            // Java's % keeps the sign, so adding 12 brings the month into range. Example:
            // stepMonth -13 gives stepYear year_c - 2 and stepMonth 11, and stepMonth 0 gives
            // December of year_c - 1.
            stepMonth = stepMonth % 12 + 12;
        }
        String date = "";
        // Pads single-digit months so the request key always has the yyyy-MM form, for example
        // month 3 becomes "-03".
        if (stepMonth < 10) {
            date = stepYear + "-0" + stepMonth;
        } else {
            date = stepYear + "-" + stepMonth;
        }
        currentMonth.setText(stepYear + "年" + stepMonth + "月");   //初始化当前月份
        return date;
    }

    /**
     * 在标题栏右下方显示弹出菜单
     */
    private void showPopupWindow() {

        // A new popup is inflated on each title click rather than reused.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_my_income, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(params);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

        View bindBankCard = popupView.findViewById(R.id.bind_bank_card);

        bindBankCard.setOnClickListener(this);

        // Outside touches dismiss the popup; the background drawable is set alongside because a
        // PopupWindow handles outside touches through its background on older platforms.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        int[] location = new int[2];
        title.getLocationInWindow(location);
        // Anchors the popup at the top right: x is a right margin of a quarter of the title
        // height, and y is the title's bottom edge. Example: a title 120 px tall at window y 60
        // gives x 30 and y 180.
        int x = title.getHeight() / 4;
        int y = location[1] + title.getHeight();
        popupWindow.showAtLocation(title, Gravity.TOP | Gravity.RIGHT, x, y);
    }

    /**
     * date is a yyyy-MM key. Without a network nothing happens, and an unverified user is sent to
     * verification instead of loading income.
     */
    private void reqTotalIncome(String date){

        if(checkNetWork()) {
            if(!UserManager.getInstance().isVerified()) {
                VerifyFragment.actionStart(this);
            } else {
                showDialog();
                APIService.getInstance().reqDoctorIncome(this , date , new HttpHandler() {
                    @Override
                    public void onEnd(String resultCode, String msg, JSONObject resultJo) {
                        super.onEnd(resultCode, msg, resultJo);
                        hideDialog();
                        // Only the result code "000" counts as success; any other code shows a
                        // toast with that code, and the list keeps its old rows.
                        if("000".equals(resultCode)) {
                            myQuestionNum = resultJo.optInt("myQuestionNum");
                            myIncomeVirtual = resultJo.optInt("myIncomeVirtual");
                            myIncomeRMB = resultJo.optString("myIncomeRMB");

                            QuestionsBean meQu = new QuestionsBean();
                            meQu.setName("个人");
                            meQu.setTotalQuestion(myQuestionNum);
                            meQu.setIncomeVirtual(myIncomeVirtual);
                            meQu.setIncomeRMB(myIncomeRMB);
                            meQu.setType(1);

                            JSONArray groupDate = resultJo.optJSONArray("groupList");
                            List<QuestionsBean> list = new ArrayList<>();
                            // The personal row is listed only if it has questions, a non-empty RMB
                            // amount or a positive virtual income; group rows are always listed.
                            if(myQuestionNum > 0 || !StringUtils.isEmpty(myIncomeRMB) || myIncomeVirtual > 0) {
                                list.add(meQu);
                            }
                            if(groupDate != null) {
                                int length = groupDate.length();
                                for (int i = 0; i < length; i++) {
                                    QuestionsBean groupQu = new QuestionsBean();
                                    JSONObject groupObject = groupDate.optJSONObject(i);
                                    // Missing numeric fields read as 0 and missing text fields as
                                    // empty strings, so a group row is still built from a partial
                                    // entry.
                                    int countNum = groupObject.optInt("groupQuestionNum");
                                    String groupId = groupObject.optString("groupId");
                                    String groupName = groupObject.optString("groupName");
                                    int groupIncomeVirtual = groupObject.optInt("groupIncomeVirtual");
                                    String groupIncomeRMB = groupObject.optString("groupIncomeRMB");

                                    groupQu.setName(groupName);
                                    groupQu.setGroupId(groupId);
                                    groupQu.setTotalQuestion(countNum);
                                    groupQu.setIncomeVirtual(groupIncomeVirtual);
                                    groupQu.setIncomeRMB(groupIncomeRMB);
                                    groupQu.setType(2);

                                    list.add(groupQu);
                                }
                            }

                            // The list is handed to the Handler rather than set on the adapter
                            // here, so the adapter is always updated through message 1.
                            Message msg1 = handler.obtainMessage(1);
                            msg1.obj = list;
                            handler.sendMessage(msg1);

                        } else {
                            ToastUtil.showMessage("数据加载失败("+resultCode+")");
                        }
                    }

                    @Override
                    public void onFailure(String resultCode, String msg) {
                        super.onFailure(resultCode, msg);
                        ToastUtil.showMessage("数据加载失败("+resultCode+")");
                        hideDialog();
                    }

                    @Override
                    public void onFinish() {
                        // The loading dialog is hidden here as well as in onEnd and onFailure, so
                        // it closes however the request ends.
                        hideDialog();
                        super.onFinish();
                    }
                });
            }
        }
    }
}

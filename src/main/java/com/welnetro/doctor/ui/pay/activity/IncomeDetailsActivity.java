/*
 * Shows one month of income entries, either personal or group as selected by the groupOrMe extra,
 * and lets the user step to earlier months and back again up to a reference month. The intent
 * supplies the reference month (year_c/month_c), the month to show first (stepYear/stepMonth) and
 * an offset already applied. The arrow buttons move the month offset jumpMonth,
 * getCurrentYearAndMonth turns it into new stepYear/stepMonth values and a year-month string, and
 * getDataReq clears the screen and calls reqMeIncome or reqGroupIncome. Those requests page
 * through results using the incmntInfo cursor, which is null for a first page. They queue the
 * parsed rows to the handler, which replaces or appends the adapter contents and tells the list
 * whether more pages remain.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.LoadMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.pay.adapter.IncomeDetailsAdapter;
import com.welnetro.doctor.ui.pay.bean.IncomeDetailsBean;
import com.welnetro.doctor.ui.pay.bean.QuestionsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 --> 个人收入 2 --> 群收入
     **/
    private int groupOrMe = 0;
    private TextView incomeVirtual, incomeMoney;
    private Button forwardMonth, backMonth;
    private TitleViewBlue title;
    private LoadMoreListView incomeListView;
    private IncomeDetailsAdapter detailsAdapter;
    private QuestionsBean questionsBean;
    private TextView currentMonth;
    private int month_c;// 当前的月份
    private int year_c;// 当前的年份
    /**
     * The year and month currently shown. getCurrentYearAndMonth rewrites both on every arrow
     * click, and the header text and every request date are built from them.
     */
    private int stepMonth;
    private int stepYear;
    private int jumpYear = 0;// 跳转的年数
    /**
     * A signed offset from month_c: forwardMonth lowers it by one, and backMonth raises it by one
     * only while the shown month is still before the reference month.
     */
    private int jumpMonth = 0;// 跳转的月数
    /**
     * Paging cursor: the server's incmntInfo object, serialised to a string after each successful
     * page and sent back with the next request. While it is null or empty the request is a first
     * page, and only then are the month totals written.
     */
    private String incmntInfo;
    /**
     * Set in onEnd when a first page arrives and cleared by the handler. It is needed because
     * incmntInfo is already non-empty by the time the queued list message is handled, so the
     * cursor alone could not mark a first page there.
     */
    private boolean isFirstReq;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With the default of 0, groupOrMe matches neither 1 nor 2, so no income request is ever
        // sent.
        groupOrMe = intent.getIntExtra("groupOrMe", 0);
        questionsBean = (QuestionsBean) intent.getSerializableExtra("QuestionsBean");
        // year_c/month_c form the reference month that offsets are measured from and that
        // backMonth cannot pass; stepYear/stepMonth are the month shown when the screen opens.
        year_c = intent.getIntExtra("year_c", 0);
        month_c = intent.getIntExtra("month_c", 0);

        stepYear = intent.getIntExtra("stepYear", 0);
        stepMonth = intent.getIntExtra("stepMonth", 0);

        jumpMonth = intent.getIntExtra("jumpMonth", 0);
        jumpYear = intent.getIntExtra("jumpYear", 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_income_details;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        detailsAdapter = new IncomeDetailsAdapter(this);
        incomeListView.setAdapter(detailsAdapter);

        forwardMonth.setOnClickListener(this);
        backMonth.setOnClickListener(this);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int id) {

            }

            @Override
            public void OnLeftClick(int id) {
                finish();
            }
        });

        // Fetches the next page for the month already shown. The request carries the current
        // incmntInfo cursor, so the handler appends the rows instead of replacing them. The month
        // is zero-padded, e.g. stepMonth 3 gives "<stepYear>-03".
        incomeListView.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {
                String date = "";
                if (stepMonth < 10) {
                    date = stepYear + "-0" + stepMonth;
                } else {
                    date = stepYear + "-" + stepMonth;
                }
                if (groupOrMe == 1) {
                    reqMeIncome(date);
                } else if (groupOrMe == 2) {
                    reqGroupIncome(date);
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        if (questionsBean != null) {
            incomeVirtual.setText(questionsBean.getIncomeVirtual() + "");
            incomeMoney.setText(this.getString(R.string.record_month_rmb, String.valueOf(questionsBean.getIncomeRMB())));
        }

        // A grey backMonth (the button that moves to a later month) marks that the reference
        // month, the latest reachable one, is shown. The yellow case below marks an earlier month.
        if (stepYear == year_c && stepMonth == month_c) {
            backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
        }

        // True when the shown month is before the reference month: either an earlier year, or the
        // same year with an earlier month.
        if (stepYear < year_c || (stepYear <= year_c && stepMonth < month_c)) {
            backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
        }
        incmntInfo = null;
        String date = "";
        if (stepMonth < 10) {
            date = stepYear + "-0" + stepMonth;
        } else {
            date = stepYear + "-" + stepMonth;
        }
        // getDataReq blanks the totals just set from questionsBean. They reappear only when the
        // first page response arrives and supplies its own totals.
        getDataReq(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forwardMonth:
                // forwardMonth moves one month into the past. getCurrentYearAndMonth runs as the
                // argument, so stepYear/stepMonth are already updated when getDataReq writes the
                // header.
                jumpMonth = jumpMonth - 1;
                getDataReq(getCurrentYearAndMonth(jumpMonth, jumpYear));

                // After a step into the past the shown month is earlier than the reference, so
                // backMonth is turned yellow.
                if (stepYear < year_c || (stepYear <= year_c && stepMonth < month_c)) {
                    backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
                }

                if (1 == groupOrMe) {
                    // DOCTOR --> PREMONTH
                    MobclickAgent.onEvent(this, "my_income_doctor_premonth");
                } else if (2 == groupOrMe) {
                    // GROP --> PREMONTH
                    MobclickAgent.onEvent(this, "my_income_group_premonth");
                }

                break;
            case R.id.backMonth:

                // Only moves later while the shown month is before the reference month, which
                // makes the reference month the upper limit; at the limit the click does nothing.
                if (stepYear < year_c || (stepYear <= year_c && stepMonth < month_c)) {
                    jumpMonth = jumpMonth + 1;
                    getDataReq(getCurrentYearAndMonth(jumpMonth, jumpYear));

                    if (1 == groupOrMe) {
                        // DOCTOR --> NEXTMONTH
                        MobclickAgent.onEvent(this, "my_income_doctor_nextmonth");
                    } else if (2 == groupOrMe) {
                        // GROP --> NEXTMONTH
                        MobclickAgent.onEvent(this, "my_income_group_nextmonth");
                    }
                }
                // Once the step reaches the reference month, the button goes grey.
                if (stepYear == year_c && stepMonth == month_c) {
                    backMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_grey));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转上个月、下个月获取的新数据 (此时要清除列表数据)
     *
     * @param str
     * @return void
     */
    private void getDataReq(String str) {
        // Every month change clears the totals, the cursor and the rows, so entries of the
        // previous month are not mixed in. The header reads the stepYear/stepMonth fields, not
        // str, so callers must update those first.
        incomeVirtual.setText("");
        incomeMoney.setText("");
        incmntInfo = null;
        detailsAdapter.clearAll();
        if (groupOrMe == 1) {
            currentMonth.setText(stepYear + "年" + stepMonth + "月个人收入健康豆");
            reqMeIncome(str);
        } else if (groupOrMe == 2) {
            currentMonth.setText(stepYear + "年" + stepMonth + "月收入健康豆");
            reqGroupIncome(str);
        }
    }

    /**
     * Adds jumpMonth to month_c and normalises the total into a month of 1 to 12 with a matching
     * year. Both results are written to the stepYear/stepMonth fields, and the zero-padded
     * year-month string is returned.
     */
    private String getCurrentYearAndMonth(int jumpMonth, int jumpYear) {
        // 存在的意义，为了 跳转 xxx年xx月的需要
        stepYear = year_c + jumpYear;
        // The stepYear set above is replaced in every branch below, so the year comes only from
        // year_c and this month total.
        stepMonth = month_c + jumpMonth;

        if (stepMonth > 0) {
            // Multiples of 12 map to December of the year before the quotient: a total of 12 gives
            // year_c, month 12, and 24 gives year_c+1, month 12.
            if (stepMonth % 12 == 0) {

                stepYear = year_c + stepMonth / 12 - 1;

                stepMonth = 12;

            } else {
                // e.g. month_c 11 and jumpMonth 3: the total 14 gives year_c+1 and month 2.
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // For zero or negative totals, Java division and remainder truncate toward zero, hence
            // the -1 and the +12. A total of 0 gives year_c-1, month 12. A total of -11 gives
            // year_c-1+0 and month -11+12 = 1. A total of -12 gives year_c-2, month 12.
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
        }

        String date = "";

        if (stepMonth < 10) {
            date = stepYear + "-0" + stepMonth;
        } else {
            date = stepYear + "-" + stepMonth;
        }
        return date;
    }

    /**
     * 查看个人收入详情
     *
     * @param str
     * @return void
     */
    private void reqMeIncome(final String str) {
        // Offline or unverified calls return before showDialog, so no paging callback fires for
        // them; unverified users are sent to VerifyFragment instead.
        if (!checkNetWork()) {
            return;
        }
        if (!(UserManager.getInstance().isVerified())) {
            VerifyFragment.actionStart(this);
            return;
        }

        showDialog();

        // 请求数据
        APIService.getInstance().reqSingleIncome(this, str, incmntInfo, new HttpHandler() {
            @Override
            public void onEnd(String code, String msg, JSONObject resultJo) {
                super.onEnd(code, msg, resultJo);
                // "000" is success. The response's incmntInfo object is the next cursor, and list
                // holds this page's rows.
                if ("000".equals(code)) {
                    JSONObject incmnObject = resultJo.optJSONObject("incmntInfo");
                    JSONArray groupDate = resultJo.optJSONArray("list");

                    String myIncomeVirtual = "";
                    String myIncomeRMB = "";
                    // The total keys are picked by groupOrMe rather than by which request was
                    // made; reqGroupIncome repeats the same choice.
                    if (groupOrMe == 1) {
                        myIncomeVirtual = resultJo.optString("myIncomeVirtual");
                        myIncomeRMB = resultJo.optString("myIncomeRMB");
                    } else if (groupOrMe == 2) {
                        myIncomeVirtual = resultJo.optString("groupIncomeVirtual");
                        myIncomeRMB = resultJo.optString("groupIncomeRMB");
                    }
                    // An empty cursor means this response is a first page, so the month totals are
                    // written and isFirstReq is set for the handler.
                    if (StringUtils.isEmpty(incmntInfo)) {
                        incomeVirtual.setText(myIncomeVirtual + "");
                        incomeMoney.setText(IncomeDetailsActivity.this.getString(R.string.record_month_rmb, String.valueOf(myIncomeRMB)));
                        isFirstReq = true;
                    } else {
                        isFirstReq = false;
                    }

                    List<IncomeDetailsBean> list = new ArrayList<IncomeDetailsBean>();

                    if (groupDate != null) {
                        int length = groupDate.length();
                        for (int i = 0; i < length; i++) {
                            IncomeDetailsBean bean = new IncomeDetailsBean();
                            JSONObject groupObject = groupDate.optJSONObject(i);

                            String patientName = groupObject.optString("patientName");
                            String incomeTime = groupObject.optString("incomeTime");
                            String incomeVir = groupObject.optString("incomeVirtual");

                            bean.setPatientName(patientName);
                            bean.setIncomeTime(incomeTime);
                            bean.setIncomeVirtual(incomeVir);

                            list.add(bean);
                        }
                    }

                    // The rows travel through the handler queue and are applied after onEnd
                    // returns, by which time incmntInfo below has already been overwritten.
                    Message msg2 = handler.obtainMessage(1);
                    msg2.obj = list;
                    handler.sendMessage(msg2);

                    // Storing the cursor makes the next call, including onPageNext, request the
                    // following page.
                    incmntInfo = incmnObject.toString();

                    // When fin is false more pages exist, and message 2 completes paging with
                    // true. When fin is true, message 3 passes false.
                    if (!incmnObject.optBoolean("fin")) {
                        // 加载更多
                        Message msg1 = handler.obtainMessage(2);
                        msg1.obj = str;
                        handler.sendMessage(msg1);
                    } else {
                        Message msg1 = handler.obtainMessage(3);
                        msg1.obj = str;
                        handler.sendMessage(msg1);
                    }
                } else if ("001".equals(code)) {
                    incomeListView.onPageNextComplete(false);
                } else {
                    incomeListView.onPageNextComplete(true);
                    ToastUtil.showMessage("数据加载失败(" + code + ")");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                incomeListView.onPageNextComplete(true);
                ToastUtil.showMessage("数据加载失败(" + code + ")");
            }

            @Override
            public void onError() {
                // Transport errors end paging the same way as an unexpected code, but the toast
                // carries no code.
                incomeListView.onPageNextComplete(true);
                ToastUtil.showMessage("数据加载失败");
                super.onError();
            }

            @Override
            public void onFinish() {
                // Pairs with the showDialog before the request and runs after the result
                // callbacks.
                hideDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity. It
     * applies results in the order onEnd queued them: message 1 first, then message 2 or 3.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    List<IncomeDetailsBean> list = (List<IncomeDetailsBean>) msg.obj;

                    // A first page replaces the adapter list and later pages append to it.
                    // isFirstReq is cleared here, so the next page's rows are appended.
                    if (StringUtils.isEmpty(incmntInfo) || isFirstReq) {
                        detailsAdapter.setIncomeList(list);
                        isFirstReq = false;
                    } else {
                        detailsAdapter.addIncomeList(list);
                    }
                    break;
                case 2:
                    incomeListView.onPageNextComplete(true);
                    break;
                case 3:
                    incomeListView.onPageNextComplete(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * 查看群收入详情
     *
     * @param str
     * @return void
     */
    private void reqGroupIncome(final String str) {
        if (!checkNetWork()) {
            return;
        }

        if (!(UserManager.getInstance().isVerified())) {
            VerifyFragment.actionStart(this);
            return;
        }

        // Unlike reqMeIncome, this request also sends the group id read from the questionsBean
        // intent extra.
        showDialog();

        // 请求数据
        APIService.getInstance().reqGroupIncome(this, questionsBean.getGroupId(), str, incmntInfo, new HttpHandler() {
            public void onEnd(String code, String msg, JSONObject resultJo) {
                super.onEnd(code, msg, resultJo);
                if ("000".equals(code)) {

                    String myIncomeVirtual = "";
                    String myIncomeRMB = "";
                    if (groupOrMe == 1) {
                        myIncomeVirtual = resultJo.optString("myIncomeVirtual");
                        myIncomeRMB = resultJo.optString("myIncomeRMB");
                    } else if (groupOrMe == 2) {
                        myIncomeVirtual = resultJo.optString("groupIncomeVirtual");
                        myIncomeRMB = resultJo.optString("groupIncomeRMB");
                    }

                    // The same first-page rule as in reqMeIncome applies: totals are shown only
                    // while the cursor is still empty.
                    if (StringUtils.isEmpty(incmntInfo)) {
                        incomeVirtual.setText(myIncomeVirtual + "");
                        incomeMoney.setText(IncomeDetailsActivity.this.getString(R.string.record_month_rmb, String.valueOf(myIncomeRMB)));
                        isFirstReq = true;
                    } else {
                        isFirstReq = false;
                    }
                    JSONObject incmnObject = resultJo.optJSONObject("incmntInfo");
                    JSONArray groupDate = resultJo.optJSONArray("list");

                    List<IncomeDetailsBean> list = new ArrayList<IncomeDetailsBean>();

                    if (groupDate != null) {
                        int length = groupDate.length();
                        for (int i = 0; i < length; i++) {
                            IncomeDetailsBean bean = new IncomeDetailsBean();
                            JSONObject groupObject = groupDate.optJSONObject(i);

                            String patientName = groupObject.optString("patientName");
                            String incomeTime = groupObject.optString("incomeTime");
                            String incomeVir = groupObject.optString("incomeVirtual");

                            bean.setPatientName(patientName);
                            bean.setIncomeTime(incomeTime);
                            bean.setIncomeVirtual(incomeVir);

                            list.add(bean);
                        }
                    }

                    Message msg2 = handler.obtainMessage(1);
                    msg2.obj = list;
                    handler.sendMessage(msg2);

                    incmntInfo = incmnObject.toString();

                    if (!incmnObject.optBoolean("fin")) {
                        Message msg1 = handler.obtainMessage(2);
                        msg1.obj = str;
                        handler.sendMessage(msg1);
                    } else {
                        Message msg1 = handler.obtainMessage(3);
                        msg1.obj = str;
                        handler.sendMessage(msg1);
                    }
                } else if ("001".equals(code)) {
                    incomeListView.onPageNextComplete(false);
                } else {
                    incomeListView.onPageNextComplete(true);
                    ToastUtil.showMessage("数据加载失败(" + code + ")");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                incomeListView.onPageNextComplete(true);
                ToastUtil.showMessage("数据加载失败(" + code + ")");
            }

            @Override
            public void onError() {
                incomeListView.onPageNextComplete(true);
                ToastUtil.showMessage("数据加载失败");
                super.onError();
            }

            @Override
            public void onFinish() {
                hideDialog();
                super.onFinish();
            }
        });
    }
}

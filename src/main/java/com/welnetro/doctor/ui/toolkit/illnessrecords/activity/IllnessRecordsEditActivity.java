/*
 * Lets the doctor enter one day's condition values for a patient and save them as a case.
 * refreshData puts today's date in birthText and loads the flag list, named values with units,
 * into CaseFlagAdapter. Picking another date with setBirth calls getCaseByDate, which loads that
 * day's saved values and case id, or clears them. The adapter keeps typed text in valueMap keyed
 * by flag, using focusCaseFlag to know which row a change belongs to. saveCase turns the non-empty
 * numeric entries into an IllnessRecords with the shown date and sends it; on success the screen
 * returns RESULT_OK and closes.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.wheelview.ChangeDataDialog;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.IllnessRecords;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日病情
 */
public class IllnessRecordsEditActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "IllnessRecordsEdit";

    private TitleViewBlue title;
    private ListView lv;

    private RelativeLayout birthRl;
    private TextView birthText;

    private ECContacts contacts;
    private CaseFlagAdapter adapter;
    /**
     * Null until a date is picked or getCaseByDate returns a case date. displayBirthday does not
     * set it.
     */
    private String dataChoose;
    //病历编号
    private String caseId;
    /**
     * Never reassigned in this class, so every row shows its unit and has its field enabled.
     */
    private boolean editable = true;

    @Override
    protected void initData() {
        if (getIntent().hasExtra("HPATIENTS")) {// 联系人实体类
            contacts = (ECContacts) getIntent().getSerializableExtra("HPATIENTS");
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_illness_records_edit;
    }

    @Override
    protected void initView() {
        // title, lv, birthRl and birthText are assigned nowhere else in this class, so they depend
        // on this call before the listeners below use them.
        ViewAttacher.attach(this);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int tag) {
                saveCase();
            }

            @Override
            public void OnLeftClick(int tag) {
                finish();
            }
        });

        adapter = new CaseFlagAdapter(this);
        lv.setAdapter(adapter);
        //避免editText的抢夺焦点事件
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // When a row is selected, for example by keyboard, descendants may take focus so
                // that row's EditText can get it. With nothing selected, the list takes focus
                // first again.
                lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                EditText edt = (EditText) view.findViewById(R.id.edtValue);
                edt.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                lv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });

        birthRl.setOnClickListener(this);
    }

    @Override
    protected void refreshData() {
        // Shows today's date but leaves dataChoose null and caseId unset, so a save made before
        // any date is picked sends today's date with no case id.
        displayBirthday();
        loadFlagList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthRl://设置日期
                setBirth();
                break;
        }
    }

    /**
     * 选择病历日期
     */
    public void setBirth() {
        // The dialog starts at dataChoose. Calendar.MONTH is zero-based, hence the +1: MONTH 2 is
        // passed as month 3.
        Calendar c = DateUtil.getCalendar(dataChoose);
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        ChangeDataDialog mChangeBirthDialog = new ChangeDataDialog(this);

        mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth + 1)),
                Integer.valueOf(StringUtils.completion(mDay)));
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("选择日期");
        mChangeBirthDialog.setBirthdayListener(new ChangeDataDialog.OnBirthListener() {

            // 选择日期后查询该日病情
            @Override
            public void onClick(String year, String month, String day) {
                // Builds year-month-day, with month and day passed through StringUtils.completion,
                // the same shape displayBirthday writes. It then queries that day.
                String dateString = new StringBuilder(String.valueOf(year)).append("-")
                        .append(StringUtils.completion(month)).append("-")
                        .append(StringUtils.completion(day)).toString();
                birthText.setText(dateString);
                dataChoose = dateString;
                getCaseByDate(dataChoose);
            }
        });
    }

    private void displayBirthday() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        String dateString = new StringBuilder(String.valueOf(mYear)).append("-")
                .append(StringUtils.completion(mMouth + 1)).append("-")
                .append(StringUtils.completion(mDay)).toString();
        birthText.setText(dateString);
    }


    private void loadFlagList() {// 获取可设置的flag标识
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            APIService.getInstance().getFlagList(this, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only a non-null "list" array replaces the rows; without it the adapter keeps
                    // its old list. Rows hold the flag definitions, while the typed values live
                    // separately in valueMap.
                    JSONArray ja = resultJo.optJSONArray("list");
                    if (ja != null) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<CaseFlag>>() {
                        }.getType();
                        ArrayList<CaseFlag> subList = gson.fromJson(ja.toString(), type);
                        adapter.setList(subList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    hideDialog();
                }
            });
        }
    }

    private void saveCase() {
        if (NetWorkUtils.checkNetWork(true)) {
            MobclickAgent.onEvent(this, "patient_record_newmarker_save");
            showDialog();
            HashMap<CaseFlag, String> map = adapter.getValueMap();
            Iterator<CaseFlag> iterator = map.keySet().iterator();
            ArrayList<CaseFlag> resultList = new ArrayList<CaseFlag>();
            CaseFlag flag;
            // Each entry whose text parses as a double has that value written into its CaseFlag
            // key and is sent. Entries that fail to parse are logged and dropped. For example, {A:
            // "72", B: "37.5x"} sends only A, with value 72.0.
            while (iterator.hasNext()) {
                flag = iterator.next();
                String valueStr = map.get(flag);
                if (!TextUtils.isEmpty(valueStr)) {
                    try {
                        double value = Double.parseDouble(valueStr);
                        flag.setValue(value);
                        resultList.add(flag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            IllnessRecords recordInfo = new IllnessRecords();
            // The date comes from the shown text, not from dataChoose, so it is today's date until
            // one is picked.
            recordInfo.setCasedate(birthText.getText().toString());
            if (!StringUtils.isEmpty(caseId)) {
                recordInfo.setCaseId(caseId);
            }
            recordInfo.setFlagsList(resultList);
            hideInputMethod(this);
            reqSaveCase(recordInfo);
        }
    }


    /**
     * 描述：用于保存患者病情.
     */
    private void reqSaveCase(IllnessRecords recordInfo) {
        APIService.getInstance().saveRecord(this, recordInfo, "0",
                contacts.getPatientsId(), new HttpHandler() {

                    @Override
                    public void onEnd(String code, String msg, JSONObject jResult) {
                        super.onEnd(code, msg, jResult);
                        String result = jResult.optString("result");
                        // Only a "result" of "success" counts. In that case RESULT_OK makes
                        // ChartFileActivity reload its condition page as this screen closes. Any
                        // other result, a failure or an error only shows a toast and keeps the
                        // screen and its entries.
                        if ("success".equals(result)) {// 保存成功
                            ToastUtil.showMessage("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage("保存失败");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onFinish() {
                        hideDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * 描述：根据病历日期查询该日所有病历信息.
     */
    public void getCaseByDate(String caseDate) {
        if (checkNetWork()) {
            this.showDialog();
            APIService.getInstance().getCaseByDate(this, "0",
                    contacts.getPatientsId(), caseDate, new HttpHandler() {

                        @Override
                        public void onEnd(String code, String msg, JSONObject jResult) {
                            super.onEnd(code, msg, jResult);
                            // Only code "000" fills in the values. Any other code clears every
                            // entered value and the case id, so a save makes a new case for the day.
                            if ("000".equals(code)) {
                                caseId = jResult.optString("caseId");
                                // dataChoose takes the server's case date, which the next setBirth
                                // opens on. birthText keeps the picked text.
                                dataChoose = jResult.optString("caseDate");

                                // Values are read from the "falg" key. If that key is absent, the
                                // previous entries stay in valueMap even though caseId has
                                // changed.
                                JSONArray ja = jResult.optJSONArray("falg");
                                if (ja != null) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<CaseFlag>>() {
                                    }.getType();
                                    ArrayList<CaseFlag> subList = gson.fromJson(ja.toString(), type);
                                    adapter.setDataToMap(subList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                caseId = null;
                                adapter.setClearToMap();
                                adapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onFinish() {
                            hideDialog();
                        }

                    });
        }
    }

    /**
     * Serves the flag rows and collects their typed values. One adapter instance is the
     * TextWatcher and focus listener for every row's EditText, so it relies on focusCaseFlag, the
     * flag of the focused row, to know where a text change belongs.
     */
    private class CaseFlagAdapter extends BaseAdapter implements
            TextWatcher, View.OnFocusChangeListener {

        private List<CaseFlag> list;
        private LayoutInflater mInflater;
        private Context context;
        private CaseFlag focusCaseFlag;
        /**
         * Holds the text per flag as typed, and a missing entry means no value. Keys are compared
         * with CaseFlag's equals and hashCode. Values put by setDataToMap are objects from a
         * different response than list, so they match rows only if those methods treat them as
         * equal.
         */
        private HashMap<CaseFlag, String> valueMap = new HashMap<CaseFlag, String>();

        private CaseFlagAdapter(Context context) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public CaseFlagAdapter(Context context, List<CaseFlag> list,
                               List<CaseFlag> valueList) {
            super();
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        public List<CaseFlag> getList() {
            return list;
        }

        public void setList(List<CaseFlag> list) {
            this.list = list;
        }

        public HashMap<CaseFlag, String> getValueMap() {
            return valueMap;
        }

        public void setClearToMap() {
            valueMap.clear();
        }


        public void setDataToMap(List<CaseFlag> valueList) {
            // Replaces all values. Flags that are null or have an empty id are skipped, and each
            // value becomes text through Double.toString, so 120 shows as "120.0".
            valueMap.clear();
            for (CaseFlag flag : valueList) {
                if (flag != null && !TextUtils.isEmpty(flag.getId())) {
                    valueMap.put(flag, Double.toString(flag.getValue()));
                }
            }
        }

        @Override
        public int getCount() {
            // A null list, before loadFlagList succeeds, shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(
                        R.layout.adapter_illness_records_edit, parent, false);
                ViewAttacher.attach(convertView, holder);
                holder.edtValue.setOnFocusChangeListener(this);
                holder.tvUnit.setVisibility(editable ? View.VISIBLE
                        : View.GONE);
                holder.edtValue.setEnabled(editable);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CaseFlag flag = (CaseFlag) getItem(position);
            // The tag tells onFocusChange which flag this row now shows, since recycled views
            // change flags.
            holder.edtValue.setTag(flag);
            holder.tvName.setText(flag.getName());
            holder.tvUnit.setText(flag.getUnits());

            // 设置值
            holder.edtValue.removeTextChangedListener(this);
            // The watcher is detached during setText. Otherwise filling a recycled row would fire
            // afterTextChanged and, while another row has focus, store this row's text under the
            // focused flag. Removing it first also keeps the watcher from being added twice.
            if (valueMap.containsKey(flag)) {
                holder.edtValue.setText(valueMap.get(flag));
            } else {
                holder.edtValue.setText("");
            }
            holder.edtValue.addTextChangedListener(this);

            // Focus follows the flag, not the view: after scrolling, only the view now showing
            // focusCaseFlag keeps or regains focus, matched by identity.
            if (focusCaseFlag != null && focusCaseFlag == flag) {
                if (!holder.edtValue.hasFocus()) {
                    holder.edtValue.requestFocus();
                }
            } else {
                if (holder.edtValue.hasFocus()) {
                    holder.edtValue.clearFocus();
                }
            }
            return convertView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With no focused row, the change is ignored. Clearing a field removes its entry, so
            // saveCase skips it.
            if (focusCaseFlag != null) {
                String valueStr = s.toString();
                LogUtil.v(TAG, "edit able = " + valueStr);
                if (!TextUtils.isEmpty(valueStr)) {
                    valueMap.put(focusCaseFlag, s.toString());
                } else {
                    valueMap.remove(focusCaseFlag);
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus clears the flag, so text set while no row is focused is not recorded.
            if (hasFocus) {
                focusCaseFlag = (CaseFlag) v.getTag();
            } else {
                focusCaseFlag = null;
            }
        }

        private class Holder {
            TextView tvName;
            EditText edtValue;
            TextView tvUnit;
        }
    }
}

/*
 * Lets the user pick a cancer type from a grid and returns the choice to the caller as a result
 * Intent. On refresh the grid is filled from the local SQL store on a background thread. When the
 * network check passes, the server is also asked for the cancer list using the stored update time;
 * the reply is written to the store, which is then read again. Worker threads pass lists to the
 * main-thread handler as FINISH_READ_SQL, and FINISH_REQUEST_CANCERS closes the loading dialog.
 * Tapping an item returns RESULT_OK; back or the right title button returns RESULT_CANCELED with
 * the incoming or first cancer.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.TimeUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.CancerSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.adapter.CategoriesSelectAdapter;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancerSelectActivity extends BaseActivity {

    /**
     * Extra key used both for the preselected Cancer passed in and for the Cancer sent back in the
     * result Intent.
     */
    public static final String CANCER = "cancer";
    /**
     * Handler message codes: this one only closes the dialog, and is sent after the list message
     * in parseJson.
     */
    public final static int FINISH_REQUEST_CANCERS = 3;
    public static final int FINISH_READ_SQL = 2;
    private TitleViewBlue title;
    private GridView cancerGridView;
    private Cancer cancer;
    private CategoriesSelectAdapter categoryAdapter;
    /**
     * 是否显示取消按钮
     */
    private boolean isDisplayCancelIcon;

    @Override
    protected void initData() {
        // Null when the caller sets no extra; finishThis then falls back to the first grid item.
        cancer = getIntent().getParcelableExtra(CANCER);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_cancer_category;
    }

    @Override
    protected void initView() {
        title = (TitleViewBlue) findViewById(R.id.title);
        cancerGridView = (GridView) findViewById(R.id.categories);
        categoryAdapter = new CategoriesSelectAdapter(this, cancer);

        cancerGridView.setAdapter(categoryAdapter);
        cancerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked position, so the adapter's item at that position is returned
                // as the choice.
                Cancer c = (Cancer) categoryAdapter.getItem(arg2);
                sendResult(RESULT_OK, c);
            }
        });
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int buttonIndex) {
                // 取消按钮的点击事件..
                finishThis();
            }

            @Override
            public void OnLeftClick(int buttonIndex) {

            }
        });
    }

    @Override
    protected void refreshData() {
        // The local read runs first so stored data can show at once; the server refresh later
        // replaces it through the same FINISH_READ_SQL path.
        readCancerSql();
        loadCancers();
    }

    private void readCancerSql() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The store is queried off the main thread; the list reaches the adapter only
                // through the handler, which runs on the main thread.
                List<Cancer> tempCancer = CancerSqlManager.queryAll();
                Message msg = handler.obtainMessage();
                msg.obj = tempCancer;
                msg.what = FINISH_READ_SQL;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void loadCancers() {
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            // The last stored update time is kept in seconds form and converted to the normal time
            // format before it is sent with the request.
            String updateTimeStamp = CancerSqlManager.queryUpdateTime();
            String updateTime = TimeUtil.convertTimeFromSecondToNormal(updateTimeStamp);
            APIService.getInstance().getTGCancerList(this, updateTime, new HttpHandler() {

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // "000" with a body is parsed, and the dialog stays open until
                    // FINISH_REQUEST_CANCERS arrives; "001" only hides the dialog; any other code,
                    // or "000" with a null body, shows the code in a toast.
                    if (code.equals("000") && resultJo != null) {
                        parseJson(resultJo);
                    } else if (code.equals("001")) {
                        hideDialog();
                    } else {
                        ToastUtil.showMessage("服务器(" + code + ")");
                        hideDialog();
                    }
                }

                @Override
                public void onError() {
                    ToastUtil.showMessage("向服务器加载癌种列表未成功");
                    hideDialog();
                }

                @Override
                public void onFailure(String code, String message) {
                    ToastUtil.showMessage("向服务器加载癌种列表未成功(" + code + ")");
                    hideDialog();
                    // The base handler is called only after this class's toast and dialog cleanup.
                    super.onFailure(code, message);
                }
            });
        }
    }

    private void parseJson(final JSONObject resultJo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Cancer> tempCancers = new ArrayList<Cancer>();
                JSONArray ja = resultJo.optJSONArray("cancerList");
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    JSONObject cancerJSON = ja.optJSONObject(i);
                    // Entries that are not JSON objects are skipped; missing fields default to 0
                    // or "" through optInt and optString.
                    if (cancerJSON != null) {
                        int id = cancerJSON.optInt("cancerId");
                        String name = cancerJSON.optString("cancerName");
                        int ordernum = cancerJSON.optInt("orderNum");
                        int deleteFlag = cancerJSON.optInt("deleteFlag");
                        String updateTimeString = cancerJSON.optString("updateTime");
                        // Converted back to seconds so it matches the form queryUpdateTime reads
                        // and later converts again.
                        String updateTime = TimeUtil.convertTimeFromNormalToSecond(updateTimeString);
                        com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer cancer =
                                new com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer(id, name, ordernum, deleteFlag, updateTime);
                        tempCancers.add(cancer);
                    }
                }
                // After inserting, the whole table is read back, so the grid shows the merged
                // stored list rather than only the rows from this reply.
                CancerSqlManager.insert(tempCancers);
                List<Cancer> tempCancer = CancerSqlManager.queryAll();
                Message msg = handler.obtainMessage();
                msg.obj = tempCancer;
                msg.what = FINISH_READ_SQL;
                handler.sendMessage(msg);
                // Both messages go to the same queue in this order, so the list is handed to the
                // adapter before the dialog is hidden.
                handler.sendEmptyMessage(FINISH_REQUEST_CANCERS);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch the adapter.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_READ_SQL:
                    List<com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer> tempCancer =
                            (List<com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer>) msg.obj;
                    categoryAdapter.setDate(tempCancer);
                    break;
                case FINISH_REQUEST_CANCERS:
                    hideDialog();
                    break;
            }
        }

        ;
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and turned into a cancelled result carrying a cancer, instead of a
        // plain finish with no data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void finishThis() {
        // Prefers the cancer passed in; with none, the grid's first item is returned.
        Cancer c = cancer;
        if (c == null) {
            c = (Cancer) categoryAdapter.getItem(0);
        }
        sendResult(RESULT_CANCELED, c);
    }

    /**
     * Shared by selection and cancel: it attaches the cancer under CANCER, sets the result code
     * and closes the activity.
     */
    public void sendResult(int result, Cancer c) {
        Intent i = new Intent();
        i.putExtra(CANCER, c);
        setResult(result, i);

        finish();
    }

}

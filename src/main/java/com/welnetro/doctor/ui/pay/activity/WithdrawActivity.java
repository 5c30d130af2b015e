/*
 * Lists the balances the user can withdraw from, lets the user tick entries, and shows the ticked
 * total before passing the payout account and the selection on to WithdrawingActivity. refreshData
 * fills the account row and requests balances from APIService. parseJson loads the reply into
 * WithdrawAdapter, which holds the selection that the list click handler, setMoneyText and
 * withdrawNext change or read. The payout name and account arrive as intent extras and can be
 * replaced by the result of AddBankCardActivity. The static instance lets WithdrawingActivity
 * close this screen once a withdrawal succeeds.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.welnetro.doctor.ui.contact.wight.MyListView;
import com.welnetro.doctor.ui.pay.adapter.WithdrawAdapter;
import com.welnetro.doctor.ui.pay.bean.BalanceInfo;
import com.welnetro.doctor.ui.pay.utils.AlipayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 提现页面
 * <p>
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = WithdrawActivity.class.getSimpleName();
    /**
     * Set in initData and read through getInstance by WithdrawingActivity, which finishes this
     * screen after a successful withdrawal.
     */
    public static WithdrawActivity instance;

    public static WithdrawActivity getInstance() {
        return instance;
    }

    private TitleViewBlue title;
    private RelativeLayout alipaylayout;
    private TextView nameText, accountText, moneyEidt;
    private Button btnNext;

    private MyListView withdrawView;
    private WithdrawAdapter mAdapter;

    /**
     * Payout account holder name and account, taken from the starting intent, replaced by the
     * AddBankCardActivity result and forwarded to the next screens.
     */
    private String name, account;

    @Override
    protected void initData() {
        instance = this;
        Intent intent = getIntent();
        name = intent.getStringExtra("alipay_name");
        account = intent.getStringExtra("alipay_account");
    }

    @Override
    protected int getLayoutID() {

        return R.layout.activity_withdraw;
    }

    @Override
    protected void initView() {
        // The listener setup below uses the view fields, so this call comes first.
        ViewAttacher.attach(this);

        alipaylayout.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        withdrawView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new WithdrawAdapter(WithdrawActivity.this);
        withdrawView.setAdapter(mAdapter);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {}
        });

        withdrawView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder, stored as the view tag, carries both the checkbox and the
                // adapter position, so the checkbox and the adapter's selection are toggled
                // together.
                WithdrawAdapter.ViewHolder holder = (WithdrawAdapter.ViewHolder) view.getTag();
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    mAdapter.removeSelectMap(holder.position);
                } else {
                    holder.checkBox.setChecked(true);
                    mAdapter.addSelectMap(holder.position);
                }

                // Recomputes the amount field from the new selection, so ticking or unticking a
                // row changes the shown total at once.
                setMoneyText();
            }
        });

        // Because setMoneyText writes this field, the Next button follows the selection: a
        // non-empty total enables it and clearing the field disables it.
        moneyEidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (moneyEidt.getText().toString().length() > 0) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
                moneyEidt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        });
    }

    @Override
    protected void refreshData() {
        // The list starts hidden while the adapter is empty; parseJson runs isShowList again once
        // the balances arrive.
        setAccountMsg();
        isShowList();
        setMoneyText();
        // The progress dialog opened here is closed in the request's onFinish.
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            reqGroupBalance();
        }
    }

    private void setAccountMsg() {
        nameText.setText(AlipayUtil.convertString(name, 1));
        accountText.setText(account);
    }

    private void setMoneyText() {
        int earnings = mAdapter.getSelectMoney();
        if (earnings > 0) {
            moneyEidt.setText(getString(R.string.withdraw_group_money, StringUtils.changeF2Y(earnings)));
        } else if (moneyEidt.getText().toString().length() > 0) {
            moneyEidt.setText("");
        }
        moneyEidt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    private void isShowList() {
        if (mAdapter.getCount() > 0) {
            withdrawView.setVisibility(View.VISIBLE);
        } else {
            withdrawView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                withdrawNext();
                break;
            case R.id.alipaylayout:
                Intent intent = new Intent();
                intent.putExtra("alipay_name", name);
                intent.putExtra("alipay_account", account);
                intent.setClass(this, AddBankCardActivity.class);
                // Request code 1 is matched in onActivityResult to take the edited account details
                // back.
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void withdrawNext() {
        if (NetWorkUtils.checkNetWork(true)) {
            // selected amount is in fen
            if(mAdapter.getSelectMoney() < 5000) {
                ToastUtil.showMessage(R.string.withdraw_empty_money);
            } else {
                Intent intent = new Intent();
                intent.putExtra("alipay_name", name);
                intent.putExtra("alipay_account", account);
                // The selection travels as a JSON string; WithdrawingActivity parses it back into
                // a JSONArray before sending it.
                intent.putExtra("alipay_withdrawal", mAdapter.getSelectJson());
                intent.setClass(this, WithdrawingActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 1 with RESULT_OK and non-null data replaces the stored
        // account; cancelling keeps the previous values.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                name = data.getStringExtra("alipay_name");
                account = data.getStringExtra("alipay_account");
                setAccountMsg();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reqGroupBalance() {
        APIService.getInstance().getCanDrawCash(this, new HttpHandler() {
            @Override
            public void onFailure(String errorNo, String strMsg) {
                ToastUtil.showMessage("\u64cd\u4f5c\u5931\u8d25(" + errorNo + ")");
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onEnd(String errorNo, String strMsg, JSONObject resultJo) {
                // "000" is the only code treated as success; any other code shows an error toast
                // containing that code.
                if (errorNo.equals("000")) {
                    parseJson(resultJo);
                } else {
                    ToastUtil.showMessage("\u64cd\u4f5c\u5931\u8d25(" + errorNo + ")");
                }
                super.onEnd(errorNo, strMsg, resultJo);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, closing the dialog opened in refreshData.
                hideDialog();
                super.onFinish();
            }
        });
    }

    private void parseJson(JSONObject resultJo) {
        // ownList stays empty when "list" is missing or empty.
        List<BalanceInfo> ownList = new ArrayList<BalanceInfo>();
        JSONArray ownArray = resultJo.optJSONArray("list");
        if(ownArray != null && ownArray.length() > 0) {
            for (int i = 0; i < ownArray.length(); i++) {
                BalanceInfo info = new BalanceInfo();
                JSONObject jsonObject = ownArray.optJSONObject(i);
                int type = jsonObject.optInt("type", 0);
                info.setType(type);
                // Entries of type 1 get the fixed group id "-1" instead of the reply's
                // groupworkId; "msg" becomes the display name and "balance", default 0, the
                // earnings.
                if(type == 1) {
                    info.setGroupId("-1");
                } else {
                    info.setGroupId(jsonObject.optString("groupworkId"));
                }
                info.setGroupName(jsonObject.optString("msg"));
                info.setEarnings(jsonObject.optInt("balance", 0));

                ownList.add(info);
            }
        }
        // The list may have been hidden before the data arrived, so visibility is recomputed after
        // loading.
        mAdapter.addDatas(ownList);
        isShowList();
    }
}

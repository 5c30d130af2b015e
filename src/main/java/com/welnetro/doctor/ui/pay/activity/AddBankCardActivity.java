/*
 * Lets the user see and set the payment account (holder name and account) used for withdrawals.
 * initData reads any name and account passed in the intent. refreshData then shows that pair
 * read-only, or asks the server for it when it is missing. While a bound pair is shown, the first
 * submit press only clears and unlocks the fields. A later press checks the new pair and sends it;
 * on success the screen either opens WithdrawActivity or returns the pair as its result, then
 * finishes. A shared TextWatcher enables the submit button only while both fields hold text.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.pay.utils.AlipayUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {
	private TitleViewBlue title;
	private EditText nameEdit;
	private EditText accountEdit;
	private Button btnSubmit;
	/**
	 * Set by initViewData once a bound pair is on screen; while isBindingUpdate is false, the next
	 * submit press unlocks the fields instead of sending.
	 */
	private boolean isAgainBinding = false; //是否重新绑定
	private boolean isBindingUpdate = false; //是否更新过绑定信息
	private String name;
	private String account;
	private boolean isGotoWithdraw = false; //是否根据绑定成功跳转到提现界面

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Either extra may be absent, leaving the field null; refreshData treats null or empty as
		// "not bound" and asks the server instead.
		name = intent.getStringExtra("alipay_name");
		account = intent.getStringExtra("alipay_account");
		isGotoWithdraw = intent.getBooleanExtra("goto_withdraw",false);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_bind_card;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// One watcher serves both fields, so editing either one rechecks both before the button
		// state changes.
		nameEdit.addTextChangedListener(watcher);
		accountEdit.addTextChangedListener(watcher);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int which) {
				finish();
			}

			@Override
			public void onRightClick(int which) {

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first press after a bound pair is shown takes this branch;
				// isBindingUpdate then stays true until initViewData resets it, so later presses
				// go to bindAlipay. Clearing the text fires the watcher, which disables the button
				// until both fields are filled again.
				if (isAgainBinding && !isBindingUpdate) {
					//重新绑定且未更新过绑定信息 置为空 编辑可更改
					isBindingUpdate = true;
					nameEdit.setText("");
					accountEdit.setText("");
					btnSubmit.setText(R.string.bound_alipay_again);
					nameEdit.setEnabled(true);
					accountEdit.setEnabled(true);
				} else {
					//点击绑定一律有效
					bindAlipay();
				}
			}
		});
	}

	@Override
	protected void refreshData() {
		// A server reply that succeeds feeds back into initViewData, so both paths end in the same
		// view setup.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(account)) {
			//未绑定
			requestAliPay();
		} else {
			//已绑定
			initViewData();
		}
	}

	/**
	 * 初始化view信息
	 */
	private void initViewData() {
		// optString returns "" for a missing key, so a server reply can still be empty here; the
		// fields then stay editable and isAgainBinding stays false.
		if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(account)) {
			isAgainBinding = true;
			isBindingUpdate = false;
			//已绑定
			nameEdit.setText(AlipayUtil.convertString(name,1));
			accountEdit.setText(account);
			btnSubmit.setText(R.string.bound_alipay_again);
			nameEdit.setEnabled(false);
			accountEdit.setEnabled(false);
		} else {
			isAgainBinding = false;
		}
	}

	/**
	 * 获取支付宝信息
	 */
	private void requestAliPay() {
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().reqAliPay(this, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// On "001" nothing changes: the fields stay empty and editable, so the first
					// submit press goes straight to bindAlipay.
					if (code.equals("000")) {
						//请求成功
						name = resultJo.optString("alipayName");
						account = resultJo.optString("alipayAccount");
						initViewData();
					} else if (code.equals("001")) {
						//无绑定支付宝
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					if (code.equals("2000")) {
						ToastUtil.showMessage("用户不存在(" + code + ")");
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("操作失败,请重试");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
			});
		}
	}

	/**
	 * 把信息上传到服务器绑定支付宝
	 */
	private void bindAlipay() {
		if (NetWorkUtils.checkNetWork(true)) {
			// Checks run in this order: empty name, empty account, then a pair identical to the
			// stored name and account. Only a changed, non-empty pair is sent, and the analytics
			// event is logged once the request has been started.
			final String alipayName = nameEdit.getText().toString();
			final String alipayAccount = accountEdit.getText().toString();
			if (TextUtils.isEmpty(alipayName)) {
				ToastUtil.showMessage("姓名不能为空");
			} else if (TextUtils.isEmpty(alipayAccount)) {
				ToastUtil.showMessage("支付宝账号不能为空");
			} else if (StringUtils.isEquals(alipayName, name) && StringUtils.isEquals(alipayAccount, account)) {
				ToastUtil.showMessage("支付宝账号未修改");
			} else {
				reqBindAlipay(alipayName, alipayAccount);
				//bind stats
				MobclickAgent.onEvent(this, "my_income_cash_alipay");
			}
		}
	}

	/**
	 * 绑定支付宝信息
	 * @param alipayName 姓名
	 * @param alipayAccount 支付宝账号
	 */
	private void reqBindAlipay(final String alipayName, final String alipayAccount) {
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().setAliPay(this, alipayName, alipayAccount, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if (code.equals("000")) {
						//绑定成功
						name = alipayName;
						account = alipayAccount;
						nameEdit.setText(AlipayUtil.convertString(name,1));
						accountEdit.setText(account);
						nameEdit.setFocusable(false);
						nameEdit.setEnabled(false);
						accountEdit.setFocusable(false);
						accountEdit.setEnabled(false);
						btnSubmit.setText("重新绑定");
						ToastUtil.showMessage("支付宝绑定成功");
						Intent intent = new Intent();
						intent.putExtra("alipay_name",name);
						intent.putExtra("alipay_account",account);
						// With goto_withdraw the new pair is passed forward to WithdrawActivity;
						// otherwise it goes back to the caller as RESULT_OK data. Both cases close
						// this screen.
						if (isGotoWithdraw) {
							intent.setClass(AddBankCardActivity.this,WithdrawActivity.class);
							startActivity(intent);
						} else {
							setResult(RESULT_OK,intent);
						}
						finish();
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					if (code.equals("2000")) {
						ToastUtil.showMessage("用户不存在(" + code + ")");
					} else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("操作失败,请重试");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
			});
		}
	}

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
             // For example, name "A" with an empty account disables the button, and typing one
             // account character enables it.
             if (nameEdit.getText().toString().length() > 0 && accountEdit.getText().toString().length() > 0) {
             	btnSubmit.setEnabled(true);
             } else {
             	btnSubmit.setEnabled(false);
             }
        }
    };
}

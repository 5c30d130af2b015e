/*
 * Fetches the user's Alipay binding from the server and sends the user on: to the card-binding
 * screen when the stored name or account is empty, otherwise to the withdrawal screen with both
 * values. The string constants are the Intent extra keys shared with those screens. The progress
 * dialog is shown before the request and hidden in onFinish.
 */
package com.welnetro.doctor.ui.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.pay.activity.AddBankCardActivity;
import com.welnetro.doctor.ui.pay.activity.MyIncomeActivity;
import com.welnetro.doctor.ui.pay.activity.WithdrawActivity;

import org.json.JSONObject;

public class AlipayUtil {

	/** 编辑信息时的key值--支付宝账户 */
	public static final String ALIPAY_ACCOUNT = "alipay_account";
	public static final String ALIPAY_NAME = "alipay_name";
	public static final String GOTO_WITHDRAW = "goto_withdraw";
	public static final String ALIPAY_WITHDRAWAL="alipay_withdrawal";

	/**
	 * Returns str exactly as given; length plays no part in the result, so a null input gives
	 * null.
	 */
	public static String convertString(String str, int length) {
		return str;
	}

	// 获取支付宝账户
	public void getAlipayAcc(final Activity activity) {
		if (NetWorkUtils.checkNetWork(true)) {
			((MyIncomeActivity) activity).showDialog();
	        APIService.getInstance().reqAliPay(activity, new HttpHandler() {
	                @Override
	                public void onEnd(String code, String message, JSONObject res) {
	                    super.onEnd(code, message, res);
	                    // Both 000 and 001 count as a normal reply. An empty alipayName or
	                    // alipayAccount, not the code, decides which screen opens.
	                    if (code.equals("000") || code.equals("001")){//返回正常, 001: 未绑定
	                		String name= res.optString("alipayName");
	                		String account= res.optString("alipayAccount");
	                		
	                		if(StringUtils.isEmpty(name)||StringUtils.isEmpty(account)){//未绑定支付宝
	                			Intent intent = new Intent();
	                			// This key string is the same as GOTO_WITHDRAW. The request codes
	                			// differ, 1 here for binding and 0 below for withdrawal, so the
	                			// activity's onActivityResult can tell which screen returned.
	                			intent.putExtra("goto_withdraw", true);
	                			intent.setClass(activity, AddBankCardActivity.class);
	    						activity.startActivityForResult(intent, 1);
	                		}else{//不为空
	                			Intent intent = new Intent(activity, WithdrawActivity.class);
	    						intent.putExtra(ALIPAY_NAME, name);
	    						intent.putExtra(ALIPAY_ACCOUNT, account);
	    						activity.startActivityForResult(intent, 0);
	                		}
	                    } else {
	                    	ToastUtil.showMessage("操作失败,请重试("+code+")");
	                    }
	                }
	                @Override
	                public void onFailure(String error, String msg) {
	                    super.onFailure(error, msg);
	                    // Error 2000 gets its own message; every other error shows the generic
	                    // retry text with the code appended.
	                    if(error.equals("2000")){//用户不存在
	                    	ToastUtil.showMessage("用户不存在("+error+")");
	                    }else{
	                    	ToastUtil.showMessage("操作失败,请重试("+error+")");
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
	                    ((MyIncomeActivity) activity).hideDialog();
	                }
	            });
		}
	}

}

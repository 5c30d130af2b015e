/*
 * Shows the account balance, with links to an income detail screen, a questions screen and an
 * Alipay account step. onCreateView binds views, registers this fragment as click listener for the
 * three controls, and calls refreshData. refreshData blanks the amount and requests it from
 * APIService.getBalance under a progress dialog. A "000" response puts the formatted balance into
 * moneyText.
 */
package com.welnetro.doctor.ui.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.pay.activity.IncomeDetailActivity;
import com.welnetro.doctor.ui.pay.activity.QuestionsActivity;
import com.welnetro.doctor.ui.pay.utils.AlipayUtil;

import org.json.JSONObject;

public class IncomeSingleFragment extends BaseFragment implements View.OnClickListener {

	public static IncomeSingleFragment newInstance() {
		IncomeSingleFragment f = new IncomeSingleFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income_single, container,
                false);
        // The listener calls below use the view fields, so they must follow ViewAttacher.attach.
        ViewAttacher.attach(view, this);
        
        detailText.setOnClickListener(this);
        problemImage.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        refreshData();
        return view;
    }
    
    private TextView moneyText;
    
    private TextView detailText;
    
    private ImageView problemImage;
    
    private RelativeLayout alipayLayout;

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids other than the three registered in onCreateView fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.detailText:
			Intent intent = new Intent();
			intent.setClass(getActivity(), IncomeDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.problemImage:
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), QuestionsActivity.class);
			startActivity(intent2);
			break;
		case R.id.alipayLayout:
			// Each click creates a new AlipayUtil and hands it the hosting activity.
			AlipayUtil alipayUtil = new AlipayUtil();
			alipayUtil.getAlipayAcc(getActivity());
			break;

		default:
			break;
		}
		
	}

	public void refreshData() {
		// Blanking the text first means a failed or skipped request leaves no stale amount on
		// screen.
		moneyText.setText("");
		reqBalance();
	}

	private void reqBalance() {
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().getBalance(getActivity(),
					new HttpHandler() {
						@Override
						public void onFailure(String code, String message) {
							ToastUtil.showMessage("操作失败(" + code + ")");
							super.onFailure(code, message);
						}

						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							if (code.equals("000")) {
								// A missing "balance" key reads as 0, and the integer goes through
								// StringUtils.changeF2Y before display.
								int balance = resultJo.optInt("balance", 0);
								moneyText.setText(StringUtils.changeF2Y(balance));
							} else {
								ToastUtil.showMessage("操作失败(" + code + ")");
							}
							super.onEnd(code, message, resultJo);
						}

						@Override
						public void onFinish() {
							// Closes the dialog opened before the request.
							hideDialog();
							super.onFinish();
						}
					});
		}
	}

}

/*
 * Hosts two income tabs, personal and group, in one container and switches between them through
 * the title bar's radio buttons. getTabView creates each fragment the first time its tab is
 * chosen, caches it by tab index, and hides the current fragment while adding or showing the
 * chosen one. A broadcast with ACTION_CASH_REFRESH_DATA makes each fragment created so far reload.
 * On the first visit, tracked in shared preferences, an explanatory dialog is set up.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView2;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.dialog.CusMidDialog;
import com.welnetro.doctor.ui.pay.fragment.IncomeGroupFragment;
import com.welnetro.doctor.ui.pay.fragment.IncomeSingleFragment;
import com.welnetro.doctor.ui.pay.utils.AlipayUtil;

import java.util.HashMap;

/**
 * 
 * 我的收入
 * 
 */
public class MyIncomeActivity extends BaseActivity {
    /**
     * Also used as the preferences key that records that the first-visit dialog step has run.
     */
    private static final String TAG = MyIncomeActivity.class.getSimpleName();
    private TitleView2 titleView;
    private FragmentManager fm;
    private Fragment currentFragment;
    /**
     * Maps tab index to fragment. An index is stored the first time its tab is selected, and later
     * selections reuse that same instance.
     */
    private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();
    private static final int TAB_MYINCOME_SINGLE = 0;
    private static final int TAB_MYINCOME_GROUP = 1;
    private IncomeSingleFragment singleIncomeFragment;
    private IncomeGroupFragment groupIncomeFragment;
    /**
     * The broadcast action that the receiver below answers by calling refreshFragment.
     */
    public static final String ACTION_CASH_REFRESH_DATA = "action_cash_refresh_data";

    @Override
    protected void initData() {
        fm = getSupportFragmentManager();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_income;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        titleView.setOnTitleRadioClickListener(new TitleView2.OnTitleRadioClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void OnRadioClick(int id) {
                getTabView(id);
            }

            // The right button is visible only on the group tab. Its click fetches Alipay account
            // information only while the group fragment is the current one.
            @Override
            public void onRightClick(int id) {
                if (currentFragment != null) {
                    if (currentFragment == groupIncomeFragment) {
                        // 获取支付宝信息
                        AlipayUtil util = new AlipayUtil();
                        util.getAlipayAcc(MyIncomeActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        // Reopens whichever tab the title bar reports as checked.
        getTabView(titleView.getCheckedIndex());
        // 注册广播接收 刷新数据
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CASH_REFRESH_DATA);
        // The receiver registered here is unregistered in onDestroy.
        SystemVersionUtils.registerAppReceiver(this, receiver, filter);

        // 判断有没有第一次进入从而决定是否显示 显示框
        SharedPreferences sp = getSharedPreferences("launcher", MODE_PRIVATE);
        boolean bool = sp.getBoolean(TAG, false);
        // The flag is stored right after the dialog is set up, so this step runs only until the
        // flag is saved, on the first visit.
        if (!bool) {
            showExplainDialog();
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(TAG, true);
            ed.commit();
        }
    }

    /**
     * Sets the right button's visibility for the tab and then switches fragments. An index other
     * than the two tab constants leaves the fragments unchanged.
     */
    private final void getTabView(int index) {
        switch (index) {
        case TAB_MYINCOME_SINGLE:
            titleView.getRightButton(0).setVisibility(View.GONE);
            break;
        case TAB_MYINCOME_GROUP:
            titleView.getRightButton(0).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // A cached fragment is shown again as is, so it keeps its state between tab switches.
        if (mTabViewCache.containsKey(index)) {
            addOrShowFragment(transaction, mTabViewCache.get(index));
        } else {
            switch (index) {
            case TAB_MYINCOME_SINGLE:
                if (singleIncomeFragment == null) {
                    singleIncomeFragment = IncomeSingleFragment.newInstance();
                }
                mTabViewCache.put(index, singleIncomeFragment);
                addOrShowFragment(transaction, singleIncomeFragment);
                break;
            case TAB_MYINCOME_GROUP:
                if (groupIncomeFragment == null) {
                    groupIncomeFragment = new IncomeGroupFragment();
                    groupIncomeFragment = IncomeGroupFragment.newInstance();
                }
                mTabViewCache.put(index, groupIncomeFragment);
                addOrShowFragment(transaction, groupIncomeFragment);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Does nothing when the chosen fragment is already current. If it is not yet added, the
     * current fragment (if any) is hidden and the new one is added to income_fragment. If it is
     * already added, the current one is hidden and the chosen one is shown; this relies on
     * currentFragment having been set when it was added here.
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        if (currentFragment != fragment) {
            if (!fragment.isAdded()) {
                if (currentFragment != null) {
                    transaction.hide(currentFragment).add(R.id.income_fragment, fragment).commit();
                } else {
                    transaction.add(R.id.income_fragment, fragment).commit();
                }
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        }
    }

    /**
     * Builds a CusMidDialog with a fixed notice and a neutral button whose click dismisses it.
     */
    private void showExplainDialog() {
        final CusMidDialog mDialog = new CusMidDialog(this);
        mDialog.setMsgText("【我的收入】将直接显示获得的咨询费（元），可实时提现，不再显示为健康豆。");
        mDialog.setNeutralButton(R.string.dialog_btn_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmpty(action)) {
                if (StringUtils.isEquals(action, ACTION_CASH_REFRESH_DATA)) {
                    refreshFragment();
                }
            }

        }
    };

    /**
     * Only fragments that have already been created are refreshed; a tab never opened has no
     * instance yet.
     */
    private void refreshFragment() {
        if (singleIncomeFragment != null) {
            singleIncomeFragment.refreshData();
        }
        if (groupIncomeFragment != null) {
            groupIncomeFragment.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}

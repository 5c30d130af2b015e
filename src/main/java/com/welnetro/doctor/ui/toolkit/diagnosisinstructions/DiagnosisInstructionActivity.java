/*
 * Hosts one DiagnosisTreatmentFragment in a plain fragment container and lets it handle the back
 * key first. The activity finishes only when the fragment does not consume back and the fragment
 * back stack is empty.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment.DiagnosisTreatmentFragment;

public class DiagnosisInstructionActivity extends BaseActivity {

    private DiagnosisTreatmentFragment mDiagnosisInstructionFragment;


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_simple_fragment;
    }

    @Override
    protected void initView() {

        FragmentManager fm = getSupportFragmentManager();
        mDiagnosisInstructionFragment = (DiagnosisTreatmentFragment) DiagnosisTreatmentFragment.newInstance();
        // Added without addToBackStack, so this fragment itself does not raise the back stack
        // count checked in onKeyUp.
        fm.beginTransaction().add(R.id.fragment, mDiagnosisInstructionFragment).commit();
    }

    @Override
    protected void refreshData() {

    }

    /**
     * 拦截back键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only back with an empty back stack is routed here; all other keys, and back with stacked
        // entries, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (getSupportFragmentManager()).getBackStackEntryCount() == 0) {
            if (mDiagnosisInstructionFragment != null) {
                // A false return means the fragment did not use the key, so the activity closes.
                boolean flag = mDiagnosisInstructionFragment.onKeyUp(keyCode, event);
                if (!flag) {
                    finish();
                }
            } else {
                finish();
            }
            // Back is reported as handled whether the fragment used it or the activity finished.
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

}

package com.welnetro.doctor.ui.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;

/**
 * One page of the welcome pager showing two lines of text over a background image.
 */
public class DefaultWelcomeFragment extends Fragment implements
        View.OnClickListener {
    private RelativeLayout lyBg;
    private TextView tv1;
    private String text1;
    private TextView tv2;
    private String text2;
    private int image;
    private boolean isLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments are fields set by newInstance, not a Bundle, so a fragment recreated by
        // the system shows null text and a zero background.
        View v = inflater.inflate(R.layout.frg_welcome, null);
        ViewAttacher.attach(v, this);
        tv1.setText(text1);
        tv2.setText(text2);
        // Clicks on the background go to the host, so this fragment only works inside
        // WelcomeActivity.
        lyBg.setOnClickListener((WelcomeActivity) getActivity());
        lyBg.setBackgroundResource(image);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The image is a drawable resource id used as the page background.
     */
    static DefaultWelcomeFragment newInstance(String text1, String text2,
                                              int image) {
        DefaultWelcomeFragment instance = new DefaultWelcomeFragment();
        instance.text1 = text1;
        instance.text2 = text2;
        instance.image = image;
        return instance;
    }
}

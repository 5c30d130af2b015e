/*
 * Shows one welcome page: two lines of text over a full background drawable. newInstance stores
 * the text and drawable in the fragment's argument Bundle, and onCreateView reads them back when
 * the view is built. Taps on the background go to the hosting WelcomeActivity.
 */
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
        // The arguments are read from the Bundle set by newInstance, so a fragment recreated by
        // the system keeps its text and background.
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the strings stay null and image stays 0, which leaves both text
            // views empty.
            text1 = args.getString("text1");
            text2 = args.getString("text2");
            image = args.getInt("image");
        }
        View v = inflater.inflate(R.layout.frg_welcome, null);
        // tv1, tv2 and lyBg are used right after this call and are not assigned anywhere else in
        // this class, so they must be set by then.
        ViewAttacher.attach(v, this);
        tv1.setText(text1);
        tv2.setText(text2);
        // The cast means this fragment can only be hosted by WelcomeActivity; any other activity
        // causes a ClassCastException here.
        lyBg.setOnClickListener((WelcomeActivity) getActivity());
        // A resource id of 0 (no arguments) clears the background instead of setting one.
        lyBg.setBackgroundResource(image);
        return v;
    }

    @Override
    public void onClick(View v) {
        // No view id is matched, so every click falls through and nothing happens.
        switch (v.getId()) {
            default:
                break;
        }
    }

    static DefaultWelcomeFragment newInstance(String text1, String text2,
                                              int image) {
        DefaultWelcomeFragment instance = new DefaultWelcomeFragment();
        Bundle args = new Bundle();
        args.putString("text1", text1);
        args.putString("text2", text2);
        args.putInt("image", image);
        instance.setArguments(args);
        return instance;
    }
}

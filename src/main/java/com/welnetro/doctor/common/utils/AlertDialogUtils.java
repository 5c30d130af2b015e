/*
 * Shows a dialog with an animated image and a progress label that neither the back key nor outside
 * touches can close. The layout is inflated lazily: showDialog shows the window and then inflates
 * a fresh layout each time the dialog goes from hidden to shown, while the text setters inflate it
 * only if no label exists yet. The frame animation is started after showing and stopped after
 * dismissal, so showDialog and hideDialog are meant to be called as a pair.
 */
package com.welnetro.doctor.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * @Description：提示的信息框
 */
public class AlertDialogUtils extends Dialog {
    /**
     * Frame animation taken from the image's background on each inflation; null until initView
     * first runs.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Used only to inflate the layout.
     */
    private Context context;
    /**
     * Progress label; a null value is the signal that no layout has been inflated yet.
     */
    private TextView percentage;

    public AlertDialogUtils(Context context, int dialogId) {
        super(context, dialogId);
        this.context = context;
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.loading_view_loading_percent, null);
        percentage = (TextView) root.findViewById(R.id.percentage);
        ImageView imageView = (ImageView) root.findViewById(R.id.imageViewAnim);
        // The cast requires the image's background in the layout to be an AnimationDrawable, or a
        // ClassCastException is thrown.
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        setContentView(root);
        // Both flags are cleared, so only hideDialog closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 更新进度百分比
     *
     * @param value
     */
    public void setPercentage(int value) {
        // Until showDialog has run once, percentage is null, so the view is built here first.
        if (percentage == null) {
            initView();
        }
        // For example, a value of 42 shows the prefix text followed by "42%".
        percentage.setText("正在加载" + value + "%");
    }

    /**
     * 更新进度文字
     *
     * @param string
     */
    public void setPercentText(String string) {
        if (percentage == null) {
            initView();
        }
        percentage.setText(string);
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // Showing first and then inflating means the animation started below belongs to the view
        // now on screen.
        if (!this.isShowing()) {
            show();
            initView();
        }
        // The running check keeps repeated calls from restarting the animation.
        if (null != loadingAnimation && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    /**
     * 隐藏dialog
     */
    public void hideDialog() {
        if (this.isShowing()) {
            this.dismiss();
            // The animation is stopped only when a visible dialog was actually dismissed.
            if (null != loadingAnimation && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }
}

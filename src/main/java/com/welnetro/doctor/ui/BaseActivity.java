package com.welnetro.doctor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.MyPreferences;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StatusBarUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for screens that supply a layout and three setup hooks; onCreate runs them in the order
 * initData, initView, refreshData, after the content view and loading dialog exist.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    private final String TAG = "BaseActivity";
    private Dialog dialog;
    protected Bundle savedInstanceState;
    /**
     * 判断是否需要沉浸式状态栏
     */
    protected boolean isTranslucency = true;
    private boolean mIsClickBlocked;
    private int savedNetworkState;
    private android.graphics.drawable.AnimationDrawable loadingAnimation;

    protected abstract int getLayoutID();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void refreshData();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set up before setContentView so the window flags apply to the first
        // layout pass.
        if (isTranslucency) {
            StatusBarUtils.initWindow(this, false);
        }
        setContentView(getLayoutID());
        this.savedInstanceState = savedInstanceState;
        // The loading dialog is built once per activity, before the init hooks, so initData or
        // refreshData may call showDialog right away.
        dialog = new Dialog(this, R.style.dialog);
        View viewLoading = LayoutInflater.from(this).inflate(R.layout.loading_view_loading, null);
        ImageView imageView = (ImageView) viewLoading.findViewById(R.id.imageViewAnim);
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        dialog.setContentView(viewLoading);
        dialog.setCanceledOnTouchOutside(false);
        // Order matters: initView may rely on what initData prepared, and refreshData may touch
        // views that initView bound.
        initData();
        initView();
        refreshData();
    }

    /**
     * Does nothing if the dialog is already showing or the activity is finishing, so repeated
     * calls are harmless.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            if (!isFinishing()) {
                if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                }
                dialog.show();
            }
        }
    }

    /**
     * The dismiss is skipped while finishing, so a dialog still up at that point is left to the
     * window teardown.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (!isFinishing()) {
                dialog.dismiss();
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop keeps the spinner from still being up when the user comes back.
        hideDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtil.d(TAG, "当前运行的Activity为: " + this.getLocalClassName());
    }

    @Override
    protected void onPause() {
        // Analytics pause is recorded before super.onPause, mirroring onResume where it comes
        // after super.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Debounce: the first call returns false and blocks later calls for 800 ms. Example: taps at
     * 0, 300 and 900 ms give false, true, false.
     */
    public boolean isClickBlocked() {
        if (mIsClickBlocked) {
            return true;
        } else {
            mIsClickBlocked = true;
            // The Handler is bound to the calling thread's looper, so this must be called from a
            // thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsClickBlocked = false;
                }
            }, 800);
            return false;
        }
    }

    public boolean checkNetWork() {
        // A state of 0 means no network; any other value counts as connected.
        int netFlag = NetWorkUtils.getNetworkState(getContext());
        if (netFlag == 0)//网络不可用
        {
            showNetErrorDialog();
            return false;
        }
        return true;
    }

    private void showNetErrorDialog() {
        ToastUtil.showMessage(R.string.net_not_available);
    }


    /**
     * 切换软键盘
     */
    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            View v = getCurrentFocus();

            if (v != null && v.getWindowToken() != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            View v = getCurrentFocus();

            if (v != null && v.getWindowToken() != null) {
                IBinder binder = v.getWindowToken();
                imm.hideSoftInputFromWindow(binder, 0);
            }
        }
    }

    /**
     * @param editText 需要弹出输入法的editview
     */
    public void showInputMethod(EditText editText) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }


    /**
     * 隐藏软键盘
     */
    protected void hideInputMethod(Activity context) {
        // Uses the focus of the passed activity but the input method service of this one.
        View focusView = context.getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取当前Context
     */
    private Activity getContext() {
        Activity context = this;
        while (context.getParent() != null) {
            context = context.getParent();
        }
        return context;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleNetMessage(msg);
            super.handleMessage(msg);
        }
    };

    /**
     * Only the disconnected message is logged; the three other listed codes go to needLogin, whose
     * result is not used.
     */
    private void handleNetMessage(Message msg) {
        switch (msg.what) {
            case 335544332:
                LogUtil.d(TAG, "Net stat message, NET_DISCONNECTED");
                break;
            case 335544330:
            case 335544331:
            case 335544333:
                needLogin();
                break;
            default:
                break;
        }
    }

    private boolean needLogin() {
        return true;
    }


    /*
    * 添加蒙层.
    */
    private int guideResourceId = 0;

    protected void setGuideResId(int resId) {
        guideResourceId = resId;
    }

    /**
     * 添加蒙层.
     */
    public void addGuidePage(final View titleView, final int imageFunction, final int imageDescribe) {
        if(guideResourceId!=0) {
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    View guideView = LayoutInflater.from(BaseActivity.this).inflate(guideResourceId, null);
                    final TextView removeBtn = (TextView) guideView.findViewById(R.id.guide_btn);
                    ImageView guideImageView = (ImageView) guideView.findViewById(R.id.guide_imageView);
                    guideImageView.setImageResource(imageFunction);
                    ImageView imageView = (ImageView) guideView.findViewById(R.id.imageView);
                    imageView.setImageResource(imageDescribe);
                    int[] location = new int[2];
                    titleView.getLocationOnScreen(location);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guideImageView.getLayoutParams();
                    // The function image sits 6.5 dp below the top of titleView on screen.
                    lp.setMargins(0, location[1] + DPIUtil.dip2px(6.5f), 0, 0);
                    guideImageView.setLayoutParams(lp);
                    addGuideView(guideView, removeBtn);
                    return true;
                }
            });
        }
    }

    /**
     * 添加蒙层.
     */
    public void addGuideImage(final View titleView, final int imageFunction, final int imageDescribe) {
        // Unlike addGuidePage, this is skipped once this activity class is marked as guided.
        if(guideResourceId!=0&&!MyPreferences.activityIsGuided(this, getClass().getName())) {
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    View guideView = LayoutInflater.from(BaseActivity.this).inflate(guideResourceId, null);
                    final TextView removeBtn = (TextView) guideView.findViewById(R.id.guide_btn);
                    ImageView guideImageView = (ImageView) guideView.findViewById(R.id.guide_imageView);
                    guideImageView.setImageResource(imageFunction);
                    ImageView imageView = (ImageView) guideView.findViewById(R.id.imageView);
                    imageView.setImageResource(imageDescribe);
                    int[] location = new int[2];
                    titleView.getLocationOnScreen(location);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guideImageView.getLayoutParams();
                    // Here the image is placed right under titleView: its screen top plus its
                    // height.
                    lp.setMargins(0, location[1] + titleView.getHeight(), 0, 0);
                    guideImageView.setLayoutParams(lp);
                    addGuideView(guideView, removeBtn);
                    return true;
                }
            });
        }
    }

    /**
     * Adds the overlay on top of the decor view when that view is a FrameLayout; otherwise nothing
     * is added. With a remove button only that button closes it, without one a tap anywhere does.
     */
    public final void addGuideView(final View guideView, final TextView removeBtn) {

        ViewParent viewParent = (ViewParent) getWindow().getDecorView();
        if (viewParent instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) viewParent;
            if (guideView != null) {
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(removeBtn==null) {
                            removeView(frameLayout, guideView);
                        }
                    }
                });
                if(removeBtn!=null) {
                    removeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeView(frameLayout, guideView);
                        }
                    });
                }
                frameLayout.addView(guideView);
                // The status bar mode is switched while the overlay covers the screen and restored
                // in removeView.
                StatusBarUtils.initWindow(this, true);
            }
        }
    }

    private void removeView(FrameLayout frameLayout, View guideLayout) {
        frameLayout.removeView(guideLayout);
        // Closing the overlay marks this activity class as guided, which is what stops
        // addGuideImage next time.
        MyPreferences.setIsGuided(getApplicationContext(), getClass().getName());
        StatusBarUtils.initWindow(this, false);
    }

}

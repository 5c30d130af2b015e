/*
 * Fragment counterpart of the activity base: a loading dialog with a frame animation, analytics
 * page tracking, a network check, and guide overlays added to the host activity's decor view.
 * initDialog runs in onCreate before super.onCreate and uses getActivity(), so the fragment must
 * already be attached then. addGuidePage works as in the activity; addGuidePage2 instead loads a
 * remote image sized to the display, opens a web page screen when it is tapped and reports the
 * tap, and its close button records the dismissal through BennerBeanSqlManager2 rather than
 * MyPreferences.
 */
package com.welnetro.doctor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.MyPreferences;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StatusBarUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.BennerBeanSqlManager2;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    private Dialog dialog;
    private android.graphics.drawable.AnimationDrawable loadingAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the dialog before super.onCreate; it needs getActivity() to be non-null.
        initDialog();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired across resume and pause under the fixed page name "MainScreen",
        // which is the same for each subclass.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /*
    * 添加蒙层.
    */
    private int guideResourceId = 0;

    /**
     * Layout for the guide overlays; addGuidePage and addGuidePage2 do nothing while it stays 0.
     */
    protected void setGuideResId(int resId) {
        guideResourceId = resId;
    }

    /**
     * 添加蒙层.
     */
    public final void addGuidePage(final View titleView, final int imageFunction, final int imageDescribe) {
        // No guided check here either, so each call shows the overlay again.
        if(guideResourceId!=0) {
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            // Deferred to the first pre-draw so the title's screen position is known; the listener
            // removes itself so it runs once.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    View guideView = LayoutInflater.from(getActivity()).inflate(guideResourceId, null);
                    final TextView removeBtn = (TextView) guideView.findViewById(R.id.guide_btn);
                    ImageView guideImageView = (ImageView) guideView.findViewById(R.id.guide_imageView);
                    guideImageView.setImageResource(imageFunction);
                    ImageView imageView = (ImageView) guideView.findViewById(R.id.imageView);
                    imageView.setImageResource(imageDescribe);
                    int[] location = new int[2];
                    titleView.getLocationOnScreen(location);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guideImageView.getLayoutParams();
                    // Same placement as the activity: title y plus 6.5dp converted by DPIUtil.
                    lp.setMargins(0, location[1] + DPIUtil.dip2px(6.5f), 0, 0);
                    guideImageView.setLayoutParams(lp);
                    addGuideView(guideView, removeBtn);
                    return true;
                }
            });
        }
    }

    /**
     * Same as the activity version, except initWindow runs only while isAdded(), since
     * getActivity() can be null once the fragment is detached.
     */
    public final void addGuideView(final View guideView, final TextView removeBtn) {

        ViewParent viewParent = (ViewParent) getActivity().getWindow().getDecorView();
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
                if(isAdded()) {
                    StatusBarUtils.initWindow(getActivity(), true);
                }
            }
        }
    }

    /**
     * Marks the fragment's own class name as guided, through the application context.
     */
    private void removeView(FrameLayout frameLayout, View guideLayout) {
        frameLayout.removeView(guideLayout);
        MyPreferences.setIsGuided(getActivity().getApplicationContext(), getClass().getName());
        if(isAdded()) {
            StatusBarUtils.initWindow(getActivity(), false);
        }
    }

    /**
     * A state of 0 means no network: shows a toast and returns false; requires an attached
     * fragment for getActivity().
     */
    public boolean checkNetWork() {
        int netFlag = NetWorkUtils.getNetworkState(getActivity());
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
     *初始化 网络请求进度条
     */
    private void initDialog() {
        // The cast requires imageViewAnim's background to be an AnimationDrawable.
        dialog = new Dialog(getActivity(), R.style.dialog);
        View viewLoading = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view_loading, null);
        ImageView imageView = (ImageView) viewLoading.findViewById(R.id.imageViewAnim);
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        dialog.setContentView(viewLoading);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 显示网络请求进度条
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            // getActivity().isFinishing() requires the fragment to be attached when this is
            // called.
            if (!getActivity().isFinishing()) {
                if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                }
                dialog.show();
            }
        }
    }

    /**
     * 隐藏网络请求进度条
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Dismisses and stops the animation only while the host is not finishing.
            if (!getActivity().isFinishing()) {
                dialog.dismiss();
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }
            }
        }
    }

    /**
     * 添加蒙层.
     */
    public final void addGuidePage2(final View titleView, final String imageFunction, final String imageDescribe,final ADInfoBean2 adInfoBean) {
        // imageFunction is passed to Picasso as an image address, not a resource id.
        if(guideResourceId!=0) {
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    View guideView = LayoutInflater.from(getActivity()).inflate(guideResourceId,null);
                    final ImageView removeBtn = (ImageView) guideView.findViewById(R.id.canimg);
                    XCRoundRectImageView guideImageView = (XCRoundRectImageView) guideView.findViewById(R.id.pop_img);
                    Display display = getActivity().getWindowManager().getDefaultDisplay();

                    // Screen size in pixels; the image gets 70% of the width and 50% of the
                    // height, e.g. 1080x1920 gives 756x960.
                    int width = display.getWidth();
                    int height = display.getHeight();
                    // The cast requires pop_img's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)guideImageView.getLayoutParams();
                    params.width=(int) (width*0.7);
                    params.height=(int) (height*0.5);
                    Picasso.with(getActivity()).load(imageFunction).into(guideImageView);
                    int[] location = new int[2];
                    titleView.getLocationOnScreen(location);
                    // lp is the same object as params, so the size set above is applied together
                    // with the margin by setLayoutParams.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) guideImageView.getLayoutParams();
                    lp.setMargins(0, location[1] + DPIUtil.dip2px(6.5f), 0, 0);
                    guideImageView.setLayoutParams(lp);
                    // The close button passed here is canimg; the click listener on the image is
                    // attached after the overlay is added.
                    addGuideView2(guideView, removeBtn,adInfoBean);
                    guideImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens AdvWedsitePath with the ad's site path under "sitePath" and
                            // sends the ad id through getAdvertisassisted; the overlay stays up
                            // after the tap.
                            Intent tent=new Intent(getActivity(),AdvWedsitePath.class);
                            tent.putExtra("sitePath",adInfoBean.getSitePath());
                            getActivity().startActivity(tent);
                            APIService.getInstance().getAdvertisassisted(getActivity(), adInfoBean.getEqualId(), new HttpHandler());
                        }
                    });

                    return true;
                }
            });
        }
    }

    /**
     * With a close button, dismissal goes through removeView2, which writes no guided flag in
     * MyPreferences; without one, a tap on the overlay uses removeView and does write it.
     */
    public final void addGuideView2(final View guideView, final ImageView removeBtn,final ADInfoBean2 adInfoBean) {

        ViewParent viewParent = (ViewParent) getActivity().getWindow().getDecorView();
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
                            removeView2(frameLayout, guideView);
                            // Records the dismissal under the ad id followed by the current user's
                            // phone, e.g. id 12 and phone "555" give "12555"; a user must be
                            // available from UserManager.
                            BennerBeanSqlManager2.updatebig(adInfoBean.getEqualId()+""+UserManager.getInstance().getUser().getPhone());
                        }
                    });
                }
                frameLayout.addView(guideView);
                if(isAdded()) {
                    StatusBarUtils.initWindow(getActivity(), true);
                }
            }
        }
    }

    /**
     * Detaches the overlay and resets the status bar only; no guided flag is written.
     */
    private void removeView2(FrameLayout frameLayout, View guideLayout) {
        frameLayout.removeView(guideLayout);
        if(isAdded()) {
            StatusBarUtils.initWindow(getActivity(), false);
        }
    }
}

/*
 * Runs the full-screen welcome flow: four pager pages with a row of indicator dots, and an enter
 * button that appears only on the last page. While the user swipes from the third page to the
 * fourth, the button's alpha follows the scroll offset. Tapping enter sets isCanGoto and tries to
 * open LoginActivity. If APIService.isReqUpgrade is false while isReqUpgradeNet is true, it shows
 * a dialog instead, and each Software event from EventBus retries the move. hasGoto makes sure the
 * login screen is started at most once.
 */
package com.welnetro.doctor.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.upgrade.Software;
import com.welnetro.doctor.common.utils.DensityUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.login.LoginActivity;
import de.greenrobot.event.EventBus;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager vp;
    private Button btnEnter;
    private boolean isCanGoto;
    private boolean hasGoto;
    private int positionAD = 0;
    private ImageView[] mImageViews;
    private LinearLayout pointLinearLayout;

    /**
     * The pages are created when the activity object is constructed. The third and fourth pages
     * share the same text and differ only in their background.
     */
    private Fragment[] fragments = new Fragment[]{
            DefaultWelcomeFragment.newInstance("欢迎使用", "肿瘤医疗",
                    R.drawable.welcome1),
            DefaultWelcomeFragment.newInstance("在绿色的生命里", "我们会提供高品质的服务",
                    R.drawable.welcome2),
            DefaultWelcomeFragment.newInstance("在康复的道路上", "我们会陪伴着你",
                    R.drawable.welcome3),
            DefaultWelcomeFragment.newInstance("在康复的道路上", "我们会陪伴着你",
                    R.drawable.welcome4)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature is only accepted before the window content is set, so both window
        // calls come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registration lasts until onDestroy, so Software events can arrive at any point while the
        // activity exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // addPoint must run after attach, because it fills pointLinearLayout.
        addPoint();
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }
        });
        btnEnter.setOnClickListener(this);
        // The button starts fully transparent and hidden. onPageScrolled raises its alpha and
        // onPageSelected shows it.
        btnEnter.setAlpha(0);
        btnEnter.setVisibility(View.GONE);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // With four pages, only index 3 shows the button; moving back to any earlier page
                // hides it again.
                if (i == fragments.length - 1) {
                    btnEnter.setVisibility(View.VISIBLE);
                } else {
                    btnEnter.setVisibility(View.GONE);
                }
                viewPageChange(i);
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the index of the left page and arg1 is how far the next page has slid
                // in, from 0 to 1. When arg0 is 2, an offset of 0.5 gives the button alpha 0.5.
                if (arg0 == fragments.length - 2) {
                    btnEnter.setAlpha(arg1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void addPoint() {
        // Clearing first stops a repeated call from adding a second row of dots.
        pointLinearLayout.removeAllViews();
        int size = fragments.length;
        mImageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            // The first dot starts highlighted, matching page 0, which the pager shows first.
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.drawable.welcom_point_select);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.welcom_point);
            }
            LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5 dp on each side puts 10 dp between neighbouring dots.
            parmas.setMargins(DensityUtil.dip2px(5),0,DensityUtil.dip2px(5),0);
            mImageViews[i].setLayoutParams(parmas);
            pointLinearLayout.addView(mImageViews[i]);
        }
    }

    /**
     * 页面切换时，高亮当前页对应的指示点，其余指示点恢复默认
     */
    private void viewPageChange(int select) {
        if (mImageViews != null) {
            if (mImageViews.length <= 0) {
                positionAD = 0;
            } else {
                // The modulo keeps the index inside the array. With 4 dots, selecting page 2 gives
                // 2 % 4 = 2.
                positionAD = (select) % mImageViews.length;
                for (int i = 0; i < mImageViews.length; i++) {
                    if (mImageViews[positionAD] != null) {
                        mImageViews[positionAD]
                                .setBackgroundResource(R.drawable.welcom_point_select);
                        if (positionAD != i) {
                            mImageViews[i]
                                    .setBackgroundResource(R.drawable.welcom_point);
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void refreshData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnter:
                isCanGoto = true;
                gotoLoginActivity();
                break;
            default:
                break;
        }
    }

    private void gotoLoginActivity() {
        // The guard stops a second LoginActivity launch when the button is tapped again, or when a
        // Software event arrives after the move has already happened.
        if (hasGoto) {
            hideDialog();
            return;
        }
        // In this case the move waits: the dialog stays up until a later Software event calls this
        // method again.
        if (!APIService.isReqUpgrade && APIService.isReqUpgradeNet) {
            showDialog();
        } else {
            // Mode 0 is Context.MODE_PRIVATE. The flag is committed synchronously before finish,
            // so it is stored before this activity closes.
            SharedPreferences sp = getSharedPreferences("launcher", 0);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("first_launch", false);
            hasGoto = true;
            hideDialog();
            Intent intent = new Intent(WelcomeActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            ed.commit();
            finish();
        }
    }

    /**
     * Events that arrive before the user taps enter are ignored. After the tap, each event retries
     * the move to the login screen.
     */
    public void onEventMainThread(Software software) {
        if (isCanGoto) {
            gotoLoginActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the signed-in doctor's profile page: name, title, verified badge and avatar, a row of
 * entries that open other screens, a title-bar popup for adding friends or groups, and one small
 * text advertisement. Profile data comes from UserManager and is redrawn by initDataAndSetView
 * whenever an EventBus User event, an app-level broadcast or a result from InfoActivity reports a
 * change. The advertisement is read from BennerBeanSqlManager2 into the shared benners list by
 * getBennerFromDB, which reruns on each local ad broadcast; the close and text click handlers act
 * on that same list. onCreateView must run initView before getBennerFromDB and initDataAndSetView,
 * because both write to views that initView looks up. Receivers and the EventBus subscription are
 * registered and released in matching lifecycle pairs: onCreate with onDestroy, and onCreateView
 * with onDestroyView.
 */
package com.welnetro.doctor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.BennerBeanSqlManager2;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.contact.addbuddy.AddbuddyActivity;
import com.welnetro.doctor.ui.me.activity.InfoActivity;
import com.welnetro.doctor.ui.me.activity.QrCodeActivity;
import com.welnetro.doctor.ui.me.activity.SettingActivity;
import com.welnetro.doctor.ui.me.fragment.VerifyFragment;
import com.welnetro.doctor.ui.pay.activity.MyIncomeActivity;
import com.welnetro.doctor.ui.pay.activity.PriceListActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.FamousDoctorActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class MeFragment extends BaseFragment implements SettingActivity.UpdateRedDotListener {

    public static final String TAG = "MeFragment";
    private LinearLayout pop_add_frient;
    private LinearLayout pop_add_group;
    private TitleViewBlue title;
    private ImageView zxingImage;
    private ImageView myPhotoView;
    private TextView nameView;
    private TextView gradeView;
    private String headImgUrl;
    private RelativeLayout myInfoLayout, myBespeak;
    private RelativeLayout income, price, share;
    private RelativeLayout settinglayout;
    private String grade;

    private View rootView;

    /**
     * 当前屏幕宽度高度（px）
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private LocalBroadcastManager mBroadcastManager;
    private MyBroadcastReceiver mReceiver;
    private ImageView isVerifiedImgView;
    private String winxinUrl;

    private TumourLauncher mActivity;
    private RelativeLayout first;
    private RelativeLayout fisrt_small_adr;
    private ImageView first_small_cancel;
    private TextView first_small_tv;
    private List<ADInfoBean2> benners;
    private LocalBroadcastManager broadcastManager;

    /**
     * Routes every clickable entry of the page by view id. Income and price open their screens
     * only when UserManager reports a verified user; otherwise VerifyFragment.actionStart is shown
     * instead. The info entry uses request code 1 so that onActivityResult can refresh the header
     * when InfoActivity returns RESULT_OK.
     */
    private View.OnClickListener mNoDoubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_info:
                    MobclickAgent.onEvent(getActivity(), "my_info");
                    Intent intent = new Intent(getActivity(),
                            InfoActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.my_bespeak:
                    Intent intent1 = new Intent(getActivity(), FamousDoctorActivity.class);
                    // The appointment page address is the current APIService.getNet() base with a
                    // fixed path appended.
                    intent1.putExtra("FAMOUSDOCTOR", APIService.getNet() + "/sres/famousDoctor/reservationTable/html/myAppointment-1.html");
                    startActivity(intent1);
                    break;
                case R.id.price_layout:
                    MobclickAgent.onEvent(getActivity(), "my_setprice");
                    if (UserManager.getInstance().isVerified()) {
                        Intent pIntent = new Intent(getActivity(), PriceListActivity.class);
                        startActivity(pIntent);
                    } else {
                        VerifyFragment.actionStart(getActivity());
                    }

                    break;
                case R.id.income:
                    if (UserManager.getInstance().isVerified()) {
                        Intent incomeIntent = new Intent(getActivity(), MyIncomeActivity.class);
                        MobclickAgent.onEvent(getActivity(), "my_income");
                        startActivity(incomeIntent);
                    } else {
                        VerifyFragment.actionStart(getActivity());
                    }
                    break;
                case R.id.share:
                    MobclickAgent.onEvent(getActivity(), "my_recommend");
                    ShareDialog shareDialog = new ShareDialog(getActivity());
                    ArticleInfo mArticle = new DefaultArticleInfo();
                    mArticle.setTitle("工作分身乏术？这怎么少得了“助手”");
                    mArticle.setSummary("海量患教库，患教工作轻松应对，工作组模式，科室力量服务患者");
                    mArticle.setShareUrl("http://portal.example/jsp/share.html");
                    mArticle.setPreviewImg("");
                    shareDialog.setArticle(mArticle);

                    break;
                case R.id.image_zxing:
                    Intent qrIntent = new Intent(getActivity(), QrCodeActivity.class);
                    // The QR screen gets the weixin URL read from UserManager at click time, not
                    // the unused winxinUrl field.
                    qrIntent.putExtra("weixinUrl", UserManager.getInstance().getWeixinUrl());
                    startActivity(qrIntent);
                    break;
                case R.id.settinglayout:
                    MobclickAgent.onEvent(getActivity(), "my_setting");
                    Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(settingIntent);
                    break;
            }
        }
    };

    /**
     * Registers three things that must be released in onDestroy: a weak listener with
     * SettingActivity, an app-level receiver for avatar and name/title changes, and this fragment
     * as an EventBus subscriber.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeakReference lets SettingActivity hold its listener list without keeping this
        // fragment reachable after it is gone.
        SettingActivity.addUpdateRedDotListeners(new WeakReference<SettingActivity.UpdateRedDotListener>(this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnetro.doctor.ui.me.activity.InfoActivity.headimg");
        intentFilter.addAction("com.welnetro.doctor.ui.me.nameandtitle");
        mReceiver = new MyBroadcastReceiver();
        SystemVersionUtils.registerAppReceiver(getActivity(), mReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * rootView is inflated only once and reused, so later calls rebind listeners and reload data
     * on the same view tree. mActivity must be set before initView, which reads screen size
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.me_fragment, container, false);
        }
        if (getActivity() != null) {
            mActivity = (TumourLauncher) getActivity();
        }

        initView(rootView);
        // Registered here per view and unregistered in onDestroyView, so ad broadcasts reach this
        // fragment only while its view exists.
        receiveAdDownload();
        getBennerFromDB();
        initDataAndSetView();
        return rootView;
    }

    /**
     * 广播接收下载完成的消息
     */
    private void receiveAdDownload() {

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("small_adver_flg1");
        intentFilter.addAction("small_adver_flg2");
        intentFilter.addAction("small_adver_flg3");
        intentFilter.addAction("small_adver_flg4");
        intentFilter.addAction("meFragment");
        broadcastManager.registerReceiver(mReceiver, intentFilter);

    }

    //从数据库中获取广告
    private void getBennerFromDB() {
        // The result replaces benners, which the close and text click handlers later read.
        benners = BennerBeanSqlManager2.queryADInfoCurrentPage(4);

        fisrt_small_adr.setVisibility(View.GONE);
        first_small_cancel.setVisibility(View.GONE);
        for (int i = 0; i < benners.size(); i++) {
            if (benners.get(i).getShowType().equals("103")) {
                //如果id和手机相等，并且可见
                if (benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser()
                        .getPhone()) && benners.get(i).getVisible().equals("true")) {
                    if (benners.get(i).getShowPos() == 0) {
                        if (benners.get(i).getSmalladvertis() == 0) {
                            if (benners.get(i).getCloseState().equals("true")) {
                                //小图及关闭按钮可见
                                first_small_tv.setText(benners.get(i).getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.VISIBLE);
                                // Focus is requested on the text each time it is shown, so that
                                // this TextView holds focus after the banner updates.
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            } else {
                                //小图可见
                                first_small_tv.setText(benners.get(i).getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.GONE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            }
                        }
                    } else {
                        if (benners.get(i).getSmallVisible().equals("true")) {
                            if (benners.get(i).getCloseState().equals("true")) {
                                //小图及关闭按钮可见
                                first_small_tv.setText(benners.get(i).getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.VISIBLE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            } else {
                                //小图可见
                                first_small_tv.setText(benners.get(i).getTitleName());
                                fisrt_small_adr.setVisibility(View.VISIBLE);
                                first_small_cancel.setVisibility(View.GONE);
                                first_small_tv.setFocusable(true);
                                first_small_tv.requestFocus();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up all views, wires click listeners and sizes the avatar. mScreenWidth and
     * mScreenHeight are stored here for popupWindowShow.
     */
    private void initView(View view) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        fisrt_small_adr = (RelativeLayout) view.findViewById(R.id.fisrt_small_adr);
        first_small_cancel = (ImageView) view.findViewById(R.id.first_small_cancel);
        first_small_tv = (TextView) view.findViewById(R.id.first_small_tv);

        title = (TitleViewBlue) view.findViewById(R.id.title);
        myPhotoView = (ImageView) view.findViewById(R.id.my_photo);
        // The drawable is decoded only to read its pixel height; the avatar view is made a square
        // of that size (a bitmap 208 px tall gives a 208 x 208 view), and the bitmap is then
        // recycled because nothing else uses it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ys_head_104);
        int iconWide = bitmap.getHeight();
        ViewGroup.LayoutParams ImgParams = myPhotoView.getLayoutParams();
        ImgParams.height = iconWide;
        ImgParams.width = iconWide;
        myPhotoView.setLayoutParams(ImgParams);
        if (!bitmap.isRecycled())
            bitmap.recycle();
        nameView = (TextView) view.findViewById(R.id.name);
        myInfoLayout = (RelativeLayout) view.findViewById(R.id.my_info);
        isVerifiedImgView = (ImageView) view.findViewById(R.id.verify_img);
        gradeView = (TextView) view.findViewById(R.id.grade);
        myBespeak = (RelativeLayout) view.findViewById(R.id.my_bespeak);

        income = (RelativeLayout) view.findViewById(R.id.income);
        price = (RelativeLayout) view.findViewById(R.id.price_layout);
        share = (RelativeLayout) view.findViewById(R.id.share);
        zxingImage = (ImageView) view.findViewById(R.id.image_zxing);
        settinglayout = (RelativeLayout) view.findViewById(R.id.settinglayout);

        myInfoLayout.setOnClickListener(mNoDoubleClickListener);
        myBespeak.setOnClickListener(mNoDoubleClickListener);
        income.setOnClickListener(mNoDoubleClickListener);
        price.setOnClickListener(mNoDoubleClickListener);
        share.setOnClickListener(mNoDoubleClickListener);
        settinglayout.setOnClickListener(mNoDoubleClickListener);
        zxingImage.setOnClickListener(mNoDoubleClickListener);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int btnResId) {

            }

            @Override
            public void onRightClick(int btnResId) {
                popupWindowShow();
            }
        });

        // Closing the ad marks the matching rows in the database and then hides the banner.
        first_small_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This fragment also listens for small_adver_flg4. LocalBroadcastManager delivers
                // through the main-thread handler, so getBennerFromDB runs after this handler
                // returns, by which time the update calls below have run.
                intent.setAction("small_adver_flg4");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                fisrt_small_adr.setVisibility(View.GONE);
                if (benners != null) {
                    if (!benners.isEmpty()) {
                        for (int i = 0; i < benners.size(); i++) {
                            if (benners.get(i).getShowType().equals("103")) {
                                // Rows are only updated when DateUtil.compare_date of the system
                                // date against the entry's end time returns -1. Entries with
                                // showPos 0 go through update; others go through updateSmallOnly,
                                // both keyed by equalId.
                                if (benners.get(i).getShowPos() == 0) {
                                    if (benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser()
                                            .getPhone())) {
                                        if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1)
                                            BennerBeanSqlManager2.update(benners.get(i).getEqualId());
                                    }
                                } else {
                                    if (benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser()
                                            .getPhone())) {
                                        if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1)
                                            BennerBeanSqlManager2.updateSmallOnly(benners.get(i).getEqualId());
                                    }
                                }
                            }
                        }
                    }
                }
                fisrt_small_adr.setVisibility(View.GONE);
            }
        });

        // Tapping the ad text opens its site and reports the tap. No visibility or showPos check
        // is made here, only show type, the id+phone match and the date check, and each entry that
        // passes starts its own AdvWedsitePath activity and request.
        first_small_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (benners != null) {
                    if (!benners.isEmpty()) {
                        for (int i = 0; i < benners.size(); i++) {
                            if (benners.get(i).getShowType().equals("103")) {
                                if (benners.get(i).getEqualIduserPhone().equals(benners.get(i).getEqualId() + UserManager.getInstance().getUser()
                                        .getPhone())) {
                                    if (DateUtil.compare_date(DateUtil.getSystemData(), benners.get(i).getEtime()) == -1) {
                                        Intent intent = new Intent(mActivity, AdvWedsitePath.class);
                                        intent.putExtra("sitePath", benners.get(i).getSitePath());
                                        mActivity.startActivity(intent);
                                        APIService.getInstance().getAdvertisassisted(mActivity, benners.get(i).getEqualId(), new HttpHandler());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a new popup from the title bar's right button on each call. The PopupWindow is
     * created focusable, and a background drawable is set so that outside touches can dismiss it.
     */
    protected void popupWindowShow() {

        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.activity_popup_increa_window, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are swallowed only when the popup is not focusable; since it is
                // created focusable, they normally pass through and dismiss it.
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE && !popupWindow.isFocusable())) {
                    return true;
                }
                return false;
            }
        });
        pop_add_frient = (LinearLayout) contentView.findViewById(R.id.pop_add_frient);
        pop_add_group = (LinearLayout) contentView.findViewById(R.id.pop_add_group);
        // Both menu items follow the same rule: verified users open the target screen and log an
        // analytics event, others are sent to verification; the popup is dismissed in either case.
        pop_add_frient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isVerified()) {
                    Intent intent = new Intent(mActivity, AddbuddyActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(mActivity, "add_number_of_patients");
                } else {
                    VerifyFragment.actionStart(mActivity);
                }
                popupWindow.dismiss();

            }
        });

        pop_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isVerified()) {
                    Intent intent = new Intent(mActivity, CreateNewGroupModifyActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(mActivity, "click_new_group_number");
                } else {
                    VerifyFragment.actionStart(mActivity);
                }
                popupWindow.dismiss();
            }
        });

        // contentView has not been laid out yet, so getWidth() returns 0 here and x comes out as
        // mScreenWidth - 138 px; on a 1080 px wide screen that is 942. y is the title bar's height
        // plus 65 px.
        popupWindow.showAtLocation(title, Gravity.NO_GRAVITY, mScreenWidth - 138 - contentView.getWidth(), title.getHeight()+65);
    }

    /**
     * Copies name, verified state, title and avatar from UserManager into the header. The null
     * checks let it run from EventBus or broadcast callbacks without failing when the views are
     * not set.
     */
    private void initDataAndSetView() {
        grade = UserManager.getInstance().getTitleName();
        if (nameView != null) {
            nameView.setText(UserManager.getInstance().getRealName());
        }
        if (isVerifiedImgView != null) {
            // The verified badge is shown only when getStart() returns 1; any other value hides
            // it.
            if (UserManager.getInstance().getStart() == 1) {
                isVerifiedImgView.setImageResource(R.drawable.v);
                isVerifiedImgView.setVisibility(View.VISIBLE);
            } else {
                isVerifiedImgView.setVisibility(View.GONE);
            }
        }
        // An empty title leaves the previous grade text unchanged rather than clearing it.
        if (!TextUtils.isEmpty(grade)) {
            if (gradeView != null) {
                gradeView.setText(grade);
            }
        }
        displayMyPhoto();
    }

    /**
     * The EventBus onEventMainThread naming makes this run on the main thread, so it may touch
     * views. Flag 1 refreshes the header, flag 2 shows a failure toast, and any other flag is
     * ignored.
     */
    public void onEventMainThread(User user) {
        if (user.getFlag() == 1) {
            // 成功
            initDataAndSetView();
        } else if (user.getFlag() == 2) {
            // 获取user数据失败
            ToastUtil.showMessage("服务器数据读取失败");
        }
    }

    /**
     * The avatar URL is built from APIService.IMAGE and the stored head image name; nothing is
     * loaded when the result is empty or the view is not set.
     */
    private void displayMyPhoto() {
        headImgUrl = UrlUtil.getAvatarUrl(APIService.IMAGE, UserManager.getInstance().getHeadImage());
        if (myPhotoView != null && !TextUtils.isEmpty(headImgUrl)) {
            ImageLoader.getInstance().displayImage(headImgUrl, myPhotoView, ImageLoaderConfig.opDoctorHeadImg104);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one used when starting InfoActivity from the info entry.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    initDataAndSetView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases only the local registration made in receiveAdDownload; the app-level
        // registration of the same receiver stays until onDestroy.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * One receiver instance serves two registrations: app-level actions for avatar and name/title
     * refreshes, and local actions that all reload the ad banner.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welnetro.doctor.ui.me.activity.InfoActivity.headimg")) {
                displayMyPhoto();
            } else if (intent.getAction().equals("com.welnetro.doctor.ui.me.nameandtitle")) {
                initDataAndSetView();
            } else if (intent.getAction().equals("small_adver_flg1")) {
                getBennerFromDB();
            } else if (intent.getAction().equals("small_adver_flg2")) {
                getBennerFromDB();
            } else if (intent.getAction().equals("small_adver_flg3")) {
                getBennerFromDB();
            } else if (intent.getAction().equals("small_adver_flg4")) {
                getBennerFromDB();
            } else if (intent.getAction().equals("meFragment")) {
                getBennerFromDB();
            }
        }

    }


    /**
     * Called through the weak listener registered in onCreate; this fragment does nothing in
     * response.
     */
    @Override
    public void updateChanged() {

    }
}

/*
 * Creates a new medical record for a patient, or edits an existing one, with a description capped
 * at 140 characters, a case date picked from a wheel dialog, and up to six images shown as tiles
 * in a flow grid. initData reads the patient and any existing record from the intent and keeps the
 * record's original server images in imageMap; refreshData then shows the date and the image
 * tiles. Saving runs in stages: check the description, request an upload token and keys for images
 * that exist only locally, upload them, copy the returned URLs onto the images, and send either
 * the full image list (new record) or a change list (edit). Between stages, a Timer posts ticks to
 * a main-thread Handler, which advances a progress percentage shown in one lazily created dialog.
 */
package com.welnetro.doctor.ui.toolkit.medicalrecords.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.qiniu.QiniuBean;
import com.welnetro.doctor.common.qiniu.QiniuUploadMultiple;
import com.welnetro.doctor.common.utils.AlertDialogUtils;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.ViewImageInfo;
import com.welnetro.doctor.ui.common.SelectImgActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.view.FlowLayout;
import com.welnetro.doctor.ui.dialog.wheelview.ChangeDataDialog;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView reads isAddCase and recordCase, so it relies on initData having already run; the save
 * chain relies on the progress, timer, task and progressDialog fields that several methods share.
 */
public class AddMedicalRecords extends BaseActivity implements View.OnClickListener {
    private TitleViewBlue title;
    /**
     * Like the other view fields, this is assigned by ViewAttacher.attach in initView and stays
     * null until then.
     */
    private EditText medrEdit;
    private TextView medrText;
    private RelativeLayout medrRl;// 时间选择
    /**
     * Holds a yyyy-MM-dd string; displayday loads it from the record and setBirth overwrites it
     * when a date is picked.
     */
    private String data;        // 选择时间

    /**
     * Its tag holds the current image list while images are shown, and null when only the add tile
     * is shown.
     */
    private FlowLayout imageGrid;
    /**
     * Its patient id is passed to the token, save and update requests.
     */
    private ECContacts contacts;
    /**
     * Holds the server images of an edited record, keyed by positive picId, as they were at load
     * time; saveCaseInfo compares it with the current list to find deletions.
     */
    private Map<Integer, ViewImageInfo> imageMap = new HashMap<Integer, ViewImageInfo>();

    /**
     * Request codes that pick the branch in onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;// 选择图片的请求码
    private static final int REQUEST_IMAGE_VIEW = 7;// 查看大图的请求码

    /**
     * getImageView removes the right margin from every tile whose index modulo this value is 3,
     * which ends each row of four.
     */
    private static final int IMAGE_LINE_NUM = 4;// 每行图片数
    /**
     * Limits both the add tile and the number of images the picker may return.
     */
    private static final int IMAGE_MAX_NUM = 6;// 最多添加图片数

    /**
     * False means edit; it is forced back to true when edit mode arrives without a record. It
     * chooses between the save and update requests and controls whether getImageArray adds edit
     * fields.
     */
    private boolean isAddCase;// 是否为新增病历
    /**
     * Written into the saved instance state. onDestroy sets it to null, and the upload completion
     * callback checks for that.
     */
    private RecordCase recordCase = new RecordCase();

    private float paddingRight1;
    private float paddingRight2;
    private float paddingBottom;
    /**
     * Side length of each square tile, computed in initData.
     */
    private int imageWidth;

    private static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * Text captured by beforeTextChanged; afterTextChanged checks its length.
     */
    private CharSequence temp;

    private AlertDialogUtils progressDialog;
    /**
     * Percentage shown in the dialog while the timer runs: saveCase sets it to 1 and saveCaseInfo
     * sets it to 91; the Handler increments it.
     */
    private int progress = 1;
    private Timer timer;
    private MyTimerTask task;
    private long delayTime = 0;
    /**
     * With no delay and a 1500 ms period, the first tick fires at once and later ticks follow
     * every 1.5 seconds.
     */
    private long periodTime = 1500L;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the description, date and image list when the activity is recreated.
        outState.putParcelable("recordCase", recordCase);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("recordCase")) {
            recordCase = savedInstanceState.getParcelable("recordCase");
            // Redraws the grid from the restored record.
            addOrUpdateImage();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("HPATIENTS")) {
            contacts = (ECContacts) intent
                    .getSerializableExtra("HPATIENTS");
        }
        isAddCase = intent.getBooleanExtra("AddNewMedicalRecords", false);
        if (!isAddCase) {// 编辑病历
            if (intent.hasExtra("record_case")) {
                recordCase = intent.getExtras().getParcelable("record_case");
                if (recordCase != null) {
                    List<ViewImageInfo> imageList = recordCase.getImageList();
                    if (imageList != null && !imageList.isEmpty()) {
                        // Only images that already have a server id (picId above 0) go into the
                        // snapshot; images picked in this session have no such id.
                        for (ViewImageInfo viewImageInfo : imageList) {
                            int picId = viewImageInfo.getPicId();
                            if (picId > 0) {
                                imageMap.put(picId, viewImageInfo);
                            }
                        }
                    }
                }
            } else {
                isAddCase = true;// 默认进行新增病历操作
            }
        }
        Resources res = getResources();
        paddingRight1 = res.getDimension(R.dimen.case_padding_right);
        paddingRight2 = res.getDimension(R.dimen.case_edit_imageright);
        paddingBottom = res.getDimension(R.dimen.case_edit_imagebottom);
        // Four tiles share the width left after the left column, three inner gaps and the right
        // padding; for example (1080 - 100 - 3*20 - 40) / 4 gives tiles 220 pixels wide.
        imageWidth = (int) ((DPIUtil.getWidth()
                - res.getDimension(R.dimen.case_left_width) - paddingRight2 * 3 - paddingRight1) / 4);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_medical_records_add;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // In edit mode the title changes and the stored description is filled in.
        if (!isAddCase) {
            title.setTitleString(R.string.title_case_update);
            medrEdit.setText(recordCase.getDescription());
        }
        // Left finishes without saving; right starts the save chain and then logs an analytics
        // event.
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {
                saveCase();
                MobclickAgent.onEvent(AddMedicalRecords.this, "patient_record_newrecord_save");
            }
        });
        medrRl.setOnClickListener(this);

        medrEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            public void afterTextChanged(Editable s) {
                // Text over 140 characters is cut at index 140, so pasting up to 150 characters
                // leaves 140. A non-cancelable dialog then stays open until its OK button is
                // pressed.
                if (temp.length() > 140) {
                    s.delete(140, s.length());
                    RelativeLayout layout = (RelativeLayout) LayoutInflater
                            .from(AddMedicalRecords.this).inflate(
                                    R.layout.activity_dialog_edittext_num, null);
                    final Dialog dialog = new AlertDialog.Builder(
                            AddMedicalRecords.this).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    // The layout is set after show() because an AlertDialog builds its window
                    // content when shown, which would replace a view set earlier.
                    dialog.getWindow().setContentView(layout);
                    Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void refreshData() {
        // Writes the date text first, then rebuilds the image grid.
        displayday();
        addOrUpdateImage();
    }

    /**
     * Rebuilds the grid from scratch each time, so calling it repeatedly gives no duplicate tiles.
     */
    private void addOrUpdateImage() {
        if (imageGrid != null) {
            imageGrid.removeAllViews();
            imageGrid.setTag(null);
            // With no record or no images, the grid holds only the add tile, at index 0.
            if (recordCase == null) {
                addImageView(0);
                return;
            }
            ArrayList<ViewImageInfo> imageList = recordCase.getImageList();
            if (imageList == null || imageList.isEmpty()) {
                addImageView(0);
            } else {
                // 将集合存储到Tag中
                imageGrid.setTag(imageList);
                int size = imageList.size();
                for (int i = 0; i < size; i++) {
                    ViewImageInfo caseImage = imageList.get(i);
                    // The loop index becomes both the tile's view id and the position its browse
                    // listener opens.
                    showImageView(caseImage, i);
                }
                int count = imageGrid.getChildCount();
                // The add tile goes after the images only while there is room: 4 images put it at
                // index 4, and 6 images leave it out.
                if (count < IMAGE_MAX_NUM) {
                    addImageView(count);
                }
            }
        }
    }

    private void addImageView(int index) {
        // Creates a tile showing the plus drawable; clicking it opens the picker through
        // addPhotoListener.
        ImageView imageView = getImageView(index);
        imageView.setImageResource(R.drawable.add_bl);
        imageView.setOnClickListener(addPhotoListener);
        // Detaches the view from any parent before adding it, because a view can have only one
        // parent.
        ViewGroup vg = (ViewGroup) imageView.getParent();
        if (vg != null) {
            vg.removeView(imageView);
        }
        imageGrid.addView(imageView);
    }

    private void showImageView(ViewImageInfo caseImage, int index) {
        // Builds a thumbnail URL from the image base and the stored path; ImageLoader then fills
        // the tile asynchronously using the opList options.
        String imageUrl = UrlUtil.getCaseThumbnailUrl(APIService.IMAGE,
                caseImage.getTureUrl());
        ImageView imageView = getImageView(index);
        imageView.setTag(imageUrl);
        imageView.setOnClickListener(new BrowsePhotoListener(index));
        ViewGroup vg = (ViewGroup) imageView.getParent();
        if (vg != null) {
            vg.removeView(imageView);
        }
        imageGrid.addView(imageView);
        ImageLoader.getInstance().displayImage(imageUrl, imageView,
                ImageLoaderConfig.opList);
    }

    private ImageView getImageView(int index) {
        int padright = (int) paddingRight2;
        // Index 3, 7 and so on is the last column, so a row of four tiles plus three gaps fits the
        // width computed in initData.
        if (index % IMAGE_LINE_NUM == 3) {
            padright = 0;
        }
        ImageView imageView = new ImageView(this);
        imageView.setId(index);
        imageView.setImageResource(R.drawable.add_bl);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                new ViewGroup.LayoutParams(imageWidth, imageWidth));
        // Every tile has the same bottom margin, which spaces the rows apart.
        params.setMargins(0, 0, padright, (int) paddingBottom);
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Stores the tile's position and opens the image viewer on the full current list with request
     * code 7; the viewer can return an edited list under image_urls.
     */
    class BrowsePhotoListener implements View.OnClickListener {
        int position;

        public BrowsePhotoListener(int index) {
            position = index;
        }

        @Override
        public void onClick(View v) {
            ArrayList<ViewImageInfo> caseImages = recordCase.getImageList();
            CCPAppManager.startChattingImageViewAction(AddMedicalRecords.this,
                    position, caseImages, true, REQUEST_IMAGE_VIEW);

        }
    }

    @Override
    public void onClick(View v) {
        // The date row is the only view that routes here.
        switch (v.getId()) {
            case R.id.medrRl:
                setBirth();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the wheel dialog preset to the current data value. The chosen year, month and day are
     * joined as year-month-day and written to both medrText and data.
     */
    public void setBirth() {
        Calendar c = DateUtil.getCalendar(data);
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        final ChangeDataDialog mChangeBirthDialog = new ChangeDataDialog(this);
        // Calendar.MONTH counts from zero, so 1 is added; March gives 2, which becomes 3.
        mChangeBirthDialog.setDate(mYear,
                Integer.valueOf(StringUtils.completion(mMouth + 1)),
                Integer.valueOf(StringUtils.completion(mDay)));
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("选择时间");
        mChangeBirthDialog
                .setBirthdayListener(new ChangeDataDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String dateString = new StringBuilder()
                                .append(year)
                                .append("-")
                                .append(StringUtils.completion(month))
                                .append("-")
                                .append(StringUtils.completion(day)).toString();
                        // saveCase reads the date from this text view, not from data.
                        medrText.setText(dateString);
                        data = dateString;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The viewer result replaces the whole image list, which keeps removals made there, and
        // the grid is redrawn.
        if (REQUEST_IMAGE_VIEW == requestCode) {// 查看原图
            if (intent != null && intent.hasExtra("image_urls")) {
                ArrayList<ViewImageInfo> imageInfos = intent
                        .getParcelableArrayListExtra("image_urls");
                recordCase.setImageList(imageInfos);
                addOrUpdateImage();
            }
        } else {
            if (REQUEST_SELECT_IMAGE == requestCode) {
                if (intent != null
                        && intent.getIntExtra("motion", 0) == 102) {
                    ArrayList<String> imgPathList = intent
                            .getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
                    if (imgPathList != null && imgPathList.size() != 0) {
                        int size = imgPathList.size();
                        // Both checks use counts taken before the loop: each picked path is
                        // appended when the picker returned at most 6 paths and the list held
                        // fewer than 6 beforehand.
                        int imageSize = recordCase.getImageList().size();
                        for (int i = 0; i < size; i++) {
                            if (size <= IMAGE_MAX_NUM && imageSize < IMAGE_MAX_NUM) {
                                recordCase
                                        .getImageList()
                                        .add(new ViewImageInfo(imgPathList.get(i),
                                                null, true));
                            }
                        }
                        if (imageSize >= IMAGE_MAX_NUM) {
                            ToastUtil.showMessage("最多添加" + IMAGE_MAX_NUM + "张照片");
                        }
                        // Clears the shared static bitmap list the picker filled.
                        Bimp.tempSelectBitmap.clear();// 及时将List清空
                        addOrUpdateImage();
                    }
                }
            }
        }

    }

    private void displayday() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        try {
            // The stored date is read only when the AddNewMedicalRecords extra is absent
            // altogether, which is not the same test as isAddCase.
            if (!getIntent().hasExtra("AddNewMedicalRecords")) {
                data = recordCase.getCasedate();
                if (!TextUtils.isEmpty(data)) {
                    // A parse failure is caught below, and the calendar keeps its current time.
                    Date birth = format.parse(data);
                    medrText.setText(format.format(birth));
                    c.setTime(birth);
                } else {
                    c.setTime(new Date());
                    // An edited record with no date defaults to the current date minus 20 years.
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        // Always overwrites medrText with the calendar's date, so add mode shows today's date.
        medrText.setText(new StringBuilder().append(mYear).append("-")
                .append(StringUtils.completion(mMouth + 1))
                .append("-")
                .append(StringUtils.completion(mDay)).toString());
    }

    private void saveCase() {
        // Nothing changes and no timer starts when the network check fails.
        if (!checkNetWork()){
            return;
        }
        String medrEditString = medrEdit.getText().toString();
        String medrTextString = medrText.getText().toString();
        // An empty description stops the save before the timer or dialog starts.
        if (!StringUtils.isEmpty(medrEditString)) {
            recordCase.setDescription(medrEditString);
        } else {
            ToastUtil.showMessage("请填写描述");
            return;
        }
        // Starts fake progress at 1; the Handler then raises it by one per tick up to 9 while the
        // token request runs.
        progress = 1;
        initTimer();
        if (!StringUtils.isEmpty(medrTextString)) {
            recordCase.setCasedate(medrTextString);
        }
        List<ViewImageInfo> imageList = recordCase.getImageList();
        List<ViewImageInfo> list = new ArrayList<ViewImageInfo>();
        if (imageList != null) {
            for (ViewImageInfo image : imageList) {
                String path = image.getLocal();
                // An image with a local path and no server URL still needs uploading and is marked
                // operateType 1 (added).
                if (StringUtils.isEmpty(image.getPicurl())
                        && !StringUtils.isEmpty(path)) {
                    image.setOperateType(1);
                    list.add(image);
                }
            }
            // With nothing to upload, the timer stops and the record goes straight to the server;
            // list is never null here.
            if (list == null || list.size() <= 0) {
                cancelTimer();
                // 上传服务器
                saveCaseInfo();
                return;
            } else {
                // 获得token,进行图片上传
                reqImageToken(list);
            }
        } else {
            cancelTimer();
            // 上传服务器
            saveCaseInfo();
        }
    }

    private void reqImageToken(final List<ViewImageInfo> imageList) {
        // Requests one upload key for each pending image.
        APIService.getInstance().reqCaseToken(AddMedicalRecords.this,
                contacts.getPatientsId(), imageList.size(), new HttpHandler() {

                    @Override
                    public void onFailure(String code, String message) {
                        // On failure or error the timer stops, the dialog closes and the record is
                        // not sent.
                        cancelTimer();
                        disProDialog();
                        ToastUtil.showMessage("保存失败(" + code + ")");
                        super.onFailure(code, message);
                    }

                    @Override
                    public void onError() {
                        cancelTimer();
                        disProDialog();
                        ToastUtil.showMessage("保存失败");
                        super.onError();
                    }

                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        // The timer stops first on every reply; the upload stage then reports its
                        // own progress.
                        cancelTimer();
                        if ("000".equals(code)) {
                            String token = resultJo.optString("token");
                            String domain = resultJo.optString("host");
                            JSONArray jsonArray = resultJo.optJSONArray("keys");
                            if (jsonArray != null) {
                                int size = jsonArray.length();
                                String[] keys = new String[size];
                                for (int i = 0; i < size; i++) {
                                    JSONObject kesJson = jsonArray.optJSONObject(i);
                                    // Element i is read under the key "key" + (i + 1), so element
                                    // 0 gives key1 and element 1 gives key2.
                                    keys[i] = kesJson.optString("key" + (i + 1));
                                }
                                // 上传图片
                                uploadImages(token, domain, keys, imageList);
                            } else {
                                ToastUtil.showMessage("保存失败(" + code + ")");
                                disProDialog();
                            }
                        } else {
                            disProDialog();
                            ToastUtil.showMessage("保存失败(" + code + ")");
                        }
                        super.onEnd(code, message, resultJo);
                    }
                });
    }

    private void uploadImages(String token, String domain, String[] keys,
                              List<ViewImageInfo> imageList) {
        // Moves the dialog to 10%, the floor for upload progress.
        showProgressDialog(10);
        // Keys are matched to images by position, so their counts must be equal.
        if (keys == null || imageList == null || keys.length <= 0
                || imageList.size() != keys.length) {
            ToastUtil.showMessage("保存失败(000)");
            disProDialog();
            return;
        }
        QiniuUploadMultiple qiniuUpload = new QiniuUploadMultiple();
        for (int i = 0; i < keys.length; i++) {
            ViewImageInfo caseImage = imageList.get(i);
            String filePath = caseImage.getLocal();
            if (!StringUtils.isEmpty(filePath)) {
                qiniuUpload.addData(token, domain, filePath, keys[i]);
            }
        }
        qiniuUpload
                .setQiniuUploadCallBack(new QiniuUploadMultiple.QiniuUploadCallBack() {

                    @Override
                    public void progress(QiniuBean bean, double percent) {
                        LogUtil.i("qiniuyun",
                                "==setQiniuUploadCallBack==percent=="
                                        + percent);
                        showProgressDialog(percent * 0.8 + 10);
                    }

                    @Override
                    public void complete(Map<String, QiniuBean> map) {
                        // An empty result map fails the whole save.
                        if (map == null || map.isEmpty()) {
                            disProDialog();
                            ToastUtil.showMessage("保存失败(000)");
                        } else {
                            // The record is null after onDestroy, so a late callback only closes
                            // the dialog.
                            if (recordCase == null) {
                                disProDialog();
                                return;
                            }
                            List<ViewImageInfo> imageList = recordCase
                                    .getImageList();
                            for (ViewImageInfo image : imageList) {
                                String path = image.getLocal();
                                if (StringUtils.isEmpty(image.getPicurl())
                                        && !StringUtils.isEmpty(path)) {
                                    // Results are keyed by local path and the URL is the domain
                                    // followed by the key. A missing or failed upload aborts the
                                    // save; URLs already set stay on their images, so a retry
                                    // uploads only the images that still lack one.
                                    QiniuBean bean = map.get(path);
                                    if (bean != null && bean.isSuc()) {
                                        String url = bean.getDomain()
                                                + bean.getKey();
                                        if (!TextUtils.isEmpty(url)) {
                                            image.setPicurl(url);
                                        }
                                    } else {
                                        disProDialog();
                                        ToastUtil.showMessage("保存失败(000)");
                                        return;
                                    }
                                }
                            }
                            // 上传服务器
                            saveCaseInfo();
                        }
                    }
                });
        // Starts the uploads that were queued by addData.
        qiniuUpload.upload();
    }

    private void saveCaseInfo() {
        // Moves the dialog to 90%, where the save request stage begins.
        showProgressDialog(90);
        if (!checkNetWork()) {
            disProDialog();
            return;
        }
        if (recordCase == null) {
            disProDialog();
            return;
        }
        // Setting progress above 90 makes timer ticks send message 2, so the dialog creeps from 91
        // up to 99 while the save request runs.
        progress = 91;
        initTimer();
        // A new record sends every image, with only its picurl.
        if (isAddCase) {// 新增病例
            JSONArray jsonArray = getImageArray(recordCase.getImageList());
            reqSaveCase(jsonArray);
        } else {
            // For an edit, only changes are sent: new uploads (picurl set, type 1) plus originals
            // whose picId is gone from the current list (type 2). If imageMap holds ids 5 and 8
            // and the list keeps 5 and adds one upload, two entries are sent: the upload and 8.
            // Unchanged images are left out.
            List<ViewImageInfo> imageList = recordCase.getImageList();
            List<ViewImageInfo> updateList = new ArrayList<ViewImageInfo>();
            if (imageList != null && !imageList.isEmpty()) {
                // 选择组装更新列表
                Map<Integer, ViewImageInfo> map = new HashMap<Integer, ViewImageInfo>();
                for (ViewImageInfo viewImageInfo : imageList) {
                    if (!StringUtils.isEmpty(viewImageInfo.getPicurl())
                            && viewImageInfo.getOperateType() == 1) {
                        updateList.add(viewImageInfo);
                    }
                    int picId = viewImageInfo.getPicId();
                    if (picId > 0) {
                        map.put(picId, viewImageInfo);
                    }
                }
                // 对比老数据和新数据，求删除项
                Iterator<Map.Entry<Integer, ViewImageInfo>> i = imageMap.entrySet()
                        .iterator();
                while (i.hasNext()) {
                    Map.Entry<Integer, ViewImageInfo> e = i.next();
                    int picId = e.getKey();
                    if (!map.containsKey(picId)) {
                        ViewImageInfo info = e.getValue();
                        info.setOperateType(2);
                        updateList.add(info);
                    }
                }
            } else {
                // 全部删除表示
                Iterator<Map.Entry<Integer, ViewImageInfo>> i = imageMap.entrySet()
                        .iterator();
                while (i.hasNext()) {
                    Map.Entry<Integer, ViewImageInfo> e = i.next();
                    ViewImageInfo info = e.getValue();
                    info.setOperateType(2);
                    updateList.add(info);
                }
            }

            JSONArray jsonArray = getImageArray(updateList);
            reqUpdateCase(jsonArray);
        }
    }

    private void reqSaveCase(JSONArray jsonArray) {
        // onFinish stops the timer and closes the dialog; onEnd handles the result code. A reply
        // of 000 shows success, returns RESULT_OK and finishes the activity.
        APIService.getInstance().saveCase(AddMedicalRecords.this,
                contacts.getPatientsId(), recordCase, jsonArray,
                new HttpHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelTimer();
                        disProDialog();
                    }

                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        showProgressDialog(99);
                        if ("000".equals(code)) {
                            ToastUtil.showMessage("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage("保存失败(" + code + ")");
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        ToastUtil.showMessage("保存失败(" + code + ")");
                    }

                });

    }

    private void reqUpdateCase(JSONArray jsonArray) {
        // Works the same way as reqSaveCase, but calls the update endpoint with the change list
        // that saveCaseInfo built.
        APIService.getInstance().updateCase(AddMedicalRecords.this,
                contacts.getPatientsId(), recordCase, jsonArray,
                new HttpHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelTimer();
                        disProDialog();
                    }

                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        showProgressDialog(99);
                        if ("000".equals(code)) {
                            ToastUtil.showMessage("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showMessage("保存失败(" + code + ")");
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ToastUtil.showMessage("保存失败");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        ToastUtil.showMessage("保存失败(" + code + ")");
                    }

                });
    }

    /**
     * 获得图片参数数组
     */
    private JSONArray getImageArray(List<ViewImageInfo> imageList) {
        // Each image becomes an object with picurl. In edit mode, operateType, picId and picsize
        // are added only when positive, so a new upload gives {picurl, operateType 1} and a
        // deletion also carries its picId. A JSONException skips only that one entry.
        JSONArray jsonArray = new JSONArray();
        if (imageList != null && !imageList.isEmpty()) {
            for (int i = 0; i < imageList.size(); i++) {
                try {
                    ViewImageInfo info = imageList.get(i);
                    JSONObject tmpObj = new JSONObject();
                    tmpObj.put("picurl", info.getPicurl());
                    if (!isAddCase) {// 编辑病历
                        int operateType = info.getOperateType();
                        if (operateType > 0) {
                            tmpObj.put("operateType",
                                    info.getOperateType());
                        }
                        int id = info.getPicId();
                        if (id > 0) {
                            tmpObj.put("picId", info.getPicId());
                        }
                        int size = info.getImageSize();
                        if (size > 0) {
                            tmpObj.put("picsize", size);
                        }
                    }
                    jsonArray.put(tmpObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * With 2 images, the picker is allowed 4 more; at 6 images only a toast is shown.
     */
    View.OnClickListener addPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int size = recordCase.getImageList().size();
            if (size >= IMAGE_MAX_NUM) {
                ToastUtil.showMessage("您最多可以添加" + IMAGE_MAX_NUM + "张图片");
            } else {
                SelectImgActivity.actionStart(AddMedicalRecords.this, false,
                        REQUEST_SELECT_IMAGE, IMAGE_MAX_NUM - size,
                        1);
            }
        }
    };

    /**
     * The first call creates and shows the dialog; later calls only update its text, with the
     * percent truncated to an int.
     */
    private void showProgressDialog(double percent) {
        if (progressDialog == null) {
            progressDialog = new AlertDialogUtils(this, R.style.dialog);
            progressDialog.showDialog();
        }
        progressDialog.setPercentText("正在保存病例信息" + (int) percent + "%");
    }

    /**
     * Sets the field to null so that the next showProgressDialog creates a new dialog.
     */
    private void disProDialog() {
        if (progressDialog != null) {
            progressDialog.hideDialog();
            progressDialog = null;
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so all dialog updates happen
     * on the Handler's thread; message 2 is used once progress passes 90.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            int what = 1;
            if (progress > 90) {
                what = 2;
            }
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    private void initTimer() {
        // Each call creates a new Timer and task, which fire at once and then every periodTime.
        timer = new Timer();
        task = new MyTimerTask();
        timer.schedule(task, delayTime, periodTime);
    }

    private void cancelTimer() {
        // Removes ticks that are already queued so no progress update arrives after cancelling.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the record to null makes a late upload callback stop early; stopping the timer
        // and dialog ends any work still running.
        recordCase = null;
        cancelTimer();
        disProDialog();
    }

    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the activity,
     * the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Message 1 advances only below 10, so the token stage stops at 9 until
                // uploadImages moves the dialog to 10.
                if (progress < 10) {
                    showProgressDialog(progress);
                    progress++;
                }
            } else if (msg.what == 2) {
                // Message 2 advances up to 99; going from 91 to 99 takes eight ticks, about 12
                // seconds.
                if (progress < 100) {
                    showProgressDialog(progress);
                    progress++;
                }
            }
            super.handleMessage(msg);
        }
    };
}

/*
 * Bottom-sheet dialog that gets one image, by camera or from the album, and reports its absolute
 * path to the host activity. A camera result arrives in onActivityResult as a bitmap, which
 * SavePicInLocal writes under external storage. An album pick arrives instead as the local
 * broadcast "com.medical.tumour.photo", which MyReceiver reads from Bimp.tempSelectBitmap. Either
 * route can first pass through the system crop activity when ifNeedCut is set, and the cropped
 * bitmap is then saved again. sendImg hands the motion, imgPath and the request tag to the
 * MyListener host, then dismisses.
 */
package com.welnetro.doctor.ui.common.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity.AlbumActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;
import com.welnetro.doctor.ui.registered.choose.photo.util.PublicWay;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SelectImgFragment extends DialogFragment implements
        View.OnClickListener {

    private View view;

    public static final int REQUEST_CODE_PICK_IMG = 1;
    /**
     * Request codes matched in onActivityResult: camera capture uses 2 and crop uses 3.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 2;
    /**
     * 裁剪的返回值
     */
    public static final int REQUEST_CODE_CUT = 3;

    /**
     * Motion values passed as the first argument of onImgReturn: 101 on cancel, 102 once an image
     * path is set.
     */
    public static final int CANCEL = 101;

    public static final int SELECT = 102;

    public static final String RETURN_IMG = "com.example.testfragment.ui.common.fragment.SelectImgFragment";

    public static final String IMAGE = "com.example.testfragment.ui.common.fragment.SelectImgFragment.image";

    public static final String MOTION = "motion";

    /**
     * Argument key for the caller's request tag, which is echoed back unchanged in onImgReturn.
     */
    public static final String REQUST = "request";

    /**
     * 是否需要裁剪参数
     *
     * @params boolean
     */
    public static final String IF_NEED_CUT = "com.example.testfragment.ui.common.fragment.SelectImgFragment.if_need_cut";

    /**
     * 标识是否裁剪图片
     */
    private boolean ifNeedCut = false;

    /**
     * Created and registered in onAttach, and unregistered from the activity in onDetach.
     */
    private MyReceiver myReceiver;

    CaseImage caseImage;

    /**
     * Relative name of the last file SavePicInLocal wrote. That file is deleted when the next save
     * succeeds, so for example a camera shot is removed once its crop is saved.
     */
    private String oldImgPath;

    /**
     * Absolute path reported to the listener; still null on a cancel if no image has been chosen
     * yet.
     */
    private String imgPath;

    private String request;

    private LocalBroadcastManager broadcastManager;

    /**
     * Factory that stores both options in the arguments bundle, which onCreate reads back.
     */
    public static SelectImgFragment newInstance(boolean ifNeedCut, String request) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IF_NEED_CUT, ifNeedCut);
        bundle.putString(REQUST, request);
        SelectImgFragment selectImgFragment = new SelectImgFragment();
        selectImgFragment.setArguments(bundle);
        return selectImgFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated view is cached and reused across onCreateView calls, because the instance
        // is retained. It is therefore removed from any old parent first, since adding a view that
        // still has a parent throws IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.common_select_img, container, false);
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        TextView takePhoto = (TextView) view.findViewById(R.id.take_photo);
        TextView selectImg = (TextView) view.findViewById(R.id.select_img);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        takePhoto.setOnClickListener(this);
        selectImg.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, once the dialog window exists: anchored at the
        // bottom, full width, wrapped height, with the popup_window_anim style and no default
        // background.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.getAttributes().windowAnimations = R.style.popup_window_anim;
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_photo:
                getImgFromCamera();
                break;
            case R.id.select_img:
                getImgFromAlbum();
                break;
            case R.id.cancel:
                sendImg(CANCEL);
                break;
        }
    }

    private void getImgFromAlbum() {
        Intent it = new Intent(getActivity(), AlbumActivity.class);
        // PublicWay.num is static shared state set to 1 before the album opens. The album reply
        // comes back as a broadcast, not through onActivityResult.
        PublicWay.num = 1;
        startActivity(it);
    }

    public void getImgFromCamera() {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap under the
        // "data" extra, which is what onActivityResult reads.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null && !"".equals(data)
                        && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bmp = (Bitmap) extras.get("data");
                    String filename = SavePicInLocal(bmp);
                    // filename starts with "/", so plain concatenation gives a valid path. If
                    // saving failed, filename is "" and nothing is sent.
                    if (TextUtils.isEmpty(filename)) {
                        break;
                    }
                    imgPath = Environment.getExternalStorageDirectory() + filename;

                    if (ifNeedCut) {
                        // Crops the file just saved; the crop reply comes back under
                        // REQUEST_CODE_CUT.
                        File temp = new File(Environment
                                .getExternalStorageDirectory() + filename);// 获取照相保存的文件File
                        startPhotoZoom(Uri.fromFile(temp));
                    } else {
                        sendImg(SELECT);
                    }
                }
                break;
            case REQUEST_CODE_CUT:
                // The crop intent asked for return-data, so the cropped 350x350 bitmap is in the
                // "data" extra. Saving it deletes the previously saved file through oldImgPath,
                // such as the uncropped camera shot.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (photo != null) {
                            String filename = SavePicInLocal(photo);
                            if (TextUtils.isEmpty(filename)) {
                                break;
                            }
                            imgPath = Environment.getExternalStorageDirectory() + filename;

                            sendImg(SELECT);
                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dismisses even when no listener is attached, so cancel and select both close the dialog.
     */
    private void sendImg(int motion) {
        if (mListener != null) {
            mListener.onImgReturn(motion, imgPath, request);
        }
        dismiss();
    }

    // 定义一个接口 里面定义一个方法
    public interface MyListener {
        void onImgReturn(int motion, String data, String request);
    }

    private MyListener mListener;

    /**
     * Requests a square crop with aspect 1:1, scaled to 350 by 350 pixels, with the result
     * returned as a Bitmap in the reply's extras.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT);
    }

    /**
     * Encodes the bitmap as PNG at quality 100 in memory, writes it to "/DCIM/Camera/<current
     * millis>.jpg" under external storage, and returns that relative name, which starts with "/".
     * Any exception, including one from a null bitmap, makes it return "". Only after a successful
     * write is the previous file in oldImgPath deleted and replaced by the new name.
     */
    private String SavePicInLocal(Bitmap bitmap) {
        String fileName = "";
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byetValue = baos.toByteArray();
            long curntime = System.currentTimeMillis();
            fileName = "/DCIM/Camera/" + curntime + ".jpg";
            File myFile = new File(Environment.getExternalStorageDirectory(), fileName);
            fos = new FileOutputStream(myFile);
            bos = new BufferedOutputStream(fos);
            bos.write(byetValue);
            bos.flush();

            // 删除上一个文件
            File uselessFile = null;
            if (!TextUtils.isEmpty(oldImgPath)) {
                uselessFile = new File(Environment.getExternalStorageDirectory(), oldImgPath);
            }
            if (uselessFile != null && uselessFile.exists()) {
                uselessFile.delete();
            }
            oldImgPath = fileName;

        } catch (Exception e) {
            e.printStackTrace();
            fileName = "";
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so ifNeedCut, request, imgPath and the cached
        // view survive activity recreation.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ifNeedCut = bundle.getBoolean(IF_NEED_CUT);
            request = bundle.getString(REQUST);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MyListener, or this cast throws ClassCastException.
        mListener = (MyListener) activity;
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.medical.tumour.photo");
        myReceiver = new MyReceiver();
        SystemVersionUtils.registerAppReceiver(getActivity(), myReceiver, intentfilter);
        Log.d("aaa", "onAttach called");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("aaa", "onDetach called");
        getActivity().unregisterReceiver(myReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.medical.tumour.photo")) {
                // Only the first selected image is used. The shared list is then cleared whether
                // or not it was used, so a repeated broadcast without a new selection does
                // nothing.
                int size = Bimp.tempSelectBitmap.size();
                if (size > 0) {
                    ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
                    imgPath = imageItem.getImagePath();

                    // With cropping on, the album file is cropped, and imgPath is reset from the
                    // saved crop in onActivityResult.
                    if (ifNeedCut) {
                        File temp = new File(imgPath);
                        startPhotoZoom(Uri.fromFile(temp));
                    } else {
                        sendImg(SELECT);
                    }
                }
                Bimp.tempSelectBitmap.clear();
            }
        }

    }

}

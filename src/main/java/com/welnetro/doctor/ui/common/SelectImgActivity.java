/*
 * Shows a centered popup offering camera, album or cancel, and returns the chosen image paths to
 * the caller in a result Intent. The camera path writes into a temporary MediaStore entry, copies
 * it to a timestamped file and may send it to the system crop screen. The album path starts
 * AlbumActivity and learns the selection from a broadcast that reads the shared
 * Bimp.tempSelectBitmap list. Cropped bitmaps are saved on a worker thread and passed to the main
 * thread through the Handler, which ends in sendImg.
 */
package com.welnetro.doctor.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.FolderUtil;
import com.welnetro.doctor.common.utils.ImageUtil;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseFragmentActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity.AlbumActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 打开选择图片界面
 */
public class SelectImgActivity extends BaseFragmentActivity implements View.OnClickListener
{
	// 请求码
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;  
	/**
	 * Request code for the system crop screen; its result carries the cropped bitmap under the
	 * "data" extra.
	 */
	private static final int	REQUEST_CODE_CUT = 3;	
	/**
	 * CANCEL and SELECT go into the MOTION extra so the caller can tell a cancel from a selection,
	 * since both are sent with the same result code.
	 */
	private static final int     CANCEL = 101;
	public static final int     SELECT = 102;
	public static final String  MOTION                 = "motion";
	public static final String  IMAGE                 = "com.example.testfragment.ui.common.fragment.SelectImgFragment.image";
    private static final String IF_NEED_CUT           = "com.example.testfragment.ui.common.fragment.SelectImgFragment.if_need_cut";
    private static final String MAX_IMG_NUM           = "max_img_num";
    public static final String  WHERE_FLAG            = "where_flag";
    public static final String  RETURN_IMG            = "com.example.testfragment.ui.common.fragment.SelectImgFragment";
	private boolean		ifNeedCut		= false;			//是否需要剪切,默认不需要
	private String					imgPath;				//图片所在地址
	private Uri						photoUri;			//相机写入照片的MediaStore地址
	private int						whereFlag;			//表明是在哪个界面调用,0为默认值
    /**
     * Paths returned to the caller; cleared on each click so only the current action's images are
     * sent.
     */
    private ArrayList<String>       imgPathList;
	/**
	 * Largest number of images the album may select; it defaults to 1 when the extra is absent,
	 * which also permits the single-image crop path.
	 */
	private int                     maxImgNum;
	private MyReceiver              myReceiver;
	/**
	 * 启动SelectImgActivity的方法
	 * @param activity	调用该Activity的Activity
	 * @param ifNeedCut	是否要剪切
	 * @param whereFlag	在哪个界面调用
	 * @param maxNum	最大选择的照片的数量
	 * @param requestCode	请求码
	 */
	public static void actionStart(Context activity, boolean ifNeedCut, int whereFlag, int maxNum, int requestCode)
	{
		Intent intent = new Intent(activity, SelectImgActivity.class);
		intent.putExtra(IF_NEED_CUT, ifNeedCut);			
		intent.putExtra(WHERE_FLAG, whereFlag);
		intent.putExtra(MAX_IMG_NUM, maxNum);
		// Only an Activity context starts this screen for a result; any other context starts
		// nothing.
		if(activity instanceof Activity){
			((Activity) activity).startActivityForResult(intent, requestCode);
		}else if (activity instanceof FragmentActivity) {
			((FragmentActivity)activity).startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_select_img);
		
		LinearLayout takePhoto = (LinearLayout)findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout)findViewById(R.id.select_img);
		LinearLayout cancel = (LinearLayout)findViewById(R.id.cancel);
		
		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
        imgPathList = new ArrayList<String>();
		
		ifNeedCut = getIntent().getBooleanExtra(IF_NEED_CUT, false);
		whereFlag = getIntent().getIntExtra(WHERE_FLAG, 0);
		maxImgNum = getIntent().getIntExtra(MAX_IMG_NUM, 1);
		
		// Sizes the window as a centered popup: on a screen 1080 pixels wide, 1080 * 0.8 gives 864
		// pixels, and the height wraps the options.
		Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕宽度的0.8
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.popup_window_anim;
        window.setAttributes(lp);
        window.setBackgroundDrawable(null);
        
        // The album screen is started without a result, so its selection arrives as this
        // broadcast; the receiver is unregistered in onDestroy.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.medical.tumour.photo");
        myReceiver = new MyReceiver();
        SystemVersionUtils.registerAppReceiver(this, myReceiver, intentfilter);

	}

	@Override
	public void onClick(View view)
	{
        // Clearing first keeps paths from an earlier, unfinished attempt out of this action's
        // result.
        imgPathList.clear();
		switch (view.getId())
		{
		case R.id.take_photo:
			getImgFromCamera();
			break;

		case R.id.select_img:
			getImgFromAlbum();
			break;

		case R.id.cancel:
			// Cancel still returns a result, with an empty path list and motion CANCEL.
			sendImg(CANCEL);
			break;

		}
	}

	private void getImgFromAlbum()
	{
		Intent intent = new Intent(this, AlbumActivity.class);
		// The limit reaches AlbumActivity through the static ECApplication.num field, not through
		// the Intent.
		ECApplication.num = maxImgNum;
		startActivity(intent);

	}
	

	/**
	 * 调用照相界面
	 */
	public void getImgFromCamera()
	{
		// The millisecond timestamp names the file, as <folder>/<millis>.jpg.
		long time = System.currentTimeMillis();

		imgPath = FolderUtil.getImageFolderPath() + "/" + String.valueOf(time) + ".jpg";
		// The camera writes into a MediaStore entry (a file:// address may not leave the app since
		// Android 7); the photo is copied to imgPath when the camera returns.
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// 照相
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// The result arrives in onActivityResult under REQUEST_CODE_TAKE_PHOTO.
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_CODE_TAKE_PHOTO: // 拍照完成回调
			// The copy runs before the file check, so imgPath has data only if the camera
			// succeeded and the copy wrote bytes.
			copyPhoto(resultCode == RESULT_OK);
			File file = new File(imgPath);
			// Success needs RESULT_OK and a non-empty copied file; an empty file counts as
			// failure.
			if (resultCode == RESULT_OK && file.exists() && file.length() > 0)//拍照成功
			{
				if (ifNeedCut == false)
				{
				    imgPathList.add(imgPath);
				    sendImg(SELECT);
				}else{
					// With cutting on, the photo goes to the crop screen instead of being
					// returned, and cutImageResult deletes it once the cropped copy is saved.
					startPhotoZoom(Uri.fromFile(file));
				}
			}
			else	//拍照失败
			{
				// An empty or partial copy is removed; a cancelled camera shows no toast, and the
				// toast appears only when the camera reported RESULT_OK.
				if (file.exists())
				{
					file.delete();
				}
				if(resultCode ==  RESULT_OK){
					ToastUtil.showMessage("拍照失败,请重试(0)");
				}
			}
			break;
			
		case REQUEST_CODE_CUT: 
			
			// A cancelled crop leaves this screen open, so the user can choose again.
			if (resultCode == RESULT_OK)
			{
				if(data == null){
					ToastUtil.showMessage("裁剪失败,请重试(0)");
					break;
				}
				
				Bundle extras = data.getExtras();
				if(extras == null){
					ToastUtil.showMessage("裁剪失败,请重试(1)");
				    break;
				}
				
				// The bitmap comes inline because startPhotoZoom sets return-data to true.
				Bitmap photo = extras.getParcelable("data");
				cutImageResult(photo);
			}
			break;
		}
		
		
	}
	
	/**
	 * Copies the photo the camera wrote to photoUri into imgPath, then drops the MediaStore entry.
	 * A failed copy leaves imgPath empty or absent.
	 */
	private void copyPhoto(boolean taken)
	{
		// Null when no camera request is pending, for instance after a copy has already run.
		if (photoUri == null) {
			return;
		}
		if (taken) {
			ImageUtil.copyToFile(this, photoUri, new File(imgPath));
		}
		// The MediaStore entry is removed whether or not a photo was taken, so a cancelled shot
		// leaves no placeholder entry behind.
		getContentResolver().delete(photoUri, null, null);
		// Clearing it makes a repeated call do nothing.
		photoUri = null;
	}

	private void sendImg(int motion)
	{
		LogUtil.d("photo", "SelectImgActivity:sendImg" + imgPathList);
		Intent intent = new Intent();
		// The action string is only a label here; the Intent goes back through setResult, not as a
		// broadcast.
		intent.setAction(RETURN_IMG);
		intent.putExtra(MOTION, motion);
		intent.putExtra(WHERE_FLAG, whereFlag);
		intent.putStringArrayListExtra(IMAGE, imgPathList);
		// Result code -1 equals RESULT_OK for both SELECT and CANCEL; the MOTION extra carries the
		// difference.
		setResult(-1, intent);
		finish();
	}
	/**
	 * 剪裁图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪：打开的Intent所显示的View可裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比为1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		// The read grant lets the crop app open the image address it is given.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivityForResult(intent, REQUEST_CODE_CUT);
	}

	/**
	 * Returns the MediaStore address of an image file, adding an entry when none exists.
	 */
	private Uri getImageContentUri(File file)
	{
		String path = file.getAbsolutePath();
		// Looks up the row whose DATA column equals the absolute path, selecting only its _ID.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			try {
				// The first matching row's id is appended to the images address; for example id 42
				// gives .../images/media/42.
				if (cursor.moveToFirst()) {
					return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(cursor.getLong(0)));
				}
			} finally {
				// The finally block closes the cursor even when a match returns early.
				cursor.close();
			}
		}
		// With no matching row, a new row pointing at the path is inserted and its address
		// returned.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Carries the saved crop path from the worker thread to the main thread, where the result is
	 * sent and the activity finished.
	 */
	private Handler	handler	= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// What 1 is sent only by cutImageResult after a cropped image is saved.
			case 1:
				imgPath = (String)msg.obj;
				imgPathList.add(imgPath);
				sendImg(SELECT);
				
				break;

			}
		}
	};

	
	/**
	 * 处理剪裁结果：保存剪裁后的图片并删除原图
	 * @param photo
	 */
	public void cutImageResult(final Bitmap photo)
	{
		// A null bitmap leaves the screen open after the toast.
		if(photo == null){
			ToastUtil.showMessage("裁剪失败,请重试(2)");
		}else{
			// Compressing and writing the bitmap runs off the main thread.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					String newImgPath = SavePicInLocal(photo);
					File newImg = new File(newImgPath);
					// Only a non-empty saved file is reported; otherwise nothing is sent and the
					// screen stays open.
					if(newImg.length() > 0){
						// The camera's own file is deleted only after the cropped copy is written;
						// an album pick leaves imgPath empty, so the user's gallery file stays.
						File img = new File(imgPath);
						if (img.exists())
						{
							img.delete();
						}
						
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = newImgPath;
						handler.sendMessage(msg);
					}

				}
			}).start();
		}

	}
	
	private String SavePicInLocal(Bitmap bitmap) 
	{   
		ByteArrayOutputStream baos = null;
		byte[] byteArray;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		String newImgPath = "";
		try  
		{   
			baos = new ByteArrayOutputStream();   
			// The whole image is compressed into memory first, then written to the file in one
			// call.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			byteArray = baos.toByteArray(); 
		    
			long time = System.currentTimeMillis();
			// Named by the current millisecond, like the camera file, in the same folder.
			newImgPath = FolderUtil.getImageFolderPath() +"/"+  String.valueOf(time) + ".jpg";
			File newFile = new File(newImgPath);
			
			fos = new FileOutputStream(newFile);
			bos = new BufferedOutputStream(fos);
			
			bos.write(byteArray); 
		}   
		catch(Exception e)   
		{   
			// Errors are only logged; cutImageResult detects a failed save by the file's length.
			e.printStackTrace();
		}
		finally
		{
			 if(baos != null){
				 try {
					 baos.close();
				} catch (Exception e) {
			    	e.printStackTrace();
				}
			 }
			
			 // bos is closed before fos, so the buffer flushes its bytes into fos before fos is
			 // closed.
			 if(bos !=null){
				 try {
					 bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			   
			 if(fos !=null){
				 try {
					 fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			   
		}
		   
		return newImgPath;
	}  
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myReceiver);
	}


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState.containsKey("whereFlag")){
            whereFlag = savedInstanceState.getInt("whereFlag");
        }
        if(savedInstanceState.containsKey("imgPath")){
            imgPath = savedInstanceState.getString("imgPath");
        }
        // Restoring photoUri lets copyPhoto still find the camera entry if the activity was
        // recreated while the camera was in front.
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imgPath and photoUri are saved because onActivityResult relies on them when the camera
        // returns, even after recreation.
        outState.putInt("whereFlag",whereFlag);
        outState.putString("imgPath",imgPath);
        outState.putParcelable("photoUri", photoUri);
    }

    public class MyReceiver extends BroadcastReceiver
	{

		@Override
        public void onReceive(Context context, Intent intent)
        {

	        // Reads the selection that AlbumActivity left in the shared Bimp.tempSelectBitmap
	        // list.
	        if(intent.getAction().equals("com.medical.tumour.photo")){
            	
            	int size = Bimp.tempSelectBitmap.size();
            	
            	// Cropping applies only when exactly one image may be and was chosen; for example
            	// maxImgNum 3 with one pick returns that path uncut.
            	if(ifNeedCut == true && size == 1 && maxImgNum == 1){
            		ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
					// Cleared so a path left from an earlier camera shot is not deleted after this
					// crop.
					imgPath = "";
					
					File temp = new File(imageItem.getImagePath());
					// The crop screen gets a MediaStore address for the file, found or created by
					// getImageContentUri.
					startPhotoZoom(getImageContentUri(temp));	
            	}else if(size > 0){
            	    for(ImageItem imgItem : Bimp.tempSelectBitmap) {
            	        String tempImgPath = imgItem.getImagePath();
                        imgPathList.add(tempImgPath);
                    }
					
					sendImg(SELECT);
            	}
            	
            	// The shared list is emptied after every broadcast, whether the selection was
            	// cropped, returned or empty, so the next album visit starts fresh.
            	Bimp.tempSelectBitmap.clear();
	        }
	       
        }
		
	}
}

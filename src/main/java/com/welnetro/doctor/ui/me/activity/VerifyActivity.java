/*
 * Lets the user pick one certificate photo, of three kinds, and upload it for review. Tapping a
 * kind's image opens the image picker with a request code from 1 to 3; the result is mapped to a
 * server type from 2 to 4 in flag, the path is kept in mImgPath, and setView shows that picture
 * while blanking the other two. Uploading first asks the server for a token for flag, then sends
 * the file through Qiniu and stores the resulting type and URL in UserManager. A timer fakes
 * progress from 1% to 9% while the token request runs, and the upload itself fills 10% to 100%.
 */
package com.welnetro.doctor.ui.me.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.qiniu.AsyQiniuUpload;
import com.welnetro.doctor.common.qiniu.QiniuBean;
import com.welnetro.doctor.common.qiniu.QiniuUploadSingle;
import com.welnetro.doctor.common.utils.AlertDialogUtils;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectImgActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
* 【我】--认证
*/ 
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to the picker as where_flag and read back in onActivityResult; they
	 * differ from the 2 to 4 types stored in flag.
	 */
	private static final int requestWorkImg = 1;
	private static final int requestPracticeImg = 2;
	private static final int requestQulificationImg = 3;
	
	//工作证明相关的
	private TitleViewBlue title;
	private TextView workCertificateSampleView;
	private ImageView workCertificateImg;//从多媒体或者照相返回的图片先展示在这里
	//执业证明相关的
	private TextView practiceCertificateSampleView;
	private ImageView practiceCertificateImg;
	//职称证明相关的
	private TextView qulificationCertificateSampleView;
	private ImageView qulificationCertificateImg;			
	
	private String mImgPath;//"工作,执业,职称"证明的其中一个
	/**
	 * Stays 0 until a picture is picked or restored, which initView treats as no local choice.
	 */
	private int flag;//证明类型：2 工作证明，3 执业证明，4 职称证明
	
	/**
	 * Height in pixels of the camera placeholder drawable; used for both sides of each square
	 * image view and as the thumbnail height requested from the server.
	 */
	private int imageHeight;
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_me_verify;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and closes the dialog so no tick or progress update runs against the
		// destroyed screen.
		super.onDestroy();
		cancelTimer();
		disProDialog();
	}
	
	@Override
	protected void initView() {
	    	title = (TitleViewBlue) findViewById(R.id.title);
		
		//工作证明相关的
		workCertificateSampleView = (TextView) findViewById(R.id.work_certificate_sample);
		workCertificateImg = (ImageView) findViewById(R.id.work_certificate_img);
		//执业证明相关的
		practiceCertificateSampleView = (TextView) findViewById(R.id.practice_certificate_sample);
		practiceCertificateImg = (ImageView) findViewById(R.id.practice_certificate_img);
		//职称证明相关的
		qulificationCertificateSampleView = (TextView) findViewById(R.id.qulification_certificate_sample);
		qulificationCertificateImg = (ImageView) findViewById(R.id.qulification_certificate_img);
		
		//设置"图片"尺寸的相关事宜
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_left_camera_rz);
		// Only the height is needed, so the decoded bitmap is recycled right away.
		imageHeight = bitmap.getHeight();
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
		
		ViewGroup.LayoutParams workLp = workCertificateImg.getLayoutParams();
		workLp.width = imageHeight;
		workLp.height = imageHeight;
		workCertificateImg.setLayoutParams(workLp);
		
		ViewGroup.LayoutParams practiceLp = practiceCertificateImg.getLayoutParams();
		practiceLp.width = imageHeight;
		practiceLp.height = imageHeight;
		practiceCertificateImg.setLayoutParams(practiceLp);
		
		ViewGroup.LayoutParams qulificationLp = qulificationCertificateImg.getLayoutParams();
		qulificationLp.width = imageHeight;
		qulificationLp.height = imageHeight;
		qulificationCertificateImg.setLayoutParams(qulificationLp);
		
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
				uploadPaper();
			}
			
			@Override
			public void OnLeftClick(int id) {
				VerifyActivity.this.finish();
			}
		});
		
		workCertificateSampleView.setOnClickListener(this);
		workCertificateImg.setOnClickListener(this);
		practiceCertificateSampleView.setOnClickListener(this);
		practiceCertificateImg.setOnClickListener(this);
		qulificationCertificateSampleView.setOnClickListener(this);
		qulificationCertificateImg.setOnClickListener(this);
		
		//此处的if语句是为了---当界面完全重建的时候----如果有网络图片的情况下---对图片的初始化
		UserManager.getInstance().getHttpUrl();
		String paperworkUrl = UserManager.getInstance().getPaperworkUrl();
		String paperworkType = UserManager.getInstance().getPaperworkType();
		// Computed before the checks below; it is only used when a saved server image exists.
		String imgUrl = UrlUtil.getThumbnailUrlH(APIService.IMAGE, paperworkUrl, imageHeight);
		if (!TextUtils.isEmpty(paperworkType) && !TextUtils.isEmpty(paperworkUrl) && NetWorkUtils.checkNetWork(true)) {// 如果有网络图片.
			// A picture picked in this session wins over the server copy; only when there is none
			// does the stored type 2, 3 or 4 pick which view loads the thumbnail.
			if (this.flag == 0 || TextUtils.isEmpty(mImgPath)) {// 如果本地图片为空时才给其赋值，否则优先使用用户当前拍照或选择的本地图片
				if (paperworkType.equals("2")) {// 工作证明
					ImageLoader.getInstance().displayImage(imgUrl,
							workCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
				} else if (paperworkType.equals("3")) {// 执业证明
					ImageLoader.getInstance().displayImage(imgUrl,
							practiceCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
				} else if (paperworkType.equals("4")) {// 职称证明
					ImageLoader.getInstance().displayImage(imgUrl,
							qulificationCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
				}
			}
		}
	}
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.work_certificate_sample:
			// The values 1 to 3 passed here are the SampleActivity constants, not the server
			// types.
			gotoSampleActivity(1);
			break;
		case R.id.work_certificate_img:
			// The flag is set only when the picker returns an image, from the echoed where_flag.
			requestImg(false,requestWorkImg);
			break;

		case R.id.practice_certificate_sample:
			gotoSampleActivity(2);
			break;
		case R.id.practice_certificate_img:
			requestImg(false,requestPracticeImg);
			break;

		case R.id.qulification_certificate_sample:
			gotoSampleActivity(3);
			break;
		case R.id.qulification_certificate_img:
			requestImg(false,requestQulificationImg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进入示例界面
	 * @param which  1:工作证明   2:执业证明   3:职称证明
	 */
	private void gotoSampleActivity(int which){
		Intent intent = new Intent(this,SampleActivity.class);
		intent.putExtra(SampleActivity.IMAGE, which);
		startActivity(intent);
	}
	
	/**
	 * 展示相关图片
	 *  @param imgPath 所需展示的图片路径
	 */
	private void setView(String imgPath){
    	// The path is stored even when flag matches no kind, so an upload still has a file even
    	// though no view changes.
    	LogUtil.d("photo", "VerifyActivity:setView() imgPath="+imgPath);
        mImgPath = imgPath;
		
		if(flag == 2){
			//展示"空"的"执业证明"和"职称证明","有图片"的"工作证明"
			//似乎设置占位默认图的效果不好,所以弄个"空"的图显示
			practiceCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			qulificationCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			ImageLoader.getInstance().displayImage("file://"+mImgPath, workCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
		}else if(flag == 3){
			//展示"空"的"工作证明"和"职称证明","有图片"的"执业证明"
			workCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			qulificationCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			ImageLoader.getInstance().displayImage("file://"+mImgPath, practiceCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
		}else if(flag == 4){
			//展示"空"的"工作证明"和"执业明","有图片"的"职称证明"
			workCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			practiceCertificateImg.setImageResource(R.drawable.list_left_camera_rz);
			ImageLoader.getInstance().displayImage("file://"+mImgPath, qulificationCertificateImg, ImageLoaderConfig.chatDisplayImageOptionsBuilder);
		}
	}
	
	/**为了屏幕切换的界面恢复*/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved so a recreated activity can redraw the picked picture and upload the same file
		// with the same type.
		outState.putInt("flag", flag);
		outState.putString("mImgPath", mImgPath);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.d("photo", "VerifyActivity:onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("flag")){
				flag = savedInstanceState.getInt("flag", 0);
			}
			// setView is rerun only when the path key exists, and only after flag is restored,
			// since setView chooses the view from flag.
			if(savedInstanceState.containsKey("mImgPath")){
				mImgPath = savedInstanceState.getString("mImgPath");
				setView(mImgPath);
			}
		}
	}
	
	
	/**请求图片*/
	private void requestImg(boolean ifNeedCut,int where_flag){
        //选择图片的界面
        SelectImgActivity.actionStart(VerifyActivity.this,ifNeedCut,where_flag,1,1);
	}
	
	/**处理选择图片返回的数据*/
	private void saveData(int flag,ArrayList<String> imgPathList){
	    	// An empty or missing list leaves the previous choice untouched; only the first path
	    	// is used.
	    	if(imgPathList!=null && imgPathList.size()>0){
	        	this.flag = flag;
	        	mImgPath = imgPathList.get(0);
            		setView(mImgPath);
	    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.d("photo", "VerifyActivity:onActivityResult");
	    	if(resultCode == RESULT_OK && intent!=null &&
			intent.getAction().equals("com.example.testfragment.ui.common.fragment.SelectImgFragment") && 
			intent.getIntExtra("motion", 0)==102){
		
	    		// Maps the picker request code to the server type: where_flag 1 gives 2, 2 gives 3
	    		// and 3 gives 4. A result that is not OK, lacks the expected action or motion 102,
	    		// or carries another where_flag is dropped.
	    		if(intent.getIntExtra("where_flag", 0) == requestWorkImg){
	            	ArrayList<String> picPathList = intent.getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
	            	saveData(2,picPathList);//工作证明
	    		}else if(intent.getIntExtra("where_flag", 0) == requestPracticeImg){
	    			ArrayList<String> picPathList = intent.getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
	    			saveData(3,picPathList);//执业证明
	    		}else if(intent.getIntExtra("where_flag", 0) == requestQulificationImg){
	    			ArrayList<String> picPathList = intent.getStringArrayListExtra("com.example.testfragment.ui.common.fragment.SelectImgFragment.image");
	    			saveData(4,picPathList);//职称证明
	    		}
	    	}
	}

	/**
	 * 上传认证图片到服务器
     */
    private void uploadPaper() {
	// A picked file and a network are both required before anything starts.
	if (TextUtils.isEmpty(mImgPath)) {
			ToastUtil.showMessage("没有选择图片");
			return;
		}

		if(!checkNetWork()){
			return;
		}
		
		// Resets the fake progress so each upload counts from 1% to 9% again, one step every 1.5
		// seconds, until the token reply arrives.
		progress = 1;
		initTimer();
		
		APIService.getInstance().reqPaperToken(this, flag,
				new HttpHandler() {

					@Override
					public void onFailure(String code, String message) {
						ToastUtil.showMessage("认证图片上传失败(" + code + ")");
						cancelTimer();
						disProDialog();
						super.onFailure(code, message);
					}

					@Override
					public void onError() {
						ToastUtil.showMessage("认证图片上传失败");
						cancelTimer();
						disProDialog();
						super.onError();
					}

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						// The timer stops on every reply; on code 000 the dialog stays open and
						// the upload takes over from 10%.
						super.onEnd(code, message, resultJo);
						cancelTimer();
						if ("000".equals(code)) {
							String token = resultJo.optString("token");
							String key = resultJo.optString("key");
							String domain = resultJo.optString("host");
							uploadImage(token, domain, key, mImgPath);
						} else {
							ToastUtil.showMessage("认证图片上传失败(" + code + ")");
							disProDialog();
						}
					}
				});
	}
    
    private void uploadImage(String token, final String domain, final String key,
			String filePath) {
    		showProgressDialog(10);
		new QiniuUploadSingle().upload(token, domain, filePath, key,
				new AsyQiniuUpload.QiniuUploadResult() {
					@Override
					public void progress(QiniuBean formFile, double percent) {
						LogUtil.i("qiniuyun", "2==QiniuUploadSingle==percent=="+percent);
						// Maps the library's 0 to 100 onto 10 to 100 in the dialog: percent 0
						// shows 10%, 50 shows 55% and 100 shows 100%.
						showProgressDialog(0.9 * percent + 10);// 显示进度
						if (percent >= 100) {
							disProDialog();
						}
					}

					@Override
					public void complete(QiniuBean formFile, String key,
							ResponseInfo respInfo, JSONObject jsonData) {
						if (null == respInfo || !respInfo.isOK()) {
							// -1 stands for no response info at all, as opposed to an HTTP status
							// from the server.
							int code=-1;
							if(null!=respInfo){
								code = respInfo.statusCode;
							}
							ToastUtil.showMessage("认证图片上传失败("
									+ code+ ")");
						} else {
							String imgKey = jsonData.optString("key");
							// Prefers the key returned by the server and falls back to the key
							// issued with the token; the stored URL is the host string followed
							// directly by that key.
							if (StringUtils.isEmpty(imgKey) && !StringUtils.isEmpty(key)) {
								imgKey = key;
							}
							String img = domain + imgKey;

							// Saves the type as the same text 2, 3 or 4 that initView checks when
							// the screen is opened again.
							UserManager.getInstance().putPaperworkType(String.valueOf(flag));
							UserManager.getInstance().putPaperworkUrl(img);
							ToastUtil.showMessage("认证图片上传成功，等待审核");
							
							VerifyActivity.this.finish();
						}

						disProDialog();
					}
				});
	}
    
    /**
     * Created on the first progress call and dropped by disProDialog, so a call after dismissal
     * opens a fresh dialog.
     */
    private AlertDialogUtils progressDialog;
	private void showProgressDialog(double percent) {
		if (progressDialog == null) {
			progressDialog = new AlertDialogUtils(VerifyActivity.this, R.style.dialog);
			progressDialog.showDialog();
		}
		// The percent is truncated to an int, so 54.9 shows as 54%.
		progressDialog.setPercentText("正在上传认证资料" + (int) percent + "%");
	}

	private void disProDialog() {
		if (progressDialog != null) {
			progressDialog.hideDialog();
			progressDialog = null;
		}
	}
	
	private Timer timer = null;
	private MyTimerTask task = null;
	private int progress = 1;
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and leaves the
			// dialog to the handler on the main thread.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}//end class MyTimerTask
	
	private long delayTime = 0;
	private long periodTime = 1500;//1.5秒执行一次
	private void initTimer() {
		timer = new Timer();
		task = new MyTimerTask();
		timer.schedule(task, delayTime, periodTime);
	}
	private void cancelTimer() {
		// Removes ticks already queued so none reaches the handler after cancelling; the timer and
		// task are both nulled so initTimer can start fresh.
		handler.removeMessages(1);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stops at 9%; later ticks do nothing until the timer is cancelled.
                    if(progress < 10){
                        showProgressDialog(progress);
                        progress++;
                    }
                    break;
            }   
            super.handleMessage(msg);
        }
    };

	@Override
	protected void initData() {	
	}

	@Override
	protected void refreshData() {
	}
}

package com.welnetro.doctor.ui.registered;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.BitmapUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UploadUtils;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.login.ReviewActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity.AlbumActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.activity.GalleryActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.Bimp;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.ImageItem;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class AuthenticationInformationActivity extends BaseActivity implements View.OnClickListener, GalleryActivity.ColseIsnetworLloadingPictures {
	
	private static final int TAKE_PICTURE = 1;
	private static final int IMAGE_CUT = 2;
	private static final int IMAGE_CUT_DISPLAY = 3;
	private static final int TAKE_HEADPICTURE = 4;
	public static final int CHOOSEOUTPATIENTTIME = 5;
	private TitleView title;
	private TextView regionText;
	private LinearLayout regionEditTextLinearLayout;
	private LinearLayout hospitalEditTextLinearLayout;
	private LinearLayout departmentEditTextLinearLayout;
	private LinearLayout titlenNameLinearLayout;
	private Button authentiactionNext;
	private LinearLayout workTimeLinearLayout;
	private TextView workTime;
	private TextView addHeadImage;

	private boolean isClick = true;
	public EditText realName;// 真实姓名
	public EditText departmentPhone;//科室联系电话
	public EditText goodAtField;// 擅长领域
	public TextView departmentName;// 科室名称
	public TextView titlenName;// 职称
	public TextView hospitalName;// 医院名称
	public String departmentNameString;// 科室名称
	public String titlenNameString;// 职称
	public String hospitalNameString;// 医院名称
	public String locationString;//地区
	public String outpatientTime;//门诊时间
	
	public String outpatientTimeString;//门诊时间
	public static String regionTextString;//地区

	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	
	/** 头像*/
	public ImageView headPortrait;
	public static Bitmap bimap ;
	public Bitmap headPhotoBitmap;
	public Drawable headPicDrawable;
	private Context context;
	
	/** 修改姓名头像的监听器*/
	private static OnChangeListener changeListener;

	public boolean isHeadPic;
	public static final String headPortraitnumBudleString = "HEADPORTRAITNUMBUDLESTRING";
	public static final String headPortraitnumString = "HEADPORTRAITNUMSTRING";
	public static final int headPortraitnum=1;
	public static final int num=9;
	
	/**  是否从个人中心进入 */
	public boolean isPersonalCenter = false;

	private CaseImage heardcaseImage;
	private CaseImage profileCaseImage;
	
	private MyGridView noScrollgridview;
	private GridAdapter adapter;// 自定义的适配器
	
	public boolean isnetworLloadingPictures = false;
	String[] noScrollgridviewPicURL;
	String headPicURL;
	public String httpUrlString;
	
	/**  添加侦听器*/
	public static void addListener(OnChangeListener callback) {
		changeListener = callback;
	}
	public static interface OnChangeListener{
		/** 修改个人姓名头像 */
		void OnChangeNameAndHeadImage();
	}
	
	@Override
	public void initView() {
		// 回调 关闭 图片切换的展示的 从网络加载与本地加载  转换
		GalleryActivity.addListener(this);
		
		context = this;

		Bundle  bundle = getIntent().getBundleExtra("review");
		if(bundle != null){
			int reviewfailOk = bundle.getInt("reviewfailOk",0);
			// A review-failure entry (reviewfailOk == 1) is treated as an edit from the personal
			// centre. It prefills the form from the server, and the submit button reads "确定".
			if(reviewfailOk == 1){
				
				isPersonalCenter = true;
				getPersonal();
			}
		}
		
		// 加载 原始图片
		 bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
			
		pop = new PopupWindow(AuthenticationInformationActivity.this);
		View view = getLayoutInflater()
				.inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button bt_close = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt_local = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt_cancle = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		
		title =(TitleView)findViewById(R.id.title);
		headPortrait =(ImageView)findViewById(R.id.headPortrait);
		
		regionText =(TextView)findViewById(R.id.regionEditText);
		regionEditTextLinearLayout =(LinearLayout)findViewById(R.id.regionEditTextLinearLayout);
		hospitalEditTextLinearLayout =(LinearLayout)findViewById(R.id.hospitalEditTextLinearLayout);
		departmentEditTextLinearLayout =(LinearLayout)findViewById(R.id.departmentEditTextLinearLayout);
		titlenNameLinearLayout =(LinearLayout)findViewById(R.id.titlenNameLinearLayout);
		authentiactionNext =(Button)findViewById(R.id.authentiactionNext);
		workTimeLinearLayout= (LinearLayout)findViewById(R.id.workTimeLinearLayout);
		workTime =(TextView)findViewById(R.id.workTime);
		
		realName = (EditText) findViewById(R.id.realName);// 真实姓名
		departmentPhone= (EditText) findViewById(R.id.departmentPhone);// 科室联系电话
		
		goodAtField = (EditText) findViewById(R.id.goodAtField);// 擅长领域

		departmentName = (TextView) findViewById(R.id.departmentName);// 科室名称
		titlenName = (TextView) findViewById(R.id.titlenName);// 职称
		hospitalName = (TextView) findViewById(R.id.hospitalName);// 医院名称
		
		addHeadImage= (TextView)findViewById(R.id.addHeadImage);
		/*  点击业务处理 按钮绑定 */
		titlenNameLinearLayout.setOnClickListener(this);
		workTimeLinearLayout.setOnClickListener(this);
		departmentEditTextLinearLayout.setOnClickListener(this);
		authentiactionNext.setOnClickListener(this);
		regionEditTextLinearLayout.setOnClickListener(this);
		hospitalEditTextLinearLayout.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		bt_local.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		parent.setOnClickListener(this);
		
		if(isPersonalCenter){
			authentiactionNext.setText("确定");
		}
		
		if(headPicDrawable != null){
			headPortrait.setImageDrawable(headPicDrawable);
		}
		
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				 if(isnetworLloadingPictures) {// 从网络拿到图片
					 // In network mode index 1 is treated as the add cell, which matches a single
					 // loaded certificate. Any other index opens the gallery in network mode.
					 if(position == 1){
						 showPoP(false);
					 }else {
						 Intent intent = new Intent(AuthenticationInformationActivity.this,
								 GalleryActivity.class);
						 intent.putExtra("position", "1");// 查看 多张 或者 单张
						 intent.putExtra("isnetworLloadingPictures", true);
						 intent.putExtra("ID", position);
						 startActivity(intent);
					 }
				} else {  // 本地获取 添加的图片

						// The trailing cell, at index equal to the selection size, opens the
						// picker. Any lower index opens the full-size gallery at that item.
						if (position == Bimp.tempSelectBitmap.size()) {
							Log.i("ddddddd", "----------");
							// 点击进行添加图片
							showPoP(false);
						} else {// 跳转到 大图展示
							Intent intent = new Intent(AuthenticationInformationActivity.this,
									GalleryActivity.class);
									 intent.putExtra("position", "1");// 查看 多张 或者 单张
									 intent.putExtra("ID", position);
									 startActivity(intent);
						}
				}

					}
				});
				
				/*   title事件*/
				title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
					
					@Override
					public void OnLeftClick(int index) {
						finish();
					}
					
					@Override
					public void onRightClick(int index) {
						
					}
				});
				
			}
			
			public void showPoP(boolean isHead){
				hideInputMethod(AuthenticationInformationActivity.this);
				// 动画上移
				ll_popup.startAnimation(AnimationUtils.loadAnimation(AuthenticationInformationActivity.this,R.anim.activity_translate_in));
				// The decor view is attached to this window, so it supplies the token the popup needs.
				pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				// Records which image the popup is for. The camera and album buttons branch on it.
				isHeadPic = isHead;
			}
			
			public String getString(String s) {
				String path = null;
				if (s == null)
					return "";
				for (int i = s.length() - 1; i > 0; i--) {
					s.charAt(i);
				}
				return path;
			}
	    
		@Override
		protected void onRestart() {
			// Refreshes the grid after returning from the album or gallery screens, which change
			// Bimp.tempSelectBitmap.
			adapter.update();
			super.onRestart();
		}
	public void camera(int p,boolean isHeadPic){
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 拍头像时原图写入外部存储, 证件照取返回的缩略图
		if(isHeadPic){
			// Only the head photo gets a full-size file. Without EXTRA_OUTPUT the result intent
			// carries just a small "data" bitmap, which TAKE_PICTURE uses.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(),
							"YILIUZHUSHOU.jpg")));
		}
		startActivityForResult(openCameraIntent, p);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Returning false leaves other keys to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalleryActivity.removeListener(this);
		bimap.recycle();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Requests a 1:1 crop scaled to 350x350 and returned inline as a bitmap ("return-data"), which
	 * IMAGE_CUT_DISPLAY then reads from the extras.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CUT_DISPLAY);
	}

	  public static final String DISCLOSEINFORMATION="discloseinformation";
	  public static final String ISDISCLOSEINFORMATION="isdiscloseinformation";
	 // 创建一个能够对Preference文件进行写的editor
    @SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor getSharedPreferencesEditor(){
		   // Private preferences file shared by every caller. The editor is returned uncommitted,
		   // so callers must call commit.
		   SharedPreferences mySharedPreferences= ECApplication.getInstance().getSharedPreferences(DISCLOSEINFORMATION,Context.MODE_PRIVATE);   		
		   SharedPreferences.Editor editor = mySharedPreferences.edit();   
    	return editor;
    }
	
	
	public void submittedPersonalData() {
        APIService.getInstance().submittedPersonalData(context,
				// 头像
				heardcaseImage.getUrl(),
				// 真实姓名
        		realName.getText().toString(),
				// 科室联系电话
				departmentPhone.getText().toString(),
				// 省份
				regionText.getText().toString(),
				// 医院名称
				hospitalName.getText().toString(),
				// 科室名称
				departmentName.getText().toString(),
				// 职称
				titlenName.getText().toString(),
				// 门诊时间
				outpatientTimeString,
				// 擅长领域
				goodAtField.getText().toString(),
				// 认证图片
			    profileCaseImage.getUrl(),
		new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				ToastUtil.showMessage("保存成功");
				
				// The flag is stored in the "discloseinformation" preferences: true after a
				// successful submit, false after a failure.
				SharedPreferences.Editor editor=getSharedPreferencesEditor();
			   	  editor.putBoolean(ISDISCLOSEINFORMATION, true); 
			   	  
				// 提交成功, 医院审核阶段
			   	  editor.commit();
			   	  
			   // When registering, the flow goes on to the review screen. When coming from the
			   // personal centre, the cached user, local contact and listener are updated with the
			   // new name and head image.
			   if(!isPersonalCenter){
				   Intent  inte_main  =new Intent(AuthenticationInformationActivity.this,
							ReviewActivity.class);
				startActivity(inte_main);
			   }else{
			   
			     // 更新后的 头像
				   UserManager.getInstance().putHeadImage(heardcaseImage.getUrl());
					UserManager.getInstance().setRealName(
							realName.getText().toString());

					ECContacts contact = new ECContacts(UserManager.getInstance().getVoipAccount());
					contact.setHeadurl(heardcaseImage.getUrl());
					contact.setNickname(realName.getText().toString());
					contact.setPhone(UserManager.getInstance().getSavePhone());
					// The local contact row is keyed by the VoIP account, so chat views pick up
					// the new head URL and nickname.
					ContactsPatientsSqlManager.insertContact(contact);
					
					if(changeListener != null){
						changeListener.OnChangeNameAndHeadImage();
				   }
			   }
			   
			
				finish();
			}
			

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				
				SharedPreferences.Editor editor=getSharedPreferencesEditor();
			   	  editor.putBoolean(ISDISCLOSEINFORMATION, false); 
			   	  editor.commit();
				ToastUtil.showMessage("访问错误");
				isClick = true;
			}
			
			@Override
			public void onError() {
				super.onError();
				isClick = true;
			}
			@Override
			public void onFinish() {
				super.onFinish();
				isClick = true;
			}
		
		});
	}
	
	
	// 获取个人数据
	public void getPersonal() {

		  APIService.getInstance().getPersonalData(context, UserManager.getInstance().getSaveID(),
		new HttpHandler() {


			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);

             // 申请后  获取 数据
				if ("success".equals(resultJo.opt("result"))) {
					// 真实姓名
					String doctorName = resultJo
							.optString("doctorName");
					// 科室联系电话
					String departmentTel = resultJo
							.optString("departmentTel");

					// 省份
					String city = resultJo.optString("city");
					// 医院名称
					String hospital = resultJo.optString("hospital");
					// 科室名称

					String department = resultJo
							.optString("department");

					// 职称
					String title = resultJo.optString("title");
					// 门诊时间
					String workTime = resultJo.optString("workTime");
					// 认证图片连接
					String paperworkUrl = resultJo.optString("paperworkUrl");
					// 认证图片连接 前缀
					String httpUrl = resultJo.optString("httpUrl");
					// 擅长领域
					String skill = resultJo.optString("skill");
					int start = resultJo.optInt("start");
					
					String[] gridviewPicURL = null;
					if(!StringUtils.isEmpty(paperworkUrl)){
					// The URL prefix is kept only when certificate paths exist.
					AuthenticationInformationActivity.this.httpUrlString = httpUrl;
					 // Certificate paths come back as one string joined by '^'. The caret is
					 // escaped because split takes a regular expression.
					 gridviewPicURL = paperworkUrl.split("\\^");
					}
					
					
					// 头像
					String headimg = resultJo.optString("headimg");
					
					// 用户对象
					User user = new User();
					user.setRealName(doctorName);
					user.setDepartmentPhone(departmentTel);
					user.setRegionEditText(city);
					user.setHospitalName(hospital);
					user.setDepartmentName(department);
					user.setTitlenName(title);
					user.setWorkTime(workTime);
					user.setNoScrollgridviewPicURL(gridviewPicURL);
					user.setStart(start);
					user.setGoodAtField(skill);
					user.setHeadPortraitPicURL(headimg);
					// 得到数据 展现

					 // 传递消息体对象
					Message msg = hand.obtainMessage();
					msg.obj = user;
					msg.what = 2;
					// 发送消息
					hand.sendMessage(msg);

				} 
			}


			@Override
			public void onError() {
				super.onError();
			}

		});
		

	}
	
	// 2: 刷新界面, 1: 上传图片
		Handler hand = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					onRefrshView((User) msg.obj);
				}else if(msg.what == 1){
					saveImage();
				}
			}
		};
		
		/**
		 * Loading a profile switches the grid to network mode, so getCount and getView read
		 * noScrollgridviewPicURL instead of Bimp.tempSelectBitmap.
		 */
		public void onRefrshView(User user) {
			
			if (user != null) {
			  outpatientTime=user.getWorkTime();
			  workTime.setText("已设置");	
				
			  locationString = user.getRegionEditText() ;
			  regionText.setText(locationString);
			  
			  departmentPhone.setText(user.getDepartmentPhone());
			  goodAtField.setText(user.getGoodAtField());
			  
			   // 职称
			  titlenNameString = user.getTitlenName();
			  titlenName.setText(titlenNameString);
			  
			  // 科室名称
			  departmentNameString = user.getDepartmentName();
			  departmentName.setText(departmentNameString);
			  // 真实姓名
			  realName.setText(user.getRealName());
			  headPicURL = user.getHeadPortraitPicURL();
			  // 医院名称
			   hospitalName.setText(user.getHospitalName());
			   
			   
			   // 先设定 头像的地址值
			   heardcaseImage = new CaseImage(null, headPicURL, false);
			   
			   // 加载头像
			   ImageLoader.getInstance()
				.displayImage("http://files.upload-host.example/upload"+ user.getHeadPortraitPicURL(), headPortrait,
						ImageLoaderConfig.opDoctorHeadImg104);
			   
			   // 隐藏文字
			   addHeadImage.setVisibility(View.GONE);
				/* 从网络加载 证件照 */
			  noScrollgridviewPicURL = user.getNoScrollgridviewPicURL();
			  isnetworLloadingPictures = true;
			  
			  // 照片墙设置
			  adapter.notifyDataSetChanged();
			  }
	}
	
	/*
	 * 保存图片
	 */
	private void saveImage() {
		// Uploads run off the UI thread because UploadUtils.uploadImage returns the server URL
		// synchronously. Submission is then posted back to the UI thread, which reads the views.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				 // Only images without a URL are uploaded. If the head upload returns empty, its URL
				 // stays empty and is still submitted.
				 if (TextUtils.isEmpty(heardcaseImage.getUrl())) {
						String url = UploadUtils.uploadImage(heardcaseImage.getLocal(), true);
						if(!TextUtils.isEmpty(url)){
							heardcaseImage.setUrl(url);
						}
				 }
				 
				if (TextUtils.isEmpty(profileCaseImage.getUrl())) {
				String url = UploadUtils.uploadImage(profileCaseImage.getLocal(), true);
				if(!TextUtils.isEmpty(url)){
					profileCaseImage.setUrl(url);
				}
			}
				if (TextUtils.isEmpty(profileCaseImage.getUrl())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMessage("证件照上传失败");
							isClick = true;
						}
					});
					return;
				}
				// Runs after both uploads once the certificate has a URL.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				        submittedPersonalData();
					}
				});
			}
		});
		thread.start();
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.headPortrait:
			showPoP(true);
			break;
			
		case R.id.authentiactionNext:
			// Both images must exist before submitting, because saveImage and
			// submittedPersonalData dereference heardcaseImage and profileCaseImage.
			if(heardcaseImage == null ){
				ToastUtil.showMessage("请上传头像");
			}
			else if(StringUtils.isEmpty(realName.getText().toString()))
			{
				ToastUtil.showMessage("姓名不可为空");
			}else if(StringUtils.isEmpty(regionText.getText().toString()))
			{
				ToastUtil.showMessage("省市不可为空");
			}else if(StringUtils.isEmpty(hospitalName.getText().toString()))
			{
				ToastUtil.showMessage("医院不可为空");
			}else if(StringUtils.isEmpty(departmentName.getText().toString()))
			{
				ToastUtil.showMessage("科室不可为空");
			}else if(StringUtils.isEmpty(titlenName.getText().toString()))
			{
				ToastUtil.showMessage("职称不可为空");
			}else if(profileCaseImage == null)
			{
				ToastUtil.showMessage("请上传证件照");
			}else if (isClick) {
                saveImage();
				isClick = false;
								}else{
									ToastUtil.showMessage("努力上传中...");
								}
			break;

		case R.id.parent:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			// 头像,证件照 不一样
			if(isHeadPic){
			camera(TAKE_HEADPICTURE,isHeadPic);
			}else{
				camera(TAKE_PICTURE,isHeadPic);
			}
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			// A head picture goes through the system picker and then the crop. A certificate uses
			// the in-app album, which fills Bimp.tempSelectBitmap.
			if(isHeadPic){
				// 相册选择图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, IMAGE_CUT);
			 }else{  // 从相册上传
				
				 Intent intent = new Intent(AuthenticationInformationActivity.this, AlbumActivity.class);
					startActivity(intent);
			  }
			overridePendingTransition(R.anim.activity_translate_in,
					R.anim.activity_translate_out);
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A head-photo capture returns a null intent because the image goes to EXTRA_OUTPUT, so
		// TAKE_HEADPICTURE is let through without data. Every other case relies on data being
		// non-null.
		if (data != null || requestCode == TAKE_HEADPICTURE) {
			switch (requestCode) {
				case IMAGE_CUT:
					//直接裁剪选择照片，拍照则不需要
					startPhotoZoom(data.getData());
					break;
				case TAKE_PICTURE:
					// The thumbnail is kept only if nothing is selected yet and the result is
					// RESULT_OK (-1), so one certificate photo at most is taken this way.
					if (Bimp.tempSelectBitmap.size() < 1 && resultCode == -1) {
						String fileName = String.valueOf(System.currentTimeMillis());
						Bitmap bm = (Bitmap) data.getExtras().get("data");
						SavePicInLocal(bm,"/authentication.jpg");
						// The upload descriptor points at the file just written. The URL is null
						// so saveImage knows to upload it.
						profileCaseImage = new CaseImage(Environment.getExternalStorageDirectory()+"/authentication.jpg", null, true);
						// 纳入UI可现实和删除的集合
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bm);
						takePhoto.setImageName(fileName);
						takePhoto.setImagePath(Environment.getExternalStorageDirectory()+"/authentication.jpg");
						Bimp.tempSelectBitmap.add(takePhoto);
					}
					break;
				case IMAGE_CUT_DISPLAY:
					//这里只显示图片
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo != null) {
							// 裁剪后的头像
							SavePicInLocal(photo,"/CUTYILIUZHUSHOU.jpg");
							// A local path with a null URL marks the head photo for upload in
							// saveImage. A server-loaded head image instead has a URL and is not
							// uploaded again.
							heardcaseImage = new CaseImage(Environment.getExternalStorageDirectory()+"/CUTYILIUZHUSHOU.jpg", null, true);
							headPhotoBitmap =  BitmapUtil.compressImage(BitmapUtil.big(photo)) ;
							headPicDrawable = new BitmapDrawable(headPhotoBitmap);
							headPortrait.setImageDrawable(headPicDrawable);

						}
					}
					break;
					// Reads back the file that camera() asked the camera app to write, then crops
					// it to the same 350x350 square as a gallery pick.
					case TAKE_HEADPICTURE:
						String files = Environment.getExternalStorageDirectory() + "/YILIUZHUSHOU.jpg";// 设置保存路径
						File temp = new File(files);
						//裁剪图片，方便上传
						startPhotoZoom(Uri.fromFile(temp));
						break;
						
							// The chosen time comes from a static getter on ChooseOutpatientTime,
							// not from the intent. data only signals that a choice was made.
							case CHOOSEOUTPATIENTTIME:
								if(data != null){
								outpatientTimeString= ChooseOutpatientTime.getOutPatientTime();
								workTime.setText("已设置");
								}
								break;
				default:
					break;
			}
		}
	}

	/**
	 * The image is written losslessly as PNG even though the file names end in .jpg. Errors are
	 * printed and swallowed, so a failed write leaves a missing or partial file.
	 */
	private void SavePicInLocal(Bitmap bitmap,String path){
		ByteArrayOutputStream baos = null;
		BufferedOutputStream  bos = null;
		FileOutputStream fos = null;
		try{
            	  baos=new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes=baos.toByteArray();

			File file=new File(Environment.getExternalStorageDirectory(),path);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);

			bos.write(bytes);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(baos != null)
			{
				try
				{
					baos.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	// 根据图片路径在媒体库中查找对应的 Uri
	public Uri getImageURI(String imagePath) {
		Uri mUri = Uri.parse("content://media/external/images/media");
		Uri mImageUri = null;
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"bucket_display_name");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String data = cursor.getString(cursor.getColumnIndex("_data"));
			if (imagePath.equals(data)) {
				int ringtoneID = cursor.getInt(cursor.getColumnIndex("_id"));
				mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
				break;
			}
			cursor.moveToNext();
		}
		return mImageUri;
	}

	@Override
	protected int getLayoutID() {
		parentView =   getLayoutInflater().inflate(
				R.layout.activity_authentication_information, null);
		return R.layout.activity_authentication_information;
	}

	/**
	 * 设置GirdView参数，绑定数据
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			int count = 1;
			if (isnetworLloadingPictures) {
				if(noScrollgridviewPicURL != null){
									// 只有一张图片时只显示这一张, 不显示添加按钮
									if (noScrollgridviewPicURL.length != 1) {
										count = noScrollgridviewPicURL.length + 1;
									}
				}else{
			        Log.d("getCount", "1");
				}

			} else {
				// Same rule for local selections: 1 selected gives 1 cell, 0 gives 1 (the add
				// cell), 3 gives 4.
				if (Bimp.tempSelectBitmap.size() != 1) {
					count = (Bimp.tempSelectBitmap.size() + 1);

				}
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isnetworLloadingPictures) {
				// 从网络拿到图片
				if(noScrollgridviewPicURL != null){
				      // The index equal to the URL count is the add cell. When that index is 1
				      // there is already one picture, so the add cell is hidden to keep a single
				      // certificate.
				      if (position == noScrollgridviewPicURL.length) {

					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_addpic_unfocused));
					
					if (position == 1) {
						holder.image.setVisibility(View.GONE);
					}
				            } else {

					// displayImage fetches off the UI thread and hands back the bitmap once loaded.
					final ImageItem imageItem = new ImageItem();
					imageItem.setImagePath(String.valueOf(System.currentTimeMillis()));
					
					Log.d("position",position+"");

						ImageLoader.getInstance()
								.displayImage(
										"http://files.upload-host.example/upload"+noScrollgridviewPicURL[position],
								holder.image,
										ImageLoaderConfig.opList, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										imageItem.setBitmap(loadedImage);
										// Each network-loaded certificate clears the shared selection and stores just
										// this bitmap, so the list holds at most the item loaded last.
										Bimp.tempSelectBitmap.clear();
										Bimp.tempSelectBitmap.add(imageItem);
									}
								});
						// Drawing a cell overwrites profileCaseImage, so the certificate submitted
						// is whichever cell getView drew last, not a fixed choice.
						profileCaseImage = new CaseImage(
								null,
								noScrollgridviewPicURL[position],
								false);
				           }


				}
			} else {
				// Position equal to the selection size is the trailing add cell. It is hidden at
				// position 1, which caps local certificates at one.
				if (position == Bimp.tempSelectBitmap.size()) {
					
					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_addpic_unfocused));
					if (position == 1) {
						holder.image.setVisibility(View.GONE);
					}
				} else {
					// 图片上传 处理 //CaseImage
					profileCaseImage = new CaseImage(
							Bimp.tempSelectBitmap.get(position).getImagePath(), null, true);
					holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public  void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// Each pass raises Bimp.max by one and posts a refresh until it equals the
						// selected-bitmap count, so the grid redraws once per step. If max already
						// exceeds the count, the equality is never met and the loop does not end.
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * The gallery screen calls this to switch the grid between network and local sources.
	 */
	@Override
	public void OnIsnetworLloading(boolean isnetworLloadingPictures) {
		this.isnetworLloadingPictures = isnetworLloadingPictures;
	}

	@Override
	protected void refreshData() {

	}
	
	
}

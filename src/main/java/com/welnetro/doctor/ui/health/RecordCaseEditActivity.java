/*
 * Android screen for adding or editing one case entry of a patient's record. A case passed in the
 * intent is edited; without one, an empty case is created. Each field row opens a child activity
 * for a result, and onActivityResult writes the returned value into recordCase and refreshes the
 * labels through displayCaseInfo. Pictures are shown in a grid that ends with an add tile. Saving
 * validates the fields, uploads pictures that have no URL yet on a background thread, then posts
 * the case and picture URLs from the UI thread and hands the case back to the caller.
 */
package com.welnetro.doctor.ui.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UploadUtils;
import com.welnetro.doctor.common.view.AutoJustSizeController;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseFlag;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;
import com.welnetro.doctor.ui.toolkit.illnessrecords.activity.IllnessRecordsEditActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 病程添加/编辑界面 **/
public class RecordCaseEditActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "RecordCaseEditActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * field of recordCase the returned extra fills.
	 */
	private static final int REQUEST_DATE = 0;
	private static final int REQUEST_CASE_TYPE = 1;
	private static final int REQUEST_HOSPITAL = 2;
	private static final int REQUEST_FLAG = 3;
	private static final int REQUEST_DESCRIPTION = 4;
	private static final int REQUEST_GET_PICTURE = 5;
	private static final int REQUEST_CAPTURE = 6;
	private static final int REQUEST_IMAGE_VIEW = 7;
	
	private GridView gv; // 显示case的图片列表
	private LoadingView ldv;
	/**
	 * Created in initGridView and read by both the adapter and adjustGridview for column count,
	 * spacing and cell size, so it must exist before the grid draws.
	 */
	private AutoJustSizeController controller;
	private BaseAdapter imgAdapter;
	private Button btnAdd;    // 保存
	private TitleView title;
	private RecordCase recordCase; // 根据recordCase是否为空来判断是添加还是编辑操作
	private RecordInfo recordInfo;
	private RelativeLayout lyDescription;
	private RelativeLayout lyFlag;
	private RelativeLayout lyHospital;
	private RelativeLayout lyCaseType;
	private RelativeLayout lyDate;
	private TextView tvDescription;
	private TextView tvFlag;
	private TextView tvHospital;
	private TextView tvCaseType;
	private TextView tvDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are optional. recordInfo stays null when absent, and only the flag row reads
		// it.
		if(getIntent().hasExtra("record_case")){
			recordCase = getIntent().getParcelableExtra("record_case");
		}
		if(getIntent().hasExtra("record_info")){
			recordInfo = getIntent().getParcelableExtra("record_info");
		}
		
		setContentView(R.layout.activity_record_case_edit);
		gv = (GridView)findViewById(R.id.gv);
		ldv = (LoadingView)findViewById(R.id.ldv);
		btnAdd = (Button)findViewById(R.id.btnAdd);
		title = (TitleView)findViewById(R.id.title);
		lyDescription = (RelativeLayout)findViewById(R.id.lyDescription);
		lyFlag = (RelativeLayout)findViewById(R.id.lyFlag);
		lyHospital = (RelativeLayout)findViewById(R.id.lyHospital);
		lyDate = (RelativeLayout)findViewById(R.id.lyDate);
		lyCaseType = (RelativeLayout)findViewById(R.id.lyCaseType);
		tvDescription = (TextView)lyDescription.findViewById(R.id.tvValue);
		tvFlag = (TextView)lyFlag.findViewById(R.id.tvValue);
		tvHospital = (TextView)lyHospital.findViewById(R.id.tvValue);
		tvCaseType = (TextView)lyCaseType.findViewById(R.id.tvValue);
		tvDate = (TextView)lyDate.findViewById(R.id.tvValue);
		
		tvDescription.setPadding(0, DPIUtil.dip2px(10), 0, DPIUtil.dip2px(10));
		
		((TextView)lyDate.findViewById(R.id.tvTitle)).setText("日期");
		((TextView)lyCaseType.findViewById(R.id.tvTitle)).setText("病程类型");
		((TextView)lyHospital.findViewById(R.id.tvTitle)).setText("就诊医院");
		((TextView)lyFlag.findViewById(R.id.tvTitle)).setText("肿瘤标志物");
		((TextView)lyDescription.findViewById(R.id.tvTitle)).setText("病程描述");
		lyDate.setOnClickListener(this);
		lyFlag.setOnClickListener(this);
		lyHospital.setOnClickListener(this);
		lyCaseType.setOnClickListener(this);
		lyDescription.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		// With no case passed in, an empty one is created so every later method can use recordCase
		// without null checks.
		if(recordCase == null){
			recordCase = new RecordCase();
			title.setTitleString("添加病程");
		}else {
			title.setTitleString("病程编辑");
		}
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int i) {
				finish();
			}
			@Override
			public void onRightClick(int i) {
				// The title's right button takes the same validate-then-save path as btnAdd in
				// onClick.
				if(check()){
					save();
				}
			}
		});
		initGridView();
		displayCaseInfo();
	}
	
	@SuppressWarnings("deprecation")
	private boolean check(){
		// Checks date, then case type id, then hospital, and toasts only the first missing one.
		// Description, flags and pictures are optional and never block saving.
		boolean result = false;
		
		if(TextUtils.isEmpty(recordCase.getCasedate())){
			Toast.makeText(this, "请选择就诊日期", Toast.LENGTH_SHORT).show();
		}else if(recordCase.getCaseType() == null || TextUtils.isEmpty(recordCase.getCaseType().getId())){
			Toast.makeText(this, "请选择病程类型", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(recordCase.getHospital())){
			Toast.makeText(this, "请输入就诊医院", Toast.LENGTH_SHORT).show();
		}else {
			result = true;
		}
		
		return result;
	}
	
	private void displayCaseInfo(){
		String caseType = "";
		// Each label falls back to "未录入" when its value is null or empty, so the method can run
		// safely right after a new case is created.
		if(recordCase.getCaseType() != null){
			caseType = recordCase.getCaseType().getName();
		}
		
		if(!TextUtils.isEmpty(caseType)){
			tvCaseType.setText(caseType);
		}else {
			tvCaseType.setText("未录入");
		}
		
		String hospital = recordCase.getHospital();
		if(!TextUtils.isEmpty(hospital)){
			tvHospital.setText(hospital);
		}else {
			tvHospital.setText("未录入");
		}
		
		String description = recordCase.getDescription();
		if(!TextUtils.isEmpty(description)){
			tvDescription.setText(description);
		}else {
			tvDescription.setText("未录入");
		}
		tvDescription.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		String date = recordCase.getCasedate();
		if(!TextUtils.isEmpty(date)){
			tvDate.setText(date);
		}else {
			tvDate.setText("未录入");
		}
		
		// The flag row counts as entered as soon as any flag has a nonzero value. For example,
		// values 0, 0, 3 give "已录入", while an empty or null list gives "未录入".
		boolean input = false;
		ArrayList<CaseFlag> list = recordCase.getFlagsList();
		if(list != null && !list.isEmpty()){
			for (CaseFlag flag : list) {
				if(flag.getValue() != 0){
					input = true;
					break;
				}
			}
		}
		tvFlag.setText(input ? "已录入" : "未录入");
		
	}
	
	private void initGridView() {
		// Builds the layout controller from 66.5dp and 16dp converted to pixels. The column count,
		// spacing and cell size it reports size the grid below and each cell in the adapter.
		controller = new AutoJustSizeController(DPIUtil.dip2px(66.5f), DPIUtil.dip2px(16));
		// The adapter holds the case's own image list, so adding to recordCase.getImageList() and
		// calling notifyDataSetChanged is enough to show a new picture.
		imgAdapter = new CaseImageAdapter(this,recordCase.getImageList());
		
		gv.setNumColumns(controller.getColumnNum());
		gv.setHorizontalSpacing(controller.getSpacing());
		gv.setVerticalSpacing(controller.getSpacing());
		gv.setAdapter(imgAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The last position is always the add tile, because getCount reports one more than
				// the list size. Tapping it opens any app that returns content with an image MIME
				// type.
				if(position == adapterView.getAdapter().getCount() - 1){
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GET_PICTURE);
				}else{
					Intent intent = new Intent(RecordCaseEditActivity.this,ImageViewActivity.class);
					// The viewer gets its data through static fields. It receives the same list
					// object, so on return the grid only needs to redraw from it.
					ImageViewActivity.list = recordCase.getImageList();
					ImageViewActivity.index = position;
					ImageViewActivity.editable = true;
					startActivityForResult(intent,REQUEST_IMAGE_VIEW);
					
				}
			}
		});
		
		// Grows the grid to show every row at once instead of scrolling inside the page.
		adjustGridview();
	}
	
	private void save(){
		// The loading view stays up until the HttpHandler's onFinish switches back to content.
		ldv.switchToLoading();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Only pictures without a URL are uploaded, from their local path. If an upload
				// returns an empty URL, the picture keeps its empty URL and is still sent.
				for (final CaseImage img : recordCase.getImageList()) {
					if(TextUtils.isEmpty(img.getUrl())){
						String url = UploadUtils.uploadImage(img.getLocal(), false);
						if(!TextUtils.isEmpty(url)){
							img.setUrl(url);
						}
					}
				}
				
				// saveCaseInfo touches views and starts the request, so it is posted back to the
				// UI thread once all uploads have finished.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saveCaseInfo();
					}
				});
			}
		});
		thread.start();
	}
	
	private void saveCaseInfo(){
		// Only date, hospital and description are copied into the request bean. Pictures travel
		// separately as the JSON array built below.
		com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase written = new com.welnetro.doctor.ui.toolkit.medicalrecords.bean.RecordCase();
		written.setCasedate(recordCase.getCasedate());
		written.setHospital(recordCase.getHospital());
		written.setDescription(recordCase.getDescription());
		JSONArray pics = new JSONArray();
		for (CaseImage img : recordCase.getImageList()) {
			// Each picture becomes an object with a single "picurl" key holding its uploaded URL.
			pics.put(new JSONObject(Collections.singletonMap("picurl", img.getUrl())));
		}
		// The patient id comes straight from the launching intent's "patientId" extra.
		APIService.getInstance().saveCase(this, getIntent().getStringExtra("patientId"), written, pics, new HttpHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				ldv.switchToContent();
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Success is decided by the body's "result" field, not by the code argument. The
				// caller then receives the edited recordCase under "case" with RESULT_OK.
				if("success".equals(resultJo.optString("result"))){
					ToastUtil.showMessage("保存成功");
					Intent data = new Intent();
					data.putExtra("case", recordCase);
					setResult(RESULT_OK, data);
					finish();
				}else {
					ToastUtil.showMessage("保存失败");
				}
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage("保存失败");
			}


			@Override
			public void onFailure(String error_code, String message) {
				super.onFailure(error_code, message);
				ToastUtil.showMessage("保存失败");
			}
		});
	}
	
	private void adjustGridview(){
		// Row count rounds up over all cells, including the add tile. For example, 4 pictures make
		// 5 cells; with 4 columns that is ceil(5/4) = 2 rows.
		int row = (int) Math.ceil((double)imgAdapter.getCount() / controller.getColumnNum());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gv.getLayoutParams();
		lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Height is the rows of cells plus the gaps between them. For 2 rows that is 2 × cell size
		// + 1 × spacing.
		lp.height = controller.getImageSize() * row + (row - 1) * controller.getSpacing();
		gv.setLayoutParams(lp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Each field case needs RESULT_OK, non-null data and its own extra before it updates
		// recordCase and refreshes every label.
		case REQUEST_DATE:
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra("date")){
					String date = data.getStringExtra("date");
					recordCase.setCasedate(date);
					displayCaseInfo();
				}
			}
			break;
			
		case REQUEST_CASE_TYPE:
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra("case_type")){
					CaseType caseType = data.getParcelableExtra("case_type");
					recordCase.setCaseType(caseType);
					displayCaseInfo();
				}
			}
			break;
			
		case REQUEST_HOSPITAL:
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra("hospital")){
					String hospital = data.getStringExtra("hospital");
					recordCase.setHospital(hospital);
					displayCaseInfo();
				}
			}
			break;
			
		case REQUEST_DESCRIPTION:
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra("description")){
					String description = data.getStringExtra("description");
					recordCase.setDescription(description);
					displayCaseInfo();
				}
			}
			break;
			
		case REQUEST_FLAG:
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra("flags")){
					ArrayList<CaseFlag> list = data.getParcelableArrayListExtra("flags");
					recordCase.setFlagsList(list);
					displayCaseInfo();
				}
			}
			break;
			
		case REQUEST_GET_PICTURE:
			if(resultCode == RESULT_OK){
				
				// The picked content URI is queried, and column 1 of the first row is stored as
				// the picture's local path for the later upload.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				
				cursor.moveToFirst();
				String filename = cursor.getString(1);
				String width = cursor.getString(2); // 验证下没有这两个字段的取出来的是什么
				String height = cursor.getString(3);
				CaseImage caseImage = new CaseImage(filename, null, true);
				recordCase.getImageList().add(caseImage);
				// adjustGridview reads the count from the list, which already holds the new
				// picture, so calling it before notifyDataSetChanged gives the right height.
				adjustGridview();
				imgAdapter.notifyDataSetChanged();
			}
			break;
			
		case REQUEST_IMAGE_VIEW:
			if(resultCode == RESULT_OK){
				// Only redraws from the shared list. The grid height is not recomputed here.
				imgAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each row opens its editor preloaded with the current value under the same extra key that
		// onActivityResult reads back.
		switch (v.getId()) {
		case R.id.lyDate:
			intent = new Intent(this, CaseDateSelectActivity.class);
			intent.putExtra("date", recordCase.getCasedate());
			startActivityForResult(intent, REQUEST_DATE);
			break;
			
		case R.id.lyCaseType:
			intent = new Intent(this, CaseTypeSelectActivity.class);
			intent.putExtra("case_type", recordCase.getCaseType());
			startActivityForResult(intent, REQUEST_CASE_TYPE);
			break;
			
		case R.id.lyHospital:
			intent = new Intent(this, CaseHospitalSelectActivity.class);
			intent.putExtra("hospital", recordCase.getHospital());
			startActivityForResult(intent, REQUEST_HOSPITAL);
			break;
			
		case R.id.lyFlag:
			intent = new Intent(this, IllnessRecordsEditActivity.class);
			// The flag editor gets the tumour type from recordInfo along with the current flags.
			intent.putExtra("tumour_type", recordInfo.getTumourType());
			intent.putExtra("flags", recordCase.getFlagsList());
			startActivityForResult(intent, REQUEST_FLAG);
			break;
			
			
		case R.id.lyDescription:
			intent = new Intent(this, CaseDescriptionEditActivity.class);
			intent.putExtra("description", recordCase.getDescription());
			startActivityForResult(intent, REQUEST_DESCRIPTION);
			break;
			
		case R.id.btnAdd:
			if(check()){
				save();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Grid adapter for the case's pictures plus one trailing add tile.
	 */
	public class CaseImageAdapter extends BaseAdapter{
		private Context context;
		private List<CaseImage> list;
		
		public CaseImageAdapter(Context context, List<CaseImage> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives no cells at all, not even the add tile. An empty list gives just
			// the add tile.
			return list == null ? 0 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if(convertView != null) {
				view = convertView;
			}else {
				// New cells are sized to the controller's square cell size. Recycled views keep
				// the size they were given here.
				view = LayoutInflater.from(context).inflate(R.layout.gr_case_img, parent, false);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						controller.getImageSize(),controller.getImageSize());
				view.setLayoutParams(lp);
			}
			
			ImageView iv = (ImageView)view;
			
			// Only positions before the add tile call getItem, so the extra position never indexes
			// past the list.
			if(position < getCount() - 1){
				CaseImage img = (CaseImage)getItem(position);
				ImageLoader.getInstance().displayImage(img.getThumbnailUrl(), iv, ImageLoaderConfig.opList);
				Log.i(TAG, "http://203.0.113.10/upload" + img.getThumbnailUrl());
			}else {
				// A recycled view may still have a pending image load, so it is cancelled before
				// the add-picture icon is set.
				ImageLoader.getInstance().cancelDisplayTask(iv);
				iv.setImageResource(R.drawable.case_add_picture);
			}
			
			return view;
		}
	}

}

/*
 * Shows one record case read-only in a single ListView, where a LinkAdapter joins an info row (a
 * SingleItmAdapter subclass bound to recordCase) with an ImageAdapter of the case's images.
 * Because initView reads recordCase, initData must have filled it from the intent first. Tapping
 * the tumour-marker row opens IllnessRecordsEditActivity with request code 0. When that returns
 * RESULT_OK with a "case" extra, onActivityResult swaps in the new case and its images, passes
 * RESULT_OK up and redraws. Tapping an image hands the image list and the tapped image to
 * ImageViewActivity through its static fields.
 */
package com.welnetro.doctor.ui.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.DPIUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.LinkAdapter;
import com.welnetro.doctor.common.view.SingleItmAdapter;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.toolkit.illnessrecords.activity.IllnessRecordsEditActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.CaseImage;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;

import java.util.List;

public class RecordCaseDetailActivity extends BaseActivity{
	
	private TitleView title;
	private ListView lv;
	/**
	 * Both adapters' rows read from this field, and onActivityResult replaces it, so every rebind
	 * shows the latest case.
	 */
	private RecordCase recordCase;
	private RecordInfo recordInfo;
	
	private LinkAdapter adapter;
	private ImageAdapter imageAdapter;
	
	private boolean isCaseUpdate = false;
	
	/**
	 * Notifying the combined adapter makes the info row rebind from the current recordCase and
	 * recounts the image rows.
	 */
	private void displayCaseDetail(){
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initData() {
		// recordCase must be present, since initView and both listeners dereference it without a
		// null check.
		recordCase = (RecordCase) getIntent().getParcelableExtra("record_case");
		recordInfo = (RecordInfo) getIntent().getParcelableExtra("record_info");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_record_case_detail;
	}

	@Override
	protected void initView() {
		lv = (ListView) findViewById(R.id.lv);
		title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener(){

			@Override
			public void OnLeftClick(int id) {
				finish();
			}

			@Override
			public void onRightClick(int id) {
			}
			
		});

		// getView rebinds every label and value from recordCase on each call, so a replaced case
		// appears after displayCaseDetail without rebuilding this adapter.
		SingleItmAdapter infoAdapter = new SingleItmAdapter(this,
				R.layout.li_record_case_info) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final ViewGroup lyDate = (ViewGroup) view
						.findViewById(R.id.lyDate);
				ViewGroup lyCaseType = (ViewGroup) view
						.findViewById(R.id.lyCaseType);
				ViewGroup lyHospital = (ViewGroup) view
						.findViewById(R.id.lyHospital);
				ViewGroup lyFlag = (ViewGroup) view.findViewById(R.id.lyFlag);
				ViewGroup lyDescription = (ViewGroup) view
						.findViewById(R.id.lyDescription);
				
				// The flag row is the only one given a click listener.
				lyFlag.setOnClickListener(flagClickListener);
				
				((TextView) lyDate.findViewById(R.id.tvTitle)).setText("日期");
				((TextView) lyCaseType.findViewById(R.id.tvTitle))
						.setText("病程类型");
				((TextView) lyHospital.findViewById(R.id.tvTitle))
						.setText("就诊医院");
				((TextView) lyFlag.findViewById(R.id.tvTitle)).setText("肿瘤标志物");

				((TextView) lyDate.findViewById(R.id.tvValue)).setText(recordCase.getCasedate());
				CaseType caseType = recordCase.getCaseType();
				// An empty string is set for a missing type so that a reused row does not keep an
				// old value.
				if(caseType != null){
					((TextView) lyCaseType.findViewById(R.id.tvValue)).setText(recordCase.getCaseType().getName());
				}else{
					((TextView) lyCaseType.findViewById(R.id.tvValue)).setText("");
				}
				
				((TextView) lyHospital.findViewById(R.id.tvValue)).setText(recordCase.getHospital());
				// One label is shown when the flags list has entries and another when it is null
				// or empty.
				if(recordCase.getFlagsList() != null && !recordCase.getFlagsList().isEmpty()){
					((TextView) lyFlag.findViewById(R.id.tvValue)).setText("详情");
				}else{
					((TextView) lyFlag.findViewById(R.id.tvValue)).setText("未录入");					
				}	
				((TextView) lyDescription.findViewById(R.id.tvValue))
						.setText(recordCase.getDescription());
				
				// Only the clickable flag row shows its arrow, and the other rows hide theirs with
				// INVISIBLE so they keep their layout space.
				lyDate.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyCaseType.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyHospital.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyFlag.findViewById(R.id.ivRightArrow).setVisibility(View.VISIBLE);
				
				return view;
			}

		};
		// The adapter keeps the case's list reference, so a new case needs setList as well as a
		// notify.
		imageAdapter = new ImageAdapter(this, recordCase.getImageList());
		// Both adapters feed the one ListView through this combined adapter.
		adapter = new LinkAdapter(infoAdapter, imageAdapter);
		lv.setAdapter(adapter);
	}

	@Override
	protected void refreshData() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 matches the request started by flagClickListener, so results from any other
		// request are ignored.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			if(data != null){
				if(data.hasExtra("case")){
					recordCase = data.getParcelableExtra("case");
					// The image list is swapped before the notify so that the row count and the
					// images agree on redraw.
					imageAdapter.setList(recordCase.getImageList());
					// Tells this activity's own caller that the case changed.
					setResult(Activity.RESULT_OK);
					displayCaseDetail();
				}
			}
		}
	}
	
	/**
	 * Opens the editor in read-only mode, passing the tumour type from recordInfo and the case's
	 * flag list.
	 */
	private OnClickListener flagClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RecordCaseDetailActivity.this,IllnessRecordsEditActivity.class);
			intent.putExtra("tumour_type", recordInfo.getTumourType());
			intent.putExtra("flags", recordCase.getFlagsList());
			intent.putExtra("editable", false);
			startActivityForResult(intent, 0);
		}
		
	};
	
	private class ImageAdapter extends BaseAdapter{

		private Context context;
		private List<CaseImage> list;
		
		
		public ImageAdapter(Context context, List<CaseImage> list ) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list is shown as zero image rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null, which getView handles by skipping the image load.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public List<CaseImage> getList() {
			return list;
		}

		public void setList(List<CaseImage> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Holder lookup, size limits and the click listener are set up only when a row is
			// first inflated and are reused after that.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.li_record_case_info_case_img, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
				
				// The image fills the width, gets a height that wraps its content, and is capped
				// at one getWidth wide and three high.
				holder.iv.setMaxHeight(DPIUtil.getWidth() * 3);
				holder.iv.setMaxWidth(DPIUtil.getWidth());
						
				ViewGroup.LayoutParams lp = holder.iv.getLayoutParams();
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				holder.iv.setLayoutParams(lp);
		
				holder.iv.setOnClickListener(caseImageClickListener);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The heading is shown only on the first image row, so it appears once above all the
			// images.
			if(position == 0){
				holder.tvTitle.setVisibility(View.VISIBLE);
			}else{
				holder.tvTitle.setVisibility(View.GONE);
			}
			
			CaseImage caseImg = (CaseImage) getItem(position);
			// The tag is refreshed on every bind, so the listener attached at inflate time reads
			// the image now shown in the recycled row.
			holder.iv.setTag(caseImg);
			if(caseImg != null){
				ImageLoader.getInstance().displayImage(caseImg.getThumbnailUrl(), holder.iv, ImageLoaderConfig.opList);
				Log.i("RecordCaseDetailActivity", "http://203.0.113.10/upload" + caseImg.getThumbnailUrl() );
			}

			return convertView;
		}
		
		class Holder{
			TextView tvTitle;
			ImageView iv;
		}
		
	}
	
	/**
	 * The statics are assigned before startActivity so that ImageViewActivity finds the image list
	 * and the tapped image when it starts.
	 */
	private OnClickListener caseImageClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			CaseImage img = (CaseImage) v.getTag();
			
			Intent intent = new Intent(RecordCaseDetailActivity.this, ImageViewActivity.class);
			ImageViewActivity.list = recordCase.getImageList();
			ImageViewActivity.image = img;
			ImageViewActivity.editable = false;
			startActivity(intent);
		}
		
	};
	
}

/*
 * List adapter that shows doctors with their name, phone, avatar and a state button for adding a
 * doctor to a local same-department table. setDepartmentDoctorBeans supplies the Doctor list and
 * refreshes the view. Each getView call queries that table twice: once for rows already marked as
 * added and once for all rows. The first query decides the button label, and the second decides
 * whether a click updates an existing row or inserts a new one. A click writes to the table,
 * redraws the list and sends a local "AddSearchDoctor" broadcast.
 */
package com.welnetro.doctor.common.modify;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：同诊科室适配器
 */
public class AddDoctorModifyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<DepartmentDoctorBean> list;
	private List<Doctor> doctors;
	private Boolean isExit = false;
	private int avatarHeight;
	private boolean isAddDoctor = false;

	private int addColor;
	private int addedColor;
	private int certifiedColor;
	private int addedBg;
	private int state;
	private Context context;
	private Install install;
	private String groupId;
	public AddDoctorModifyAdapter(Context context) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		Resources resource = context.getResources();
		addColor = resource.getColor(R.color.white);
		addedColor = resource.getColor(R.color.color_contact_chat);
		certifiedColor = resource.getColor(R.color.color_group_create_hint);
		addedBg = resource.getColor(android.R.color.transparent);

		// Decodes the default avatar once, only to read its pixel height, then recycles it. That
		// height later makes every avatar view a square of the same size.
		Bitmap bitmap = BitmapFactory.decodeResource(resource,
				R.drawable.ys_head_72);
		avatarHeight = bitmap.getHeight();

		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public boolean isAddDoctor() {
		return isAddDoctor;
	}

	public void setInstall(Install install) {
		this.install = install;
	}

	public void setDepartmentDoctorBeans(List<Doctor> doctors) {
		this.doctors = doctors;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested until setDepartmentDoctorBeans
		// has supplied one.
		return doctors == null ? 0 : doctors.size();
	}

	@Override
	public Object getItem(int i) {
		return doctors.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row is inflated once, its views are looked up and its avatar is forced to an
		// avatarHeight square. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_department_doctor,null);

			viewHolder.doctorPhone = (TextView) convertView.findViewById(R.id.doctorPhone);
			viewHolder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
			viewHolder.doctorAvatar = (ImageView) convertView.findViewById(R.id.doctorAvatar);
			viewHolder.btnState = (Button) convertView.findViewById(R.id.stateBtn);

			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) viewHolder.doctorAvatar
					.getLayoutParams();
			layout.height = avatarHeight;
			layout.width = avatarHeight;
			viewHolder.doctorAvatar.setLayoutParams(layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Doctor bean = doctors.get(position);// 获得一个Doctor对象

		viewHolder.doctorName.setText(bean.getName());
		viewHolder.doctorPhone.setText(bean.getPhone());

		// state is a single field shared by all rows. It starts from the current doctor's own
		// value and is then overridden by the checks below.
		this.state = bean.getStart();

		//查找数据是否存在数据库,并将数据存入实体类
		List<DepartmentDoctorBean> beans = SameDepartmenDoctorSqlManager.queryaddState();
		// Both queries run on every bind, so each visible row reads the whole table twice.
		List<DepartmentDoctorBean> beans2 = SameDepartmenDoctorSqlManager.queryAll();
		list = new ArrayList<DepartmentDoctorBean>();
		// A one-element list wrapping the current row is rebuilt for each bind; the click handler
		// keeps its own reference to this row's list.
		final DepartmentDoctorBean bean1 = new DepartmentDoctorBean();
		bean1.setDoctorAvatar(bean.getHeadimg());
		bean1.setDoctorId(bean.getDoctorId());
		bean1.setDoctorName(bean.getName());
		bean1.setDoctorPhone(bean.getPhone());
		bean1.setState(bean.getStart());
		list.add(bean1);
		final List<DepartmentDoctorBean> rowList = list;

		// Forces state to 4 if the doctor appears in the added-state query or is the logged-in
		// user. For example, a doctor whose start value is 1 but who is in that query shows the
		// disabled "added" label instead of the add button.
		for(int i = 0;i<beans.size();i++){
			if(beans.get(i).getDoctorId().equals(bean.getDoctorId()))
				state=4;
		}
		if(bean.getDoctorId().equals(UserManager.getInstance().getUser().getId())){
			state=4;
		}

		// isExit is true when the doctor already has a row, so the click handler below updates
		// instead of inserting.
		isExit = false;
		// Compares ids against every stored row. The match only sets the flag, plus debug logging.
		for(int i = 0;i<beans2.size();i++){
			if(beans2.get(i).getDoctorId().equals(bean.getDoctorId())) {
			Log.d(i+"",beans2.get(i).getDoctorId());
			Log.d("doctorId",bean1.getDoctorId());
			isExit = true;
			}
		}
		// Copied into a final local so the anonymous listener keeps this row's answer; isExit is
		// overwritten by the next bind.
		final boolean rowExists = isExit;
		// States 4, 3 and 0 each show a disabled label with transparent background, using the
		// added, not certified and unreviewed texts. Only state 1 gets the enabled add button and
		// a click listener.
		if (state == 4) {
			Log.d("state4",state+"");
			viewHolder.btnState.setEnabled(false);
			viewHolder.btnState.setText(R.string.group_patient_added);
			viewHolder.btnState.setTextColor(addedColor);
			viewHolder.btnState.setBackgroundResource(addedBg);
		} else if (state == 3) {
			Log.d("state3",state+"");
			viewHolder.btnState.setEnabled(false);
			viewHolder.btnState.setText(R.string.doctor_no_certified);
			viewHolder.btnState.setTextColor(certifiedColor);
			viewHolder.btnState.setBackgroundResource(addedBg);
		}else if(state==0){
			Log.d("state0",state+"");
			viewHolder.btnState.setEnabled(false);
			viewHolder.btnState.setText("未审核");
			viewHolder.btnState.setTextColor(certifiedColor);
			viewHolder.btnState.setBackgroundResource(addedBg);
		}else if(state==1){
			Log.d("state1", state + "");

			viewHolder.btnState.setEnabled(true);
			viewHolder.btnState.setText(R.string.group_patient_add);
			viewHolder.btnState.setTextColor(addColor);
			viewHolder.btnState.setBackgroundResource(R.drawable.list_right_add_bg);
			viewHolder.btnState.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Log.d("onClick", "onClick");
					// A row that already exists is only updated by doctor id. A new doctor is
					// inserted from rowList first and then updated by id.
					if (rowExists) {
						Log.d("onClick2", "onClick");
						SameDepartmenDoctorSqlManager.update(bean.getDoctorId());
					} else {
						Log.d("onClick3", "onClick");
						// Inserts the clicked row's list; update then marks the clicked doctor by id.
						SameDepartmenDoctorSqlManager.insert(rowList);
					SameDepartmenDoctorSqlManager.update(bean.getDoctorId());
					}
					// The redraw reruns getView, which rereads both queries and recomputes every
					// row's state from the table.
					notifyDataSetChanged();//页面刷新
					Intent intent = new Intent();
					intent.setAction("AddSearchDoctor");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}

			  });
		}
		// The avatar URL joins the image base from APIService with the doctor's headimg.
		// ImageLoader loads it asynchronously with the doctor head options from ImageLoaderConfig.
		String headImage = UrlUtil.getAvatarUrl(APIService.IMAGE,
				bean.getHeadimg());
		ImageLoader.getInstance().displayImage(headImage,
				viewHolder.doctorAvatar,
				ImageLoaderConfig.opDoctorHeadImg72);
		return convertView;
	}

	/**
	 * Caches the four child views of a row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView doctorName;
		TextView doctorPhone;
		ImageView doctorAvatar;
		Button btnState;
	}

	/**
	 * Single-method callback stored through setInstall.
	 */
	public interface Install {
		public void installApp(int position, String appFilePath);
	}

}

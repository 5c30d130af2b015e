/*
 * Lists department doctors for adding to a work group, each with a button whose look follows the
 * doctor's state. Tapping an addable doctor calls the group-member API with the group id and the
 * doctor's phone, and on success the returned member is stored in the local group database. On
 * success or on result "2001" the matching row is set to state 1 and redrawn, and isAddDoctor
 * turns true so the owner can tell the group changed. A progress dialog on the owning
 * DepartmentDoctorActivity covers each request.
 */
package com.welnetro.doctor.ui.contact.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;
import com.welnetro.doctor.ui.contact.creategroup.DepartmentDoctorActivity;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 添加工作组的时候医生列表的适配器
 * 
 * 
 */
public class DepartmentDoctorAdapter extends BaseAdapter {

	private List<DepartmentDoctorBean> departmentDoctorBeans;
	private LayoutInflater mInflater;
	private String groupId;
	private Context context;
	private int avatarHeight;
	
	/**
	 * 控件的颜色
	 */
	private int addColor;
	private int addedColor;
	private int certifiedColor;
	private int addedBg;
	/**
	 * Becomes true after any add that succeeds or finds the doctor already in the group; this
	 * adapter never resets it.
	 */
	private boolean isAddDoctor = false;

	

	public boolean isAddDoctor() {
		return isAddDoctor;
	}

	@SuppressWarnings("deprecation")
	public DepartmentDoctorAdapter(Context c, String groupId) {
		this.context = c;
		this.mInflater = LayoutInflater.from(c);
		this.groupId = groupId;
		Resources res = context.getResources();
		 // The colours are resolved once here instead of on every row.
		 addColor = res.getColor(R.color.white);
		 addedColor = res.getColor(R.color.color_contact_chat);
		 certifiedColor = res.getColor(R.color.color_group_create_hint);
		 addedBg = res.getColor(android.R.color.transparent);
		 // Decoded only to read its height, which becomes the avatar's width and height, and then
		 // recycled.
		 Bitmap bit = BitmapFactory.decodeResource(res, R.drawable.ys_head_72);
		 avatarHeight = bit.getHeight();
		 if(!bit.isRecycled()){
			 bit.recycle();
		 }
	}

	public void setDepartmentDoctorBeans(
			List<DepartmentDoctorBean> departmentDoctorBeans) {
		// The list is kept by reference, so state changes made after an add are written into the
		// caller's list.
		this.departmentDoctorBeans = departmentDoctorBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.departmentDoctorBeans == null ? 0
				: this.departmentDoctorBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return this.departmentDoctorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.adapter_department_doctor, null);
			holder.doctorName = (TextView) convertView
					.findViewById(R.id.doctorPhone);
			holder.doctorAvatar = (ImageView) convertView
					.findViewById(R.id.doctorAvatar);
			holder.btnState = (Button) convertView.findViewById(R.id.stateBtn);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.doctorAvatar.getLayoutParams();
			lp.height = avatarHeight;
			lp.width = avatarHeight;
			holder.doctorAvatar.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DepartmentDoctorBean bean = this.departmentDoctorBeans
				.get(position);

		holder.doctorName.setText(bean.getDoctorName());
		// State 1 shows the added label and state 3 the not-certified label, both on a disabled
		// transparent button; only state 2 gets an enabled add button with a click handler.
		int state = bean.getState();
		
		if (state == 1) {
			holder.btnState.setEnabled(false);
			holder.btnState.setText(R.string.group_patient_added);
			holder.btnState.setTextColor(addedColor);
			holder.btnState.setBackgroundResource(addedBg);

		} else if (state == 3) {
			holder.btnState.setEnabled(false);
			holder.btnState.setText(R.string.doctor_no_certified);
			holder.btnState.setTextColor(certifiedColor);
			holder.btnState.setBackgroundResource(addedBg);

		} else if (state == 2) {
			holder.btnState.setEnabled(true);
			holder.btnState.setText(R.string.group_patient_add);
			holder.btnState.setTextColor(addColor);
			holder.btnState
					.setBackgroundResource(R.drawable.list_right_add_bg);
			holder.btnState.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler adds the doctor this row showed when it was bound.
					groupMemberAddDoctor(context, groupId,
							bean.getDoctorPhone());
				}
			});

		}
		String url = UrlUtil.getAvatarUrl(APIService.IMAGE, bean.getDoctorAvatar());
		ImageLoader.getInstance().displayImage(url, holder.doctorAvatar,
				ImageLoaderConfig.opDoctorHeadImg72);


		return convertView;
	}

	private void groupMemberAddDoctor(Context context, final String groupId,
			final String newDoctorTel) {
		// No request is made when the network check fails.
		if (NetWorkUtils.checkNetWork(true)) {
			// The cast requires this adapter to have been built with a DepartmentDoctorActivity as
			// its context; any other context throws ClassCastException.
			final DepartmentDoctorActivity activity = (DepartmentDoctorActivity)context;			
			// Returns early when the activity reports that clicks are blocked, before any dialog
			// or request.
			if (activity.isClickBlocked()) {
				return;
			}
			
			activity.showDialog();
			MobclickAgent.onEvent(context,"address_teaminfo_add_existdoctor");
			APIService.getInstance().groupMemberAddDoctor(context, groupId,
					newDoctorTel, new HttpHandler() {

						@Override
						public void onEnd(String result, String message,
								JSONObject jo) {
							super.onEnd(result, message, jo);
							// Only result "000" counts as success; any other result reaching onEnd
							// shows a retry message with the code.
							if ("000".equals(result)) {
								// 成功
								// 1、获取所有参数
								String headimg = jo.optString("headimg");
								String voip = jo.optString("voipAccount");
								String doctorName = jo.optString("doctorName");
								String doctorId = jo.optString("doctorId");
								// The new member is stored locally with the group id as owner and
								// the phone that was sent, together with the id, name, avatar and
								// voip account from the response.
								ECGroupMemberBean bean = new ECGroupMemberBean();
								bean.setBelong(groupId);
								bean.setVoipAccount(voip);
								bean.setHeadImage(headimg);
								bean.setDisplayName(doctorName);
								bean.setDoctorId(doctorId);
								bean.setTel(newDoctorTel);

								// 2、插入本地数据库新的成员
								GroupMemberSqlManagerNew.insertGroupMember(bean);
								// 3、提示
								ToastUtil.showMessage("添加成功");
								isAddDoctor = true;
								//  4、修改状态
								if(departmentDoctorBeans != null){
									// Marks only the first row whose phone equals the one added,
									// which turns its button into the disabled added label on the
									// next redraw.
									for (int i = 0; i < departmentDoctorBeans.size(); i++) {
										DepartmentDoctorBean b = departmentDoctorBeans.get(i);
										if(StringUtils.isEquals(newDoctorTel, b.getDoctorPhone())){
											b.setState(1);
											break;
										}
										
									}

								}
								notifyDataSetChanged();

							} else {
								ToastUtil.showMessage("操作失败,请重试(" + result
										+ ")");
							}
						}

						@Override
						public void onFailure(String result, String message) {
							super.onFailure(result, message);

							// Each known failure code gets its own message with the code appended;
							// unknown codes fall back to the retry message.
							if ("2000".equals(result)) {
								ToastUtil.showMessage("用户不存在(" + result + ")");

							} else if ("2001".equals(result)) {
								
								//  4、修改状态
								isAddDoctor = true;
								
								// Result "2001" is handled like success for the list: the row is
								// marked added, but nothing is written to the local database.
								if(departmentDoctorBeans != null){
									for (int i = 0; i < departmentDoctorBeans.size(); i++) {
										DepartmentDoctorBean b = departmentDoctorBeans.get(i);
										if(StringUtils.isEquals(newDoctorTel, b.getDoctorPhone())){
											b.setState(1);
											break;
										}
										
									}

								
								}
								notifyDataSetChanged();
								
								ToastUtil.showMessage("医生已存在工作组中(" + result + ")");

							} else if ("2003".equals(result)) {
								ToastUtil.showMessage("无操作权限(" + result + ")");

							} else if ("2004".equals(result)) {
								ToastUtil.showMessage("该医生未通过审核(" + result
										+ ")");

							} else {
								ToastUtil.showMessage("操作失败,请重试(" + result
										+ ")");

							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Closes the dialog shown before the request.
							activity.hideDialog();
						}

					});
		}

	}

	private class ViewHolder {
		TextView doctorName;
		ImageView doctorAvatar;
		Button btnState;
	}

}

/*
 * Adapter for the same-department doctor list, with one row per DepartmentDoctorBean showing a
 * name, an avatar and a state button. Row text and avatar come from the list given to
 * setDepartmentDoctorBeans. The button state comes from the SameDepartmenDoctorSqlManager table at
 * the same position, so the table and the list must line up row for row. Pressing the add button
 * marks that doctor in the table, redraws every row and sends a local broadcast.
 * groupMemberAddDoctor posts an add request, and on success or code 2001 it marks the matching
 * bean as added and sets the flag the activity reads when it closes.
 */
package com.welnetro.doctor.common.modify;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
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
 * 科室相同医生(修改)
 */
public class DepartmentDoctorModifyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<DepartmentDoctorBean> departmentDoctorBeans;
    private String groupId;
    /**
     * Set only inside groupMemberAddDoctor's callbacks, and read through isAddDoctor() by the
     * activity to choose its result code.
     */
    private boolean isAddDoctor = false;
    private int addedColor;
    private int addColor;
    private int certifiedColor;
    private int addedBg;
    /**
     * Pixel height of the ys_head_72 drawable as decoded for this device, used for both the width
     * and the height of every avatar view.
     */
    private int avatarHeight;
    private Install install;

    public DepartmentDoctorModifyAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        addColor = res.getColor(R.color.white);
        addedColor = res.getColor(R.color.color_contact_chat);
        certifiedColor = res.getColor(R.color.color_group_create_hint);
        addedBg = res.getColor(android.R.color.transparent);
        // The bitmap is decoded only to learn its height and is recycled straight away, so its
        // pixels are not kept.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ys_head_72);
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

    public interface Install {
        void installApp(int position, String doctorId);
    }

    /**
     * Stores the given reference as it is and redraws, and a null list gives zero rows through
     * getCount.
     */
    public void setDepartmentDoctorBeans(List<DepartmentDoctorBean> departmentDoctorBeans) {
        this.departmentDoctorBeans = departmentDoctorBeans;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView doctorName;
        private ImageView doctorAvatar;
        private Button btnState;
    }

    @Override
    public int getCount() {
        return departmentDoctorBeans == null ? 0 : departmentDoctorBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list has been set or the position is out of range.
        return departmentDoctorBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation, view lookup and avatar sizing happen once per new row view; recycled views
        // reuse the ViewHolder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_department_doctor, null);
            holder.doctorName = (TextView) convertView.findViewById(R.id.doctorPhone);
            holder.doctorAvatar = (ImageView) convertView.findViewById(R.id.doctorAvatar);
            holder.btnState = (Button) convertView.findViewById(R.id.stateBtn);
            // Forces the avatar to a square of avatarHeight, and the cast requires the avatar's
            // parent in the row layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.doctorAvatar.getLayoutParams();
            params.height = avatarHeight;
            params.width = avatarHeight;
            holder.doctorAvatar.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DepartmentDoctorBean bean = departmentDoctorBeans.get(position);
        holder.doctorName.setText(bean.getDoctorName());
        // State is read from the local table by position rather than from bean, so the table needs
        // at least position+1 rows. The activity seeds the table from the same server list it
        // shows.
        List<DepartmentDoctorBean> departmentDoctorBeans = SameDepartmenDoctorSqlManager.queryAll();
        int state = departmentDoctorBeans.get(position).getState();
        // 1 means already joined and 3 means not certified, and both disable the button. 2 means
        // certified but not joined, which enables the button and attaches the add action.
        if (state == 1) { // 已加入
            holder.btnState.setEnabled(false);
            holder.btnState.setText(R.string.group_patient_added);
            holder.btnState.setTextColor(addedColor);
            holder.btnState.setBackgroundResource(addedBg);
        } else if (state == 3) { // 未认证
            holder.btnState.setEnabled(false);
            holder.btnState.setText(R.string.doctor_no_certified);
            holder.btnState.setTextColor(certifiedColor);
            holder.btnState.setBackgroundResource(addedBg);
        } else if (state == 2) {// 认证通过, 未加入
            holder.btnState.setEnabled(true);
            holder.btnState.setText(R.string.group_patient_add);
            holder.btnState.setTextColor(addColor);
            holder.btnState.setBackgroundResource(R.drawable.list_right_add_bg);
            holder.btnState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Updates the doctor by id in the table and then redraws, so each row re-reads
                    // its state. The broadcast with action DepartmentDoctorModifyAdapter reaches
                    // only receivers registered with LocalBroadcastManager.
                    SameDepartmenDoctorSqlManager.update(bean.getDoctorId());
                    notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction("DepartmentDoctorModifyAdapter");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(intent);
                }
            });
        }
        // Builds the full avatar address from the APIService.IMAGE base and the bean's stored
        // avatar value before handing it to ImageLoader.
        String headimg = UrlUtil.getAvatarUrl(APIService.IMAGE, bean.getDoctorAvatar());
        ImageLoader.getInstance().displayImage(headimg, holder.doctorAvatar, ImageLoaderConfig.opDoctorHeadImg72);
        return convertView;
    }

    /**
     * Sends an add-to-group request for one phone number. The context must be a
     * DepartmentDoctorActivity, because its click block, showDialog and hideDialog wrap the call.
     */
    private void groupMemberAddDoctor(final Context context, final String groupId, final String newDoctorTel) {
        if (NetWorkUtils.checkNetWork(true)) {
            final DepartmentDoctorActivity activity = (DepartmentDoctorActivity) context;
            // A blocked click returns before the dialog is shown, so no hideDialog is needed on
            // that path.
            if (activity.isClickBlocked()) return;
            activity.showDialog();
            MobclickAgent.onEvent(context, "address_teaminfo_add_existdoctor");
            APIService.getInstance().groupMemberAddDoctor(context, groupId, newDoctorTel, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    if ("000".equals(code)) {
                        // The response fields fill a new group member record, which is stored
                        // locally with groupId as its owner and the requested phone as its tel.
                        String headimg = resultJo.optString("headimg");
                        String voipAccount = resultJo.optString("voipAccount");
                        String doctorName = resultJo.optString("doctorName");
                        String doctorId = resultJo.optString("doctorId");

                        ECGroupMemberBean ecGroupMemberBean = new ECGroupMemberBean();
                        ecGroupMemberBean.setBelong(groupId);
                        ecGroupMemberBean.setVoipAccount(voipAccount);
                        ecGroupMemberBean.setHeadImage(headimg);
                        ecGroupMemberBean.setDisplayName(doctorName);
                        ecGroupMemberBean.setDoctorId(doctorId);
                        ecGroupMemberBean.setTel(newDoctorTel);
                        GroupMemberSqlManagerNew.insertGroupMember(ecGroupMemberBean);
                        ToastUtil.showMessage("添加成功");
                        isAddDoctor = true;

                        // Only the first bean whose phone equals newDoctorTel is set to state 1.
                        // For example, with phones A, B, B and newDoctorTel B, only index 1
                        // changes.
                        if (departmentDoctorBeans != null) {
                            for (int i = 0; i < departmentDoctorBeans.size(); i++) {
                                DepartmentDoctorBean departmentDoctorBean = departmentDoctorBeans.get(i);
                                String docTel = departmentDoctorBean.getDoctorPhone();
                                if (StringUtils.isEquals(newDoctorTel, docTel)) {
                                    departmentDoctorBean.setState(1);
                                    break;
                                }
                            }
                        }
                        notifyDataSetChanged();

                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    if ("2000".equals(code)) {
                        ToastUtil.showMessage("用户不存在(" + code + ")");
                    }
                    if ("2001".equals(code)) {
                        // 2001 means the doctor is already in the group, so it is handled like
                        // success: the flag is set and the matching bean is marked added, but no
                        // member record is stored.
                        isAddDoctor = true;
                        if (departmentDoctorBeans != null) {
                            for (int i = 0; i < departmentDoctorBeans.size(); i++) {
                                DepartmentDoctorBean departmentDoctorBean = departmentDoctorBeans.get(i);
                                String docTel = departmentDoctorBean.getDoctorPhone();
                                if (StringUtils.isEquals(newDoctorTel, docTel)) {
                                    departmentDoctorBean.setState(1);
                                    break;
                                }
                            }
                        }
                        notifyDataSetChanged();
                        ToastUtil.showMessage("医生已存在工作组中(" + code + ")");
                    } else if ("2003".equals(code)) {
                        ToastUtil.showMessage("无操作权限(" + code + ")");
                    } else if ("2004".equals(code)) {
                        ToastUtil.showMessage("该医生未通过审核(" + code + ")");
                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the dialog for every outcome, after the base handler's own finish
                    // step.
                    activity.hideDialog();
                }
            });

        }
    }
}

/*
 * Lists patients who can be added to a group, one row per ECContacts with an add button. A click,
 * unless the hosting GroupAddPatientActivity reports clicks as blocked, sends reqDoctorAddPatient
 * for that patient and groupId. On code "000" it stores a GroupECContacts record and the updated
 * contact locally and puts the patient id into selectMap. buttonStatus reads selectMap on every
 * bind, so rows added earlier keep the added state after scrolling. The activity given to the
 * constructor must be a GroupAddPatientActivity, because clicks and the request cast it to that
 * type.
 */
package com.welnetro.doctor.ui.group.adapter;

import android.app.Activity;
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
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.group.GroupAddPatientActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加群成员
 *
 */
public class GroupAddPatientAdapter extends BaseAdapter {

    private Activity mActivity;
    private Context mContext;

    private List<ECContacts> patientList;
    /**
     * Patients added while this adapter lives, keyed by patientsId; read by buttonStatus and
     * exposed through getSelectMap.
     */
    private Map<String , ECContacts> selectMap = new HashMap<String, ECContacts>();
    /**
     * Pixel height of hz_head_72, used as both width and height of each avatar view.
     */
    private int headHeight;

    /**
     * Text color of the enabled add state.
     */
    private int addColor;

    /**
     * Text color of the added state.
     */
    private int addedColor;

    /**
     * Background of the added state, taken from the platform's transparent color.
     */
    private int addedBg;

    /**
     * Stays null when the one-argument constructor is used, and is then sent as null in the add
     * request.
     */
    private String groupId;

    public GroupAddPatientAdapter(Activity activity) {
        initAdapter(activity);
    }

    public GroupAddPatientAdapter(Activity activity,String groupId) {
        this.groupId = groupId;
        initAdapter(activity);
    }

    private void initAdapter(Activity activity) {
        mActivity = activity;
        mContext = mActivity;
        Resources res = mContext.getResources();
        addColor = res.getColor(R.color.white);
        addedColor = res.getColor(R.color.color_contact_chat);
        addedBg = res.getColor(android.R.color.transparent);

        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.hz_head_72);
        headHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) bitmap.recycle();

        // Starts empty so getCount and getView work before setPatientList is called.
        patientList = new ArrayList<ECContacts>();
    }

    public void setPatientList(List<ECContacts> list) {
        // A null list is ignored, so the current rows stay and no refresh happens.
        if (list != null) {
            patientList = list;

            notifyDataSetChanged();
        }
    }

    public Map<String, ECContacts> getSelectMap() {
        return selectMap;
    }

    @Override
    public int getCount() {
        return patientList == null ? 0 : patientList.size();
    }

    @Override
    public Object getItem(int position) {
        return patientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_add_patient, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.patient_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.addBtn = (Button) convertView.findViewById(R.id.add_btn);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            lp.height = headHeight;
            lp.width = headHeight;
            holder.avatar.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Kept on the holder because the click listener captures the holder, so a click resolves
        // the patient bound now, not the one bound when the view was first inflated.
        holder.position = position;
        final ECContacts contact = patientList.get(holder.position);
        String indetity = contact.getIdentity();
        // Identity "1" appends a family-member label to the nickname; any other value shows the
        // nickname alone.
        if (!StringUtils.isEmpty(indetity) && indetity.equals("1")) {
            holder.nameText.setText(contact.getNickname() + " (家属)");
        } else {
            holder.nameText.setText(contact.getNickname());
        }
        // buttonStatus on the next line resets clickability from selectMap, since a recycled view
        // may still carry the disabled state of another row.
        holder.addBtn.setClickable(true);//首先应默认为再点击
        buttonStatus(holder.addBtn, contact.getPatientsId());


        String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE,contact.getHeadurl());
        ImageLoader.getInstance().displayImage(imageUrl, holder.avatar, ImageLoaderConfig.opPatientHeadImg72);

        final ViewHolder clickHolder = holder;
        holder.addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the activity reports clicks as blocked, taps do nothing and no request is
                // sent.
                if (!((GroupAddPatientActivity) mActivity).isClickBlocked()) {
                    addPatientGroup(clickHolder);
                }
            }
        });

        return convertView;
    }

    /**
     * 控制按钮状态
     *
     * @param btn
     * @param key patientId
     */
    private void buttonStatus(Button btn, String key) {
        // Patients not in selectMap get the enabled add look; added patients get the added text on
        // a transparent background and stop taking clicks.
        if (!selectMap.containsKey(key)) {
            btn.setTextColor(addColor);
            btn.setText(R.string.group_patient_add);
            btn.setBackgroundResource(R.drawable.list_right_add_bg);
            btn.setClickable(true);
        } else {
            btn.setTextColor(addedColor);
            btn.setBackgroundColor(addedBg);
            btn.setText(R.string.group_patient_added);
            btn.setClickable(false);
        }
    }

    private void addPatientGroup(final ViewHolder holder) {
        // When checkNetWork returns false, nothing is sent and no progress dialog appears.
        if(NetWorkUtils.checkNetWork(true)){
            ((GroupAddPatientActivity) mActivity).showDialog();
            MobclickAgent.onEvent(mActivity, "teammember_add_confirm");
            // The patient is looked up from holder.position at click time, so it matches the row
            // the button is showing now.
            final ECContacts contact = patientList.get(holder.position);
            APIService.getInstance().reqDoctorAddPatient(ECApplication.getInstance(), contact.getPatientsId(), groupId, contact.getRemark(), new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    //请求成功
                    if ("000".equals(code)) {

                        // info is the same object as contact, so these setters also change the
                        // entry held in patientList.
                        ECContacts info = contact;
                        String doctorId = UserManager.getInstance().getSaveID();
                        String doctorName = UserManager.getInstance().getRealName();
                        info.setDoctorId(doctorId);
                        info.setRelationStatus("0");
                        info.setGroupId(groupId);

                        GroupECContacts groupInfo = new GroupECContacts();
                        groupInfo.setDoctorId(info.getDoctorId());
                        groupInfo.setGroupId(groupId);
                        groupInfo.setFromDoctorName(doctorName);
                        groupInfo.setFromDoctorId(doctorId);
                        groupInfo.setPatientsId(info.getPatientsId());
                        groupInfo.setShowInContacts(info.getShowInContacts());
                        groupInfo.setContactid(info.getContactid());
                        // The stored group relation is marked with delete flag "0" and owned by
                        // the current doctor, who is also recorded as the one who added the
                        // patient.
                        groupInfo.setDelectFalg("0");

                        // Both the group relation record and the updated patient contact are
                        // written before the row is marked as added.
                        GroupContactSqlManager.insertContact(groupInfo);
                        ContactsPatientsSqlManager.insertGroupContact(info);

                        // For example, after a success for a patient with id P1, selectMap holds
                        // P1, so every later bind of that row shows the added state.
                        selectMap.put(contact.getPatientsId(), contact);
                        buttonStatus(holder.addBtn, contact.getPatientsId());
                        ToastUtil.showMessage("添加成功");
                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }
                    ((GroupAddPatientActivity) mActivity).hideDialog();
                }

                @Override
                public void onFailure(String code, String message) {
                    // Codes 2001 and 2002 get specific toasts and any other code gets the generic
                    // retry text with the code appended; the progress dialog is hidden in every
                    // case.
                    if ("2001".equals(code)) {
                        ToastUtil.showMessage("患者已在工作组中(" + code + ")");
                    } else if ("2002".equals(code)) {
                        ToastUtil.showMessage("与患者不存在好友关系(" + code + ")");
                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }
                    ((GroupAddPatientActivity) mActivity).hideDialog();
                    super.onFailure(code, message);
                }
            });
        }
    }


    private class ViewHolder {
        ImageView avatar;//头像
        TextView nameText;//姓名
        Button addBtn;//添加按钮
        /**
         * Row index last bound to this view, updated on each getView.
         */
        int position;
    }

}

/*
 * Lists incoming requests from patients, either to add the doctor as a contact (type 0) or to join
 * a group (type 1 with a group id other than "0"). Each row shows an avatar, a name, a remark line
 * and an accept button. The button can be tapped while state is 0; at state 1 it shows the
 * accepted label instead. Accepting checks the network, shows the activity's dialog and sends the
 * request call that matches the type. On code "000" the row becomes state 1, is saved through
 * RequestAddBuddySqlManager, and a group or personal flag is set on NewPatientsActivity. The
 * context must be a BaseActivity.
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
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.UrlUtil;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.contact.patients.NewPatientsActivity;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.List;

import org.json.JSONObject;

public class ReceivePatientListAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Null until setAddBuddyBeans is called; getCount then returns 0, so getView and getItem are
     * not reached.
     */
    private List<RequestAddBuddyBean> addBuddyBeans;
    /**
     * 头像高度
     */
    private int headHeight;

    /**
     * 同意按钮颜色
     */
    private int addColor;
    /**
     * 已经同意按钮颜色
     */
    private int addedColor;
    /**
     * 已经同意按钮颜色不可点击背景颜色
     */
    private int addedBg;

    public ReceivePatientListAdapter(Context context) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        Resources res = mContext.getResources();
        // White text on the list_right_add_bg background marks an open request; accepted rows use
        // addedColor text on a transparent background.
        addColor = res.getColor(R.color.white);
        addedColor = res.getColor(R.color.color_contact_chat);
        addedBg = res.getColor(android.R.color.transparent);

        // Decoded only to read its height, which becomes the square size of every patient avatar;
        // the bitmap is recycled right after.
        Bitmap mBitmap = BitmapFactory.decodeResource(res,
                R.drawable.ys_head_72);
        headHeight = mBitmap.getHeight();
        if (!mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setAddBuddyBeans(List<RequestAddBuddyBean> addBuddyBeans) {
        // Keeps the caller's list reference and redraws at once.
        this.addBuddyBeans = addBuddyBeans;
        notifyDataSetChanged();
    }

    public int getCount() {
        return addBuddyBeans != null ? addBuddyBeans.size() : 0;
    }

    public Object getItem(int position) {
        return addBuddyBeans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView name;
        ImageView patientImg;
        Button acceptBtn;
        TextView remark;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(
                    R.layout.adapter_receive_new_patients, null);
            holder.name = (TextView) convertView.findViewById(R.id.patient_name);
            holder.patientImg = (ImageView) convertView
                    .findViewById(R.id.patient_img);
            holder.acceptBtn = (Button) convertView
                    .findViewById(R.id.acceptBtn);
            holder.remark = (TextView) convertView
                    .findViewById(R.id.remark);
            // The cast needs the avatar's parent in adapter_receive_new_patients to be a
            // RelativeLayout; the resize happens once per inflated view, not on each rebind.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.patientImg
                    .getLayoutParams();
            lp.height = headHeight;
            lp.width = headHeight;
            holder.patientImg.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding always reads the current list, so a row shows the latest state after
        // notifyDataSetChanged.
        RequestAddBuddyBean buudy = addBuddyBeans.get(position);
        holder.name.setText(buudy.getPatientName());

        String url = UrlUtil.getAvatarUrl(APIService.IMAGE, buudy.getPicURL());
        ImageLoader.getInstance().displayImage(url, holder.patientImg,
                ImageLoaderConfig.opPatientHeadImg96);
        // A type 1 request with a null group id, or one equal to "0", matches neither branch. The
        // remark text is then left empty, and so is a type 0 row
        // with a null remark.
        holder.remark.setText("");
        if (buudy.getType() == 1 && buudy.getGroupId() != null && !buudy.getGroupId().equals("0")) {
            holder.remark.setText("申请加入" + buudy.getGroupName());
        } else if (buudy.getType() == 0) {
            if (buudy.getRemark() != null) {
                holder.remark.setText(buudy.getRemark());
            }
        }
        // States other than 0 and 1 change nothing on the button, so a recycled view keeps what it
        // showed for its previous row.
        int state = buudy.getState();
        if (state == 0) {// 可以点击同意
            holder.acceptBtn.setClickable(true);
            holder.acceptBtn.setText(R.string.new_patient_accept);
            holder.acceptBtn.setTextColor(addColor);
            holder.acceptBtn.setBackgroundResource(R.drawable.list_right_add_bg);
            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only the position is captured; reqAddGroupOrPer reads the bean from the list
                    // again at that index when tapped.
                    reqAddGroupOrPer(position);
                }
            });
        } else if (state == 1) {// 已经同意
            holder.acceptBtn.setClickable(false);
            holder.acceptBtn.setText(R.string.group_patient_added);
            holder.acceptBtn.setTextColor(addedColor);
            holder.acceptBtn.setBackgroundColor(addedBg);
        }
        return convertView;
    }

    /**
     * 同意请求
     */
    private void reqAddGroupOrPer(final int position) {
        // With no network nothing else happens here; checkNetWork(true) handles its own user
        // feedback.
        if (NetWorkUtils.checkNetWork(true)) {
            final RequestAddBuddyBean patient = addBuddyBeans.get(position);
            // The handler is built before the dialog is shown and before a call is chosen, so all
            // three calls below share it.
            HttpHandler httpHandler = new HttpHandler() {
                @Override
                public void onEnd(String code, String errorMsg, JSONObject resultJo) {
                    super.onEnd(code, errorMsg, resultJo);
                    // Success sets state 1 and redraws before saving, so the button switches to
                    // the accepted label even if the save is slow.
                    if ("000".equals(code)) {
                        patient.setState(1);
                        notifyDataSetChanged();
                        RequestAddBuddySqlManager.update(patient);
                        // A type 1 request reaches this point only if a call was sent, which
                        // needed a non-null group id, so getGroupId is safe to read here.
                        if (patient.getType() == 1 && !patient.getGroupId().equals("0")) {
                            if (mContext instanceof NewPatientsActivity) {
                                NewPatientsActivity activity = (NewPatientsActivity) mContext;
                                activity.setGroupFlag(true);
                            }
                        } else if (patient.getType() == 0) {
                            if (mContext instanceof NewPatientsActivity) {
                                NewPatientsActivity activity = (NewPatientsActivity) mContext;
                                activity.setPersonalFlag(true);
                            }
                        }

                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }
                }

                @Override
                public void onFailure(String code, String errorMsg) {
                    super.onFailure(code, errorMsg);
                    // Codes "2000" and "112032" both mean the user does not exist, "2001" means
                    // already a friend, and any other code gets the generic retry text.
                    if ("2000".equals(code)) {
                        ToastUtil.showMessage("您添加的用户不存在(" + code + ")");
                    } else if ("112032".equals(code)) {
                        ToastUtil.showMessage("您添加的用户不存在(" + code + ")");
                    } else if ("2001".equals(code)) {
                        ToastUtil.showMessage("您添加的用户已经是您的好友(" + code + ")");
                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                    ToastUtil.showMessage("操作失败,请重试(error)");

                }

                @Override
                public void onFinish() {
                    ((BaseActivity) mContext).hideDialog();
                    super.onFinish();
                }
            };

            ((BaseActivity) mContext).showDialog();
            // A request that is neither a group join nor type 0 sends no call, so the dialog
            // shown above is hidden again at once.
            if (patient.getType() == 1 && patient.getGroupId() != null && !patient.getGroupId().equals("0")) {
                // The group id is passed as text to the group-join call.
                String groupId = String.valueOf(patient.getGroupId());
                // Accepts a group join using the patient id, the logged-in user's saved id, the
                // literal "0" and the group id.
                APIService.getInstance().contactRequestAddGroup(mContext, patient.getPatientId(), UserManager.getInstance().getSaveID(), "0", groupId, httpHandler);
            } else if (patient.getType() == 0) {
                // Accepts a personal contact request with the same two ids and "0" for both
                // remaining arguments.
                APIService.getInstance().contactRequestAdd(mContext, patient.getPatientId(), UserManager.getInstance().getSaveID(), "0", "0", httpHandler);
            } else {
                ((BaseActivity) mContext).hideDialog();
            }
        }
    }
}

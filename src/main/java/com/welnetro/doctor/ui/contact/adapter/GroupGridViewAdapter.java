/*
 * Shows a group's members as a grid of avatar-and-name cells, and lets the user remove members
 * from the group. When owner is "1" and the list is not empty, two extra cells for add ("新增") and
 * delete ("删除") follow the members. While needFobiden is true, each member cell shows a remove
 * overlay. Tapping it checks the network, refuses to remove the current user, shows the activity's
 * dialog and asks the server to remove that doctor. On success the member is deleted from local
 * storage and from the list, and the grid redraws. The context must be a BaseActivity, since the
 * dialog calls cast it.
 */
package com.welnetro.doctor.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupGridViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * 头像高度
     */
    private int avatarHeight;

    /**
     * 是否可以删除
     */
    private boolean needFobiden = false;
    /**
     * Never null after construction, because setGroupMembers ignores null; getView reads its size
     * to tell member cells from the extra cells.
     */
    private List<ECGroupMemberBean> groupMembers;
    /**
     * Only the exact string "1" adds the two extra cells in getCount.
     */
    private String owner;

    public GroupGridViewAdapter(Context context, String owner) {

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        groupMembers = new ArrayList<ECGroupMemberBean>();
        this.owner = owner;
        // The default avatar is decoded only to read its pixel height, then recycled at once;
        // initView uses that height as both width and height of every avatar view.
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ys_head_104);
        avatarHeight = mBitmap.getHeight();
        if (!mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public boolean isNeedFobiden() {
        return needFobiden;
    }

    /**
     * Redraws right away so every visible member cell shows or hides its remove overlay.
     */
    public void setNeedFobiden(boolean needFobiden) {
        this.needFobiden = needFobiden;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, so changes through it affect the grid once
     * notifyDataSetChanged is called.
     */
    public List<ECGroupMemberBean> getGroupMembers() {
        return groupMembers;
    }

    /**
     * A null list is ignored and the current list stays. The old list is cleared before the
     * reference is replaced, unless it is the very list passed in, which empties any list the
     * caller got earlier from getGroupMembers.
     * No notifyDataSetChanged is called here, so the caller must refresh the view.
     */
    public void setGroupMembers(List<ECGroupMemberBean> groupMembers) {
        if (null != groupMembers) {
            if (this.groupMembers != groupMembers) {
                this.groupMembers.clear();
            }
            this.groupMembers = groupMembers;
        }
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * With 3 members and owner "1" this gives 5 cells: members at positions 0 to 2, add at 3 and
     * delete at 4. An empty list gives 0, so even the owner sees no add or delete cell.
     */
    public int getCount() {
        if (groupMembers != null && !groupMembers.isEmpty()) {
            if ("1".equals(owner)) {
                return groupMembers.size() + 2;// 多出“新增”和“删除”两项
            } else {
                return groupMembers.size();
            }
        } else {
            return 0;
        }
    }

    /**
     * Only valid for member positions; getView handles the positions at or past the member count
     * without calling this.
     */
    public Object getItem(int position) {
        return groupMembers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView name;
        ImageView receivePatientIv;
        ImageView fobidenImage;
        RelativeLayout relativeLayout;
    }

    private ViewHolder initView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.doctorName);
        holder.receivePatientIv = view.findViewById(R.id.doctorHeadImage);
        // The cast needs the avatar's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.receivePatientIv
                .getLayoutParams();
        lp.height = avatarHeight;
        lp.width = avatarHeight;
        holder.receivePatientIv.setLayoutParams(lp);

        holder.fobidenImage = view.findViewById(R.id.fobiden_img);
        holder.relativeLayout = view.findViewById(R.id.doctorRelativeLayout);
        // The holder is stored as the view's tag so a recycled convertView can be rebound without
        // looking up its children again.
        view.setTag(holder);
        return holder;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int size = groupMembers.size();
        if (position >= size) {
            // Add and delete cells always inflate a new view instead of reusing convertView.
            convertView = this.mInflater.inflate(
                    R.layout.adapter_group_details_gridview, null);
            ViewHolder holder = initView(convertView);
            if (position == size) {// 新增
                holder.receivePatientIv
                        .setImageResource(R.drawable.plus_press);
                // The extra cells never show the remove overlay, whatever needFobiden says.
                holder.relativeLayout.setVisibility(View.GONE);
                holder.name.setText("新增");
            } else if (position == size + 1) {// 删除
                holder.receivePatientIv
                        .setImageResource(R.drawable.minus_press);
                holder.relativeLayout.setVisibility(View.GONE);
                holder.name.setText("删除");
            }
        } else {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(
                        R.layout.adapter_group_details_gridview, null);
                holder = initView(convertView);
            } else {
                // Any view made by this adapter carries a holder tag from initView, including
                // views first inflated for an extra cell.
                holder = (ViewHolder) convertView.getTag();
            }

            // Kept final so the click listener below acts on the member bound now, not whatever
            // the recycled view showed before.
            final ECGroupMemberBean groupBean = (ECGroupMemberBean) getItem(position);
            String url = UrlUtil.getAvatarUrl(APIService.IMAGE,
                    groupBean.getHeadImage());
            ImageLoader.getInstance().displayImage(url, holder.receivePatientIv,
                    ImageLoaderConfig.opDoctorHeadImg104);

            if (needFobiden) {
                holder.relativeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayout.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, replacing the one a reused view held for an
            // earlier member.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetWorkUtils.checkNetWork(true)) {
                        return;
                    }
                    // Compares the member's doctor id with the logged-in user's saved id, so users
                    // cannot remove themselves.
                    if (StringUtils.isEquals(groupBean.getDoctorId(),
                            UserManager.getInstance().getSaveID())) {
                        ToastUtil.showMessage("不可以踢自己哦");
                        return;
                    }
                    ((BaseActivity) context).showDialog();
                    groupMemberDeleteDoctor(context, groupBean, position);

                }
            });
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(groupBean.getDisplayName());
        }
        return convertView;
    }

    // 删除
    private void groupMemberDeleteDoctor(final Context context,
                                         final ECGroupMemberBean groupBean, final int position) {
        // Removes the member by group id (belong) and doctor id; the dialog shown before this call
        // is hidden in onFinish.
        APIService.getInstance().groupMemberDeleteDoctor(context,
                groupBean.getBelong(), groupBean.getDoctorId(), new HttpHandler() {
                    @Override
                    public void onEnd(String code, String errorMsg, JSONObject resultJo) {
                        super.onEnd(code, errorMsg, resultJo);
                        // "000" marks success: the local row is deleted by group and phone number,
                        // the bean is removed from the list by equals, and the grid redraws.
                        if ("000".equals(code)) {
                            GroupMemberSqlManagerNew.delMemberNew(groupBean.getBelong(), groupBean.getTel());
                            ToastUtil.showMessage("删除成功");
                            groupMembers.remove(groupBean);
                            notifyDataSetChanged();

                        } else {
                            ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                        }

                    }

                    @Override
                    public void onFailure(String code, String errorMsg) {
                        super.onFailure(code, errorMsg);
                        // Only code "2003" gets the no-permission message; every other failure
                        // code gets the generic retry toast with the code appended.
                        if ("2003".equals(code)) {// 无操作权限
                            ToastUtil.showMessage("无操作权限(" + code + ")");
                        } else {
                            ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Hides the dialog that the click handler showed before the request.
                        super.onFinish();
                        ((BaseActivity) context).hideDialog();
                    }
                });
    }
}

/*
 * Feeds a grid of group members: each member cell shows an avatar loaded from a URL, the display
 * name and, while needFobiden is true, a tappable overlay. When owner equals "1", one or two
 * trailing cells for add and delete follow the members; getCount decides how many and getView
 * draws them by position. Tapping a member's overlay either warns that users cannot remove
 * themselves, or calls SameDepartmenDoctorSqlManager.update2 and sends a local "DeleteDoctor"
 * broadcast. groupMembers is shared by setGroupMembers, getCount, getView and the delete request
 * callback.
 */
package com.welnetro.doctor.common.modify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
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

/**
 * 群组成员显示适配器
 *
 */
public class GroupGridViewModifyAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * Measured once in the constructor from the default avatar drawable and used as both width and
     * height of every avatar view, so each avatar is a square the size of that drawable's pixel
     * height.
     */
    private int avatarHeight; // 头像显示的大小
    // 群组成员数据
    private List<ECGroupMemberBean> groupMembers;
    /**
     * Only compared with the string "1"; any other value, including null, hides the add and delete
     * cells.
     */
    private String owner; // 当前登陆用户是否是创建者
    private boolean needFobiden = false; // 是否 需要禁言

    public boolean isNeedFobiden() {
        return needFobiden;
    }

    public void setNeedFobiden(boolean needFobiden) {
        this.needFobiden = needFobiden;
        // Redraws at once because getView reads the flag to show or hide each member's overlay.
        this.notifyDataSetChanged();
    }

    public List<ECGroupMemberBean> getGroupMembers() {
        return groupMembers;
    }

    /**
     * A null list is ignored. Otherwise the old list is cleared, unless it is the very list passed
     * in, and the caller's list is stored by
     * reference, not copied, so later changes by the caller show up here. No redraw is triggered.
     */
    public void setGroupMembers(List<ECGroupMemberBean> groupMembers) {
        if (groupMembers != null) {
            if (this.groupMembers != groupMembers) {
                this.groupMembers.clear();
            }
            this.groupMembers = groupMembers;
        }
    }

    /**
     * 构造
     *
     * @param context
     */
    public GroupGridViewModifyAdapter(Context context, String owner) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Starts non-null so setGroupMembers can clear it and getView can call size() before any
        // data is set.
        groupMembers = new ArrayList<ECGroupMemberBean>();
        this.owner = owner;

        // The default avatar is decoded only to read its height and is recycled right after, so no
        // bitmap is kept.
        Bitmap avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ys_head_104);
        avatarHeight = avatar.getHeight();
        if (!avatar.isRecycled()) {
            avatar.recycle();
        }
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 cells, so no add cell appears until there is a member. For
        // owner "1", one member gives size+1 (add cell only) and more give size+2 (add and
        // delete). Example: 3 members with owner "1" give 5 cells, positions 3 and 4 being add and
        // delete; any other owner gets 3.
        return (groupMembers != null && !groupMembers.isEmpty()) ? ("1".equals(owner) ? (groupMembers.size() == 1 ? groupMembers
                .size() + 1
                : groupMembers.size() + 2)
                : groupMembers.size())
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only valid for member positions below groupMembers.size(); the add and delete positions
        // have no backing element.
        return groupMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's child views in the root view's tag so recycled cells skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        ImageView receivePatientIv;
        RelativeLayout relativeLayout;
        ImageView fobidenImage;
    }

    private ViewHolder initView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.doctorName);
        holder.receivePatientIv = (ImageView) view
                .findViewById(R.id.doctorHeadImage);
        // 动态设置头像的大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.receivePatientIv
                .getLayoutParams();
        // The cast requires the avatar's parent in the cell layout to be a LinearLayout; both
        // sides are set to avatarHeight.
        layoutParams.height = avatarHeight;
        layoutParams.width = avatarHeight;
        holder.receivePatientIv.setLayoutParams(layoutParams);
        holder.fobidenImage = (ImageView) view.findViewById(R.id.fobiden_img);
        holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.doctorRelativeLayout);

        // Kept as the tag so getView can get the holder back from a recycled convertView.
        view.setTag(holder);
        return holder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int size = groupMembers.size();
        // Positions at or past the list size are the owner-only extra cells; they are always
        // inflated fresh, not reused, and their overlay is hidden.
        if (position >= size) {// 当position 在listgroupmember不能找到对应项，就显示新增项
            convertView = mInflater.inflate(R.layout.adapter_group_details_gridview, null);
            holder = initView(convertView);

            // size is the add cell and size+1 the delete cell; getCount only reaches size+1 when
            // there are at least two members.
            if (position == size) {
                holder.receivePatientIv
                        .setImageResource(R.drawable.plus_press);
                holder.relativeLayout.setVisibility(View.GONE);
                holder.name.setText("新增");
            } else if (position == size + 1) {
                holder.receivePatientIv
                        .setImageResource(R.drawable.minus_press);
                holder.relativeLayout.setVisibility(View.GONE);
                holder.name.setText("删除");
            }
        } else {
            // A member cell may receive a recycled view, even one first built for an add or delete
            // cell since initView tags those too, so image, overlay visibility, listener and name
            // are all set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_group_details_gridview, null);
                holder = initView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener below acts on this position's member.
            final ECGroupMemberBean groupBean = groupMembers.get(position);
            String headImage = UrlUtil.getAvatarUrl(APIService.IMAGE, groupBean.getHeadImage());
            ImageLoader.getInstance().displayImage(headImage, holder.receivePatientIv, ImageLoaderConfig.opDoctorHeadImg104);

            if (needFobiden) {
                holder.relativeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayout.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind, so a recycled overlay always acts on the
            // member now shown.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  // Matches the member's doctor ID against the saved login ID; on a match only a
                  // message is shown and nothing changes.
                  if(StringUtils.isEquals(groupBean.getDoctorId(), UserManager.getInstance().getSaveID())){
                      ToastUtil.showMessage("不可以踢自己哦");
                  }else{
                      SameDepartmenDoctorSqlManager.update2(groupBean.getDoctorId());
                      // The broadcast carries no extras; it only reaches receivers registered for
                      // "DeleteDoctor" on the LocalBroadcastManager.
                      Intent b = new Intent();
                      b.setAction("DeleteDoctor");
                      LocalBroadcastManager.getInstance(context)
                              .sendBroadcast(b);
                  }

                }
            });
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(groupBean.getDisplayName());

        }
        return convertView;
    }

    /**
     * 删除群成员
     */
    private void groupMemberDeleteDoctor(final Context context, final ECGroupMemberBean groupBean, final int postion){
        // Asks the server to remove the member named by getBelong and the doctor ID; onFinish
        // casts context to BaseActivity to hide the dialog, so callers must pass a BaseActivity.
        APIService.getInstance().groupMemberDeleteDoctor(context,
                groupBean.getBelong(), groupBean.getDoctorId(), new HttpHandler(){
                    @Override
                    public void onEnd(String code, String result, JSONObject resultJo) {
                        super.onEnd(code, result, resultJo);

                        // "000" marks success: the local member row is removed by group and phone,
                        // the member is dropped from groupMembers and the grid is redrawn, which
                        // also lowers getCount.
                        if ("000".equals(code)) {
                            GroupMemberSqlManagerNew.delMemberNew(groupBean.getBelong(), groupBean
                                    .getTel());
                            ToastUtil.showMessage("删除成功");
                            groupMembers.remove(groupBean);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                        }
                    }
                    @Override
                    public void onFailure(String code, String error) {
                        super.onFailure(code, error);
                        // "2003" gets a no-permission message; every other code gets the generic
                        // retry message with the code appended.
                        if("2003".equals(code)){
                            ToastUtil.showMessage("无操作权限(" + code + ")");
                        }else{
                            ToastUtil.showMessage("操作失败,请重试(" + code + ")");
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ((BaseActivity)context).hideDialog();
                    }
                });
    }


}

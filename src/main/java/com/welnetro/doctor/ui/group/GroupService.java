package com.welnetro.doctor.ui.group;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;

/**
 * 通过此服务与服务同步改变群组状态
 */
public class GroupService {

    private static GroupService sInstance;

    /**
     * Only one listener is held at a time, so each call replaces the previous one; passing null
     * stops all callbacks.
     */
    public static void addListener(Callback callback) {
        getInstance().mCallback = callback;
    }

    private Callback mCallback;

    /**
     * The group id suffix marks a private chat room.
     */
    public static final String PRICATE_CHATROOM = "@priategroup.com";
    private static final String TAG = GroupService.class.getSimpleName();

    /**
     * Lazily creates the instance without synchronisation, so it is only safe when called from a
     * single thread.
     */
    private static GroupService getInstance() {
        if (sInstance == null) {
            sInstance = new GroupService();
        }
        return sInstance;
    }

    public interface Callback {

        /**
         * 更新群组列表
         */
        void onSyncGroup();

        /**
         * 同步群组信息
         */
        void onSyncGroupInfo(String groupId);

        /**
         * 撤销群组
         */
        void onGroupDel(String groupId);

        /**
         * 删除群成员
         */
        void onGroupRemoveMemeber(String groupId, String voip);
    }

    public interface OnApplyGroupCallbackListener {

        /**
         * 普通成员加入群的验证
         */
        void onApplyGroup(boolean isSuccess);
    }

    /**
     * 同步群组信息
     */
    public static void syncGroupInfo(final String groupId) {
        APIService.getInstance().getGroupInfo(ECApplication.getInstance(), groupId,
                new HttpHandler() {

                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        if ("success".equals(resultJo.opt("result"))) {
                            GroupsBean group = new GroupsBean();
                            String name = resultJo.optString("groupName");
                            group.setGroupId(groupId);
                            group.setName(name);
                            // A group fetched this way is always stored as one the doctor is in.
                            group.setRelationStatus("0");
                            String type = resultJo.optString("type");
                            if ("1".equals(type)) {
                                // The doctor owns the group when the reply names his voip account
                                // as its owner.
                                if (UserManager.getInstance().getVoipAccount()
                                        .equals(resultJo.optString("owner"))) {
                                    group.setOwner("1");
                                } else {
                                    group.setOwner("2");
                                }
                            } else if ("0".equals(type)) {
                                group.setOwner("");
                            }

                            group.setDoctorid(UserManager.getInstance().getSaveID());
                            GroupSqlManagerNew.insertGroup(group, true, false);
                            IMessageSqlManager.notifyMsgChanged(group.getGroupId());
                            if (getInstance().mCallback != null) {
                                getInstance().mCallback.onSyncGroupInfo(groupId);
                            }
                        }
                    }

                });
    }

    /**
     * 撤销群组
     */
    public static void delGroup(String groupId) {

        if (getInstance().mCallback != null) {
            getInstance().mCallback.onGroupDel(groupId);
        }
    }

    /**
     * 删除群成员
     */
    public static void delGroupMember(String groupId, String voip) {
        if (getInstance().mCallback != null) {
            getInstance().mCallback.onGroupRemoveMemeber(groupId, voip);
        }
    }

}

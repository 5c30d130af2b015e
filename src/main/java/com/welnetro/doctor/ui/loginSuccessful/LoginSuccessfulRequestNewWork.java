/*
 * Loads the logged-in doctor's chat groups, contacts and one-to-one conversation members from the
 * server after login, saves them to local tables, and shows a progress dialog until all three
 * lists are finished. Each list is fetched page by page. The request carries the incremental-load
 * marker stored under that list's table key, a background thread parses the reply and stores the
 * new marker, and a message to the shared static handler then either fetches the next page (fin
 * false) or marks the list done. All state is static and shared by every call.
 * getChattingGroupFormNetWork resets the three done flags, stores mContext and creates the dialog
 * that getContactList, getGroupMemberList and setPercent use. hideAlertDialog runs as each list
 * ends and closes the dialog only once all three flags are true.
 */
package com.welnetro.doctor.ui.loginSuccessful;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.AlertDialogUtils;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.ContactSqlManager;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupContactSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.storage.TableIncrementLoadInfoSqlManager;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后从服务器获取只需要一次加载的数据 (联系人，群组成员等信息)
 */
public class LoginSuccessfulRequestNewWork {

    /**
     * Context saved by getChattingGroupFormNetWork; the handler and the HTTP callbacks pass it to
     * hideAlertDialog and to the chat-group follow-up request.
     */
    private static Context mContext;
    /**
     * True once the chat-group list has ended, by its last page or by a failed request;
     * hideAlertDialog reads it together with the two flags below.
     */
    private static boolean getChattingGroupFlag;
    private static boolean flg = false;
    /**
     * True once the contact list has ended, by its last page, an error code or a failure.
     */
    private static boolean getContactFlag;
    /**
     * True once the one-to-one member list has ended, by its last page, an error code or a
     * failure.
     */
    private static boolean getGroupMemberListFlag;

    private SharedPreferences sharedPreferences;
    /**
     * Created in getChattingGroupFormNetWork and set to null by the delayed close in
     * hideAlertDialog; getContactList, getGroupMemberList and setPercent call it without a null
     * check, so they rely on it existing.
     */
    private static AlertDialogUtils alertDialogUtils;
    /**
     * Last step reached by setPercent, starting at 5; the direct setPercentage(8) and
     * setPercentage(10) calls change the dialog without changing this field.
     */
    private static int precent;
    /**
     * Built with the no-arg Handler constructor, so it is bound to the Looper of the thread that
     * first loads this class; the parse threads send it their results as messages. Codes 1, 3 and
     * 6 ask for the next page of contacts, one-to-one members and chat groups; 2, 4 and 7 mark
     * each list finished.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A contacts page with fin false: advance progress and request the next page,
                // which reads the marker just stored.
                case 1:// 递归
                    setPercent();
                    getContactList(ECApplication.getInstance());
                    break;
                case 2:
                    // Last contacts page: mark it done, let hideAlertDialog advance or close the
                    // dialog, then refresh the conversation list by broadcast.
                    getContactFlag = true;
                    hideAlertDialog(mContext);
                    ECApplication.getInstance().sendBroadcast(
                            new Intent("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter"));
                    break;
                case 3:// 递归
                    setPercent();
                    getGroupMemberList(ECApplication.getInstance());
                    break;
                case 4:
                    getGroupMemberListFlag = true;
                    hideAlertDialog(mContext);
                    ECApplication.getInstance().sendBroadcast(
                            new Intent("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter"));
                    break;
                case 6:// 递归
                    setPercent();
                    getChattingGroupFormNetWork1(mContext);
                    break;
                case 7:
                    getChattingGroupFlag = true;
                    hideAlertDialog(mContext);
                    // Chat groups finishing sends the same broadcast as a failed chat-group
                    // request, plus the conversation refresh.
                    ECApplication.getInstance().sendBroadcast(new Intent("com.welnetro.LoginSuccessfulRequestNewWork"));
                    ECApplication.getInstance().sendBroadcast(
                            new Intent("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter"));
                    break;
            }
        }
    };

    /**
     * Requests a later page of chat groups for message 6; unlike getChattingGroupFormNetWork it
     * keeps the flags, dialog and progress of the running load, and its reply goes to the same
     * parsing as the first page.
     */
    protected static void getChattingGroupFormNetWork1(final Context context) {

        if (UserManager.getInstance().isLogined() == false) {
            hideAlertDialog(context);
            return;
        }

        // Reads the marker that parsingChattingGroup stored after the previous page, so each
        // request carries the newest one.
        String incmntInfo = TableIncrementLoadInfoSqlManager.query("HospitalTalkList");
        APIService.getInstance().getGroupChatlist(context, incmntInfo, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // Only code "000" counts as success; any other code ends the chat-group list at
                // once without parsing.
                if ("000".equals(code)) {
                    parsingChattingGroup(resultJo);
                } else {
                    getChattingGroupFlag = true;
                    ECApplication.getInstance().sendBroadcast(new Intent("com.welnetro.LoginSuccessfulRequestNewWork"));
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                // A network failure ends the chat-group list the same way as an error code.
                getChattingGroupFlag = true;
                ECApplication.getInstance().sendBroadcast(new Intent("com.welnetro.LoginSuccessfulRequestNewWork"));
            }
        });

    }

    /**
     * 从网络获取讨论组信息(成员)
     *
     * @param context
     */
    public static void getChattingGroupFormNetWork(final Context context) {
        // Stored for later hideAlertDialog calls and the chat-group follow-up pages, which receive
        // no context of their own.
        mContext = context;
        // a new login loads everything again (the flags of an earlier login would close the dialog twice)
        getChattingGroupFlag = getContactFlag = getGroupMemberListFlag = false;
        // Each start of a load creates a new dialog and restarts progress from 5.
        alertDialogUtils = new AlertDialogUtils(context, R.style.dialog);
        alertDialogUtils.showDialog();
        precent = 5;
        alertDialogUtils.setPercentage(precent);

        // Without a logged-in user no request is made; hideAlertDialog then finds the flags just
        // cleared, so it neither advances nor closes the dialog.
        if (UserManager.getInstance().isLogined() == false) {
            hideAlertDialog(context);
            return;
        }

        String incmntInfo = TableIncrementLoadInfoSqlManager.query("HospitalTalkList");
        // Same request and callbacks as getChattingGroupFormNetWork1; the first page differs only
        // in the setup above.
        APIService.getInstance().getGroupChatlist(context, incmntInfo, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if ("000".equals(code)) {
                    parsingChattingGroup(resultJo);
                } else {
                    getChattingGroupFlag = true;
                    ECApplication.getInstance().sendBroadcast(new Intent("com.welnetro.LoginSuccessfulRequestNewWork"));
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                getChattingGroupFlag = true;
                ECApplication.getInstance().sendBroadcast(new Intent("com.welnetro.LoginSuccessfulRequestNewWork"));
            }
        });

    }

    /**
     * 推进加载进度，全部数据加载完成后关闭进度对话框
     *
     * @param context
     */
    private static void hideAlertDialog(Context context) {
        // Each call advances progress one setPercent step once chat groups are done, and one more
        // once contacts are also done; with both done, a call at 14 ends at 25.
        if (alertDialogUtils != null && getChattingGroupFlag) {
            setPercent();
        }
        if (alertDialogUtils != null && getChattingGroupFlag && getContactFlag) {
            setPercent();
        }
        // Only when all three lists are finished: show 96, then one second later refresh new
        // contacts and unread counts and close the dialog.
        if (alertDialogUtils != null && getChattingGroupFlag && getContactFlag && getGroupMemberListFlag) {
            alertDialogUtils.setPercentage(96);
            // The runnable runs later on the handler's thread, so the broadcast and the preference
            // write below happen before the dialog closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContactSqlManager.getContactsAddNewContact();
                    IMessageSqlManager.qureyAllSessionUnreadCountTwo();
                    if (alertDialogUtils == null) {
                        return; // a runnable posted by an earlier call closed it already
                    }
                    alertDialogUtils.setPercentage(100);
                    alertDialogUtils.hideDialog();
                    alertDialogUtils = null;
                }
            }, 1000);

            ECApplication.getInstance().sendBroadcast(
                    new Intent("com.welnetro.LoginSuccessfulRequestNewWorkToRefrshConcersationAdapter"));
            SharedPreferences sp = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // Clears the launcher flag loginSuccessfulRequestNewWork; commit writes it
            // synchronously before returning.
            ed.putBoolean("loginSuccessfulRequestNewWork", false);
            ed.commit();

        }
    }

    /**
     * 解析讨论组JSON
     *
     * @param resultJo
     */
    private static void parsingChattingGroup(final JSONObject resultJo) {
        // Parsing and database writes run on a new thread, and results return through handler
        // messages 6 and 7. If a JSONException is thrown, neither message is sent and
        // getChattingGroupFlag stays false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray groupChatLists = resultJo.optJSONArray("list");
                    int size = groupChatLists.length();
                    List<GroupsBean> groupsBeans = new ArrayList<GroupsBean>();
                    JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
                    for (int i = 0; i < size; i++) {
                        GroupsBean groupsBean = new GroupsBean();
                        JSONObject groupChatList = groupChatLists.getJSONObject(i);
                        int groupType = groupChatList.optInt("groupType");
                        String groupName = groupChatList.optString("groupName");
                        int permission = groupChatList.optInt("permission");
                        String groupsChatId = groupChatList.optString("groupsChatId");
                        String groupRow = groupChatList.optString("groupRow");
                        String workGroupId = groupChatList.optString("workGroupId");
                        String rlGroupId = groupChatList.optString("rlGroupId");
                        String userId = groupChatList.optString("userId");
                        String deleteFlag = groupChatList.optString("deleteFlag");
                        String createType = groupChatList.optString("createType");
                        String createId = groupChatList.optString("createId");
                        String rlGroupIdOld = groupChatList.optString("rlGroupIdOld");
                        String modifyDate = groupChatList.optString("modifyDate");
                        // modifyDate is stored as the creation date and workGroupId as the group
                        // id; every entry is marked as group chat with "B" and tied to the current
                        // doctor id.
                        groupsBean.setDateCreated(modifyDate);
                        groupsBean.setDoctorid(UserManager.getInstance().getSaveID());
                        groupsBean.setGroupId(workGroupId);
                        groupsBean.setGroupType(groupType);
                        groupsBean.setIsGroupChat("B");
                        groupsBean.setName(groupName);
                        groupsBean.setRelationStatus(deleteFlag);
                        groupsBean.setOldRlGroupId(rlGroupIdOld);
                        groupsBean.setRlGroupId(rlGroupId);
                        groupsBean.setGroupsChatId(groupsChatId);
                        groupsBeans.add(groupsBean);
                    }
                    // The whole page is saved before its marker is stored, so the stored marker
                    // never points past rows that are not yet saved.
                    GroupSqlManagerNew.insertGroupInfos(groupsBeans, 1);
                    IMessageSqlManager.getAllChattingGroupsToUpDate();
                    // Always an insert, unlike the contact and member lists, which insert on the
                    // first page and update afterwards.
                    TableIncrementLoadInfoSqlManager.insert("HospitalTalkList",
                            infoJSON.toString());
                    // fin false means another page exists, so message 6 fetches it with the marker
                    // just stored.
                    if (infoJSON.optBoolean("fin") == false) {
                        handler.sendEmptyMessage(6);
                        return;
                    }
                    handler.sendEmptyMessage(7);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 从网络获取联系人信息
     *
     * @param context
     */
    public static void getContactList(Context context) {
        // Without network the method returns without a request and without setting getContactFlag.
        if (NetWorkUtils.checkNetWork(true)) {
            // Shows 8 while progress is still near its start; precent itself is unchanged, so from
            // 5 the next setPercent still goes to 14.
            if (precent <= 8) {
                alertDialogUtils.setPercentage(8);
            }
            // When this is empty, parsingContactsJSON inserts the new marker; otherwise it updates
            // the stored one.
            final String incmntInfoString = TableIncrementLoadInfoSqlManager
                    .query("contactList");
            APIService.getInstance().getContactList(context, incmntInfoString, new HttpHandler() {

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    if ("000".equals(code)) {
                        parsingContactsJSON(incmntInfoString, resultJo);
                    } else {
                        getContactFlag = true;
                        hideAlertDialog(mContext);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    // A failure shows a toast with the code and still marks the list done, so the
                    // dialog can close.
                    ToastUtil.showMessage("数据加载失败(" + code + ")");
                    getContactFlag = true;
                    hideAlertDialog(mContext);
                }
            });
        }
    }

    /**
     * 解析联系人JSON
     *
     * @param resultJo
     */
    private static void parsingContactsJSON(final String incmntInfoString, final JSONObject resultJo) {
        new Thread(new Runnable() {
            public void run() {
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                List<ECContacts> contacts = new ArrayList<ECContacts>();
                ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
                JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
                // A missing list skips the database writes, but the marker is still stored and fin
                // still chooses the next message.
                if (tagListJSON != null) {
                    int length = tagListJSON.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject object = tagListJSON.getJSONObject(i);
                            String name = object.optString("name");
                            String headImg = object.optString("headImg");
                            String phone = object.optString("phone");
                            String patientId = object.optString("patientId");
                            String wechatid = object.optString("wechatid");
                            String voipAccount = object.optString("voipAccount");
                            String relationStatus = object.optString("relationStatus");
                            String ownRemark = object.optString("ownRemark");
                            String reqRemark = object.optString("reqRemark");
                            int addType = object.optInt("addtType");
                            String userType = object.optString("userType");
                            ECContacts contact = new ECContacts(voipAccount);
                            contact.setType(addType);
                            contact.setWechatid(wechatid);
                            contact.setNickname(name);
                            contact.setHeadurl(headImg);
                            contact.setIdentity(userType);
                            contact.setPhone(phone);
                            contact.setPatientsId(patientId);
                            contact.setRelationStatus(relationStatus);
                            contact.setDoctorId(UserManager.getInstance().getSaveID());
                            contact.setOwnRemark(ownRemark);
                            // relationStatus "2" entries become pending add-buddy requests (type
                            // 0, state 0) instead of contacts; every other status goes to the
                            // contact table. A JSONException in one entry skips only that entry.
                            if ("2".equals(relationStatus)) {
                                RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
                                addBuddyBean.setPatientName(name);
                                addBuddyBean.setDoctorId(UserManager.getInstance().getSaveID());
                                addBuddyBean.setPicURL(headImg);
                                addBuddyBean.setPatientId(patientId);
                                addBuddyBean.setType(0);
                                addBuddyBean.setState(0);
                                addBuddyBean.setRemark(reqRemark);
                                addBuddyBeans.add(addBuddyBean);
                            } else {
                                contacts.add(contact);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both lists are saved once per page, after the loop.
                    RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
                    ContactsPatientsSqlManager.insertContacts(contacts);
                }
                // On the first page no marker is stored yet, so it is inserted; later pages find
                // it and update the same row.
                if (StringUtils.isEmpty(incmntInfoString)) {
                    TableIncrementLoadInfoSqlManager.insert("contactList",
                            infoJSON.toString());
                } else {
                    TableIncrementLoadInfoSqlManager.update("contactList",
                            infoJSON.toString());
                }

                // fin false sends 1 for the next page; true sends 2 to finish the contact list.
                if (infoJSON.optBoolean("fin") == false) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 从网络获取一对一会话成员
     *
     * @param context
     */
    public static void getGroupMemberList(Context context) {
        if (NetWorkUtils.checkNetWork(true)) {
            // Same handling as for contacts, but the dialog shows 10.
            if (precent <= 10) {
                alertDialogUtils.setPercentage(10);
            }
            final String incmntInfoString = TableIncrementLoadInfoSqlManager
                    .query("groupPatientRelationONEONE");
            APIService.getInstance().getGroupMemberList(context, incmntInfoString, "1", "1", new HttpHandler() {
                @Override
                public void onError() {
                    super.onError();
                }

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    if ("000".equals(code)) {
                        parsingGroupMemberJSON(incmntInfoString, resultJo);
                    } else {
                        getGroupMemberListFlag = true;
                        hideAlertDialog(mContext);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showMessage("数据加载失败(" + code + ")");
                    getGroupMemberListFlag = true;
                    hideAlertDialog(mContext);
                }
            });
        }
    }

    /**
     * 解析一对一会话数据
     *
     * @param resultJo
     */
    private static void parsingGroupMemberJSON(final String incmntInfoString, final JSONObject resultJo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");
                ArrayList<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
                List<ECContacts> contacts = new ArrayList<ECContacts>();
                if (tagListJSON != null) {
                    int length = tagListJSON.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject object = tagListJSON.getJSONObject(i);
                            String name = object.optString("name");
                            String headImg = object.optString("headImg");
                            String phone = object.optString("phone");
                            String patientId = object.optString("patientId");
                            String wechatid = object.optString("wechatid");
                            String voipAccount = object.optString("voipAccount");
                            String relationStatus = object.optString("relationStatus");
                            String ownRemark = object.optString("ownRemark");
                            String reqRemark = object.optString("reqRemark");
                            String rlGroupId = object.optString("rlGroupId");
                            String groupId = object.optString("groupId");
                            String groupName = object.optString("groupName");
                            String fromDoctorId = object.optString("fromDoctorId");
                            String fromDoctorName = object.optString("fromDoctorName");
                            String userType = object.optString("userType");
                            ECContacts contact = new ECContacts(voipAccount);
                            contact.setWechatid(wechatid);
                            contact.setIdentity(userType);
                            contact.setNickname(name);
                            contact.setHeadurl(headImg);
                            contact.setPhone(phone);
                            contact.setPatientsId(patientId);
                            contact.setRelationStatus(relationStatus);
                            contact.setDoctorId(UserManager.getInstance().getSaveID());
                            contact.setOwnRemark(ownRemark);
                            contact.setGroupId(groupId);
                            contact.setRlGroupId(rlGroupId);
                            contact.setGroupName(groupName);
                            contact.setFromDoctorId(fromDoctorId);
                            contact.setFromDoctorName(fromDoctorName);
                            // Pending requests here are type 1 and carry the group id and name;
                            // other entries go to both the group-contact table and the patient
                            // contact table.
                            if ("2".equals(relationStatus)) {
                                RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
                                addBuddyBean.setPatientName(name);
                                addBuddyBean.setDoctorId(UserManager.getInstance().getSaveID());
                                addBuddyBean.setPicURL(headImg);
                                addBuddyBean.setPatientId(patientId);
                                addBuddyBean.setType(1);
                                addBuddyBean.setState(0);
                                addBuddyBean.setRemark(reqRemark);
                                addBuddyBean.setGroupId(groupId);
                                addBuddyBean.setGroupName(groupName);
                                addBuddyBeans.add(addBuddyBean);
                            } else {
                                contacts.add(contact);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestAddBuddySqlManager.insertContacts(addBuddyBeans);
                        GroupContactSqlManager.insertCts(contacts);
                        ContactsPatientsSqlManager.insertContacts(contacts);
                    }
                }
                // Insert on the first page and update afterwards, as for contacts.
                if (StringUtils.isEmpty(incmntInfoString)) {
                    TableIncrementLoadInfoSqlManager.insert("groupPatientRelationONEONE",
                            infoJSON.toString());
                } else {
                    TableIncrementLoadInfoSqlManager.update("groupPatientRelationONEONE",
                            infoJSON.toString());
                }
                // 3 fetches the next page and 4 finishes the member list.
                if (infoJSON.optBoolean("fin") == false) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    // 设置百分比
    private static void setPercent() {
        // Moves progress to the next step of a fixed ladder: 14, 19, 25, 34, 39, 41, 47, 50, 53,
        // 59, 65, 72, 81, 86, 99. Each call takes the first step above precent, so 34 goes to 39
        // and 5 goes to 14. Steps are not tied to page counts, so the bar only rises and stops at
        // 99.
        if (precent < 14) {
            precent = 14;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 19) {
            precent = 19;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 25) {
            precent = 25;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 34) {
            precent = 34;
            alertDialogUtils.setPercentage(precent);
            return;
        }
        if (precent < 39) {
            precent = 39;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 41) {
            precent = 41;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 47) {
            precent = 47;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 50) {
            precent = 50;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 53) {
            precent = 53;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 59) {
            precent = 59;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 65) {
            precent = 65;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 72) {
            precent = 72;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 81) {
            precent = 81;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        if (precent < 86) {
            precent = 86;
            alertDialogUtils.setPercentage(precent);
            return;
        }

        // Last step: once precent is 99 or more, later calls return without touching the dialog.
        if (precent < 99) {
            precent = 99;
            alertDialogUtils.setPercentage(precent);
            return;
        }

    }

}

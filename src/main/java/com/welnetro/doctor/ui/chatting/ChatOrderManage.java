/*
 * Keeps the consultation order of one chat recipient in step with the server and a local order
 * table, and loads older chat messages for that recipient. setRecipients must be called before any
 * request method, because each one reads mRecipients and calls equals on it. reqOrderState and
 * reqOrderCreate fill orderId, orderState and isNeedCreatOrder from server replies and write them
 * to OrderSqlManager. reqCloseOrder clears those fields and sends a delayed notice through the
 * handler. reqHistoryMessage stores older messages on a worker thread and signals the handler with
 * what 1 or 2.
 */
package com.welnetro.doctor.ui.chatting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.OrderSqlManager;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.dialog.CusCheckDialog;
import com.welnetro.doctor.ui.pay.bean.OrderBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.List;

import org.json.JSONObject;

public class ChatOrderManage {

    /**
     * Activity and handler passed in by the two-argument constructor; most methods call into them,
     * so an instance built with the empty constructor can only use the plain getters and setters.
     */
    private ChattingActivity mActivity;
    private Handler mHandler;

    private String mRecipients;
    /**
     * Cached order id: set from server replies and cleared after a close or onDestory. reqCountNum
     * and reqCloseOrder read this field directly, not through getOrderId.
     */
    private String orderId;
    /**
     * -1 means not loaded yet. 1 is stored when the server's orderValue is 0 or less, and 2 when
     * it is greater than 0.
     */
    private int orderState = -1;
    // 是否需要创建订单
    private boolean isNeedCreatOrder = true;

    /**
     * Fills the cached id from the local order table only when the field is empty, so a
     * server-supplied id is never overwritten here.
     */
    public String getOrderId() {
        if (StringUtils.isEmpty(orderId)) {
            orderId = OrderSqlManager
                    .queryOrderByrecipients(mRecipients);
        }
        return orderId;
    }

    public ChatOrderManage() {
    }

    public ChatOrderManage(ChattingActivity mActivity, Handler mHandler) {
        this.mActivity = mActivity;
        this.mHandler = mHandler;
    }

    /**
     * Uses -1 as the "not loaded" marker and asks the local table for the recipient's stored state
     * only in that case.
     */
    public int getState() {
        if (orderState == -1) {
            orderState = OrderSqlManager
                    .queryStateByrecipients(mRecipients);
        }
        return orderState;
    }

    /**
     * True until the server reports an existing order or creation succeeds, and set back to true
     * by a successful close and by onDestory.
     */
    public boolean isNeedCreatOrder() {
        return isNeedCreatOrder;
    }

    /**
     * Its single callback is invoked from the onFinish of reqOrderCreate, not from onEnd, so it
     * runs without any check of the result code.
     */
    public interface OnChatOrderManage {
        // 创建事件处理
        void onCreateOrder();
    }

    private OnChatOrderManage mOnChatOrderManage;

    public void setOnChatOrderManage(OnChatOrderManage onChatOrderManage) {
        mOnChatOrderManage = onChatOrderManage;
    }

    public void setRecipients(String recipients) {
        mRecipients = recipients;
    }

    public void reqOrderState(final View view) {
        // Returns without a request for group chats, for one fixed recipient id, and when there is
        // no network.
        if (mActivity.isGroupWithin() || mRecipients.equals("84758200005287") || !mActivity.checkNetWork()) {
            return;
        }

        // Order type 2 for peer chats, otherwise 1. reqOrderCreate and reqCountNum use the same
        // mapping.
        int orderType = 1;
        if (mActivity.isPeerChat()) {
            orderType = 2;
        }
        mActivity.showDialog();
        APIService.getInstance().reqOrderState(mActivity, orderType,
                mRecipients, null, new HttpHandler() {

                    @Override
                    public void onEnd(String code, String msg, JSONObject jo) {
                        if ("000".equals(code)) {
                            // 重置订状态
                            ChatOrderManage.this.orderId = null;
                            // A reply without createState counts as "no open order", and the local
                            // row for the recipient is deleted.
                            isNeedCreatOrder = jo.optBoolean(
                                    "createState", true);// 是否需要创建订单true/false，true表示未创建/已关闭，false表示已创建
                            if (isNeedCreatOrder) {
                                OrderSqlManager.delOrder(mRecipients);
                            } else {
                                // 当前订单ID
                                ChatOrderManage.this.orderId = jo.optString("orderId");
                                // 聊天轮数，未使用
                                jo.optInt("chatRoundNum", 0);
                                // 关闭标识true/false,true表示订单被关闭
                                boolean closeState = jo.optBoolean("closeState", false);
                                // 订单价值：大于0为咨询订单，否则为普通订单
                                int orderValue = jo.optInt("orderValue", 0);

                                // A closed order makes the order view appear, using the show
                                // animation.
                                if (closeState) {
                                    showHideOrderA(view,
                                            View.VISIBLE);
                                }

                                // optString yields an empty string when orderId is absent, and
                                // that case deletes the local row. Example: orderValue 30 stores
                                // state 2, and orderValue 0 stores state 1.
                                if (!StringUtils.isEmpty(ChatOrderManage.this.orderId)) {
                                    OrderBean order = new OrderBean();
                                    order.setRecipients(mRecipients);
                                    order.setUserId(UserManager.getInstance().getSaveID());
                                    order.setOrderId(ChatOrderManage.this.orderId);

                                    if (orderValue > 0) {
                                        orderState = 2;
                                    } else {
                                        orderState = 1;
                                    }
                                    order.setOrderState(orderState);
                                    OrderSqlManager.insertOrder(order);
                                } else {
                                    OrderSqlManager.delOrder(mRecipients);

                                }
                            }


                        } else {
                            ToastUtil.showMessage("查询订单状态失败(" + code + ")");
                        }
                        // The base handler runs after every branch, including the failure toast.
                        super.onEnd(code, msg, jo);
                    }

                    @Override
                    public void onFailure(String code, String err) {
                        ToastUtil.showMessage("查询订单状态失败(" + code + ")");
                        super.onFailure(code, err);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showMessage("查询订单状态失败");
                        super.onError();
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog opened before the request is closed here.
                        mActivity.hideDialog();
                        super.onFinish();
                    }

                });

    }

    /**
     * 请求创建订单
     */
    private boolean isCreateOrder;

    public void reqOrderCreate(final View view) {
        // Unlike the other requests, this one does not skip group chats.
        if (isCreateOrder || mRecipients.equals("84758200005287") || !mActivity.checkNetWork()) {
            return;
        }
        int orderType = 1;
        if (mActivity.isPeerChat()) {
            orderType = 2;
        }
        isCreateOrder = true;
        mActivity.showDialog();
        APIService.getInstance().reqOrderCreate(mActivity, orderType,
                mRecipients, new HttpHandler() {
                    @Override
                    public void onEnd(String code, String msg, JSONObject jo) {
                        if ("000".equals(code)) {
                            // On success the order counts as created, and the id and a state of 2
                            // or 1, chosen by orderValue as in reqOrderState, are written to the
                            // local table.
                            ChatOrderManage.this.isNeedCreatOrder = false;
                            ChatOrderManage.this.orderId = jo.optString("orderId");
                            OrderBean order = new OrderBean();
                            order.setRecipients(mRecipients);
                            order.setUserId(UserManager.getInstance().getSaveID());
                            order.setOrderId(ChatOrderManage.this.orderId);

                            int orderValue = jo.optInt("orderValue", 0);
                            if (orderValue > 0) {
                                orderState = 2;
                            } else {
                                orderState = 1;
                            }
                            order.setOrderState(orderState);
                            OrderSqlManager.insertOrder(order);
                        }
                        super.onEnd(code, msg, jo);
                    }

                    @Override
                    public void onFailure(String code, String err) {
                        super.onFailure(code, err);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                    @Override
                    public void onFinish() {
                        // The listener is notified before the guard flag is cleared.
                        if (mOnChatOrderManage != null) {
                            mOnChatOrderManage.onCreateOrder();
                        }
                        mActivity.hideDialog();
                        isCreateOrder = false;
                        super.onFinish();
                    }
                });

    }

    /**
     * 计算聊天轮数
     */
    public void reqCountNum(final View view) {
        // Returns early unless an order id is already cached in the field from an earlier state or
        // create reply.
        if (mActivity.isGroupWithin() || mRecipients.equals("84758200005287") || StringUtils.isEmpty(orderId) || !mActivity.checkNetWork()) {
            return;
        }
        int orderType = 1;
        if (mActivity.isPeerChat()) {
            orderType = 2;
        }
        APIService.getInstance().reqCountRounds(mActivity, orderType, mRecipients,
                orderId, new HttpHandler() {
                    @Override
                    public void onEnd(String code, String msg, JSONObject jo) {

                        if ("000".equals(code)) {
                            // The reply's id replaces the cached one. countNum is read but not
                            // used, and a closed order makes the order view appear.
                            ChatOrderManage.this.orderId = jo.optString("orderId");
                            jo.optInt("countNum", 0);
                            boolean closeState = jo.optBoolean(
                                    "closeState", false);// 关闭标识true/false,true表示订单被关闭

                            if (closeState) {
                                showHideOrderA(view,
                                        View.VISIBLE);
                            }
                        }
                        super.onEnd(code, msg, jo);
                    }

                    @Override
                    public void onFailure(String code, String err) {
                        super.onFailure(code, err);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                });
    }

    /**
     * 关闭确认提示
     */
    public void showCloseOrderRemindAlertDialog(final View view) {
        // The stored flag is true once the user ticked the box in the reminder dialog; after that,
        // closing goes straight to reqCloseOrder with no dialog.
        final SharedPreferences sp = mActivity.getSharedPreferences("red_point",
                Activity.MODE_PRIVATE);
        boolean showCloseOrderRemindAlertDialog = sp.getBoolean(
                "showCloseOrderRemindAlertDialog", false);
        if (showCloseOrderRemindAlertDialog) {
            reqCloseOrder(view);
        } else {
            CusCheckDialog mCusCheckDialog = new CusCheckDialog(
                    mActivity);
            mCusCheckDialog.setMsgText(R.string.dialog_check_msg);
            mCusCheckDialog
                    .setOnCusCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Every tick or untick is committed at once, even if the user then
                            // cancels, so the choice persists on its own.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("showCloseOrderRemindAlertDialog", isChecked);
                            editor.commit();
                        }
                    });
            mCusCheckDialog.setPositiveButton(R.string.dialog_btn_confim,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismisses first, then sends the close request with the same order
                            // view.
                            reqCloseOrder(view);
                        }
                    });
            mCusCheckDialog.setNegativeButton(R.string.dialog_btn_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        }
    }

    public void reqCloseOrder(final View view) {
        // Unlike the other requests, there is no check here for the fixed recipient id; the close
        // uses the cached orderId field.
        if (mActivity.isGroupWithin() || !mActivity.checkNetWork()) {
            return;
        }
        mActivity.showDialog();
        APIService.getInstance().reqCloseOrder(mActivity, orderId, new HttpHandler() {
            @Override
            public void onEnd(String code, String msg, JSONObject jo) {
                if ("000".equals(code)) {
                    String senderText = "";
                    // The notice text is chosen from orderState before it is reset below; a state
                    // of -1 leaves the text empty.
                    if (orderState == 1) {
                        senderText = "本次对话已关闭";
                    } else if (orderState == 2) {
                        senderText = "本次咨询已完成，咨询费已存入你的账户";
                    }
                    // Resets to the same values as onDestory, so the next order is looked up or
                    // created afresh.
                    ChatOrderManage.this.orderId = null;
                    orderState = -1;
                    isNeedCreatOrder = true;

                    showHideOrderA(view, View.GONE);

                    // 延时发送
                    final String mMessage = senderText;
                    // The notice is sent one second later through the handler, using the text
                    // captured in the final local.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.handleSendTextMessage(mMessage, 100, "通知");
                        }
                    }, 1000);
                    OrderSqlManager.delOrder(mRecipients);
                    ToastUtil.showMessage("订单关闭成功");
                } else if ("1023".equals(code)) {

                    ToastUtil.showMessage("订单不存在");


                } else if ("1021".equals(code)) {

                    ToastUtil.showMessage("订单已经关闭");


                } else if ("6006".equals(code)) {

                    ToastUtil.showMessage("订单不可关闭（聊天会合数不够）");


                } else {

                    ToastUtil.showMessage("订单关闭失败(" + code + ")");

                }
                super.onEnd(code, msg, jo);
            }

            @Override
            public void onFailure(String code, String err) {
                // Failure codes map to the same messages as in onEnd: 1023, 1021, 6006, then a
                // generic message that includes the code.
                if ("1023".equals(code)) {

                    ToastUtil.showMessage("订单不存在");

                } else if ("1021".equals(code)) {

                    ToastUtil.showMessage("订单已经关闭");

                } else if ("6006".equals(code)) {

                    ToastUtil.showMessage("订单不可关闭（聊天会合数不够）");


                } else {

                    ToastUtil.showMessage("订单关闭失败(" + code + ")");

                }

                super.onFailure(code, err);
            }

            @Override
            public void onError() {
                ToastUtil.showMessage("订单关闭失败");
                super.onError();
            }

            @Override
            public void onFinish() {
                mActivity.hideDialog();
                super.onFinish();
            }
        });
    }

    /**
     * 带动画显示或隐藏订单视图
     */
    public void showHideOrderA(final View view, final int visibility) {
        // Showing does nothing if the view is already visible. Hiding does nothing unless it is
        // visible, and sets GONE only when the hide animation ends, so the view stays on screen
        // while it animates.
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(mActivity,
                    R.anim.chat_order_show);
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(mActivity,
                        R.anim.chat_order_hide);
                view.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Clears the order fields and the listener, but keeps the activity, handler and recipient.
     */
    public void onDestory() {
        orderId = null;
        orderState = -1;
        isNeedCreatOrder = true;
        mOnChatOrderManage = null;
    }

    /**
     * 查询历史消息
     */
    public void reqHistoryMessage() {

        // For the fixed recipient id no request is made: history is marked fully pulled and what 2
        // is sent at once.
        if (mRecipients.equals("84758200005287")) {
            mActivity.isPullAllHMsg = true;
            mHandler.sendEmptyMessage(2);
            return;
        }

        // isLoadHMsging stops overlapping loads.
        if (mActivity.isLoadHMsging || mActivity.isPullAllHMsg
                || !mActivity.checkNetWork()) {
            return;
        }
        mActivity.showDialog();
        // The loading flag is set here and cleared in this class only on the error branches.
        mActivity.isLoadHMsging = true;

        final JSONObject param = new JSONObject();
        try {
            param.put("senderId", UserManager.getInstance().getSaveID());
            // receiverFlag is 4 for a peer chat inside a group, 3 for other peer chats, and 2 for
            // one-to-one chats, where receiverId replaces groupId.
            param.put("senderFlag", 1); // 谁是发送方

            if (mActivity.isPeerChat()) {
                param.put("groupId", mRecipients);
                if (mActivity.isGroupWithin()) {
                    param.put("receiverFlag", 4);
                } else {
                    param.put("receiverFlag", 3);
                }
            } else {
                param.put("receiverId", mRecipients);
                param.put("receiverFlag", 2);
            }

            // 以当前最早一条消息的时间作为查询起点
            ECMessage item = mActivity.getChattingAdapter().getItem(0);
            // When the adapter has no item at position 0, 0 is sent as dateParam.
            if (item != null) {
                param.put("dateParam", item.getMsgTime());
            } else {
                param.put("dateParam", 0);
            }
            param.put("id", 0);
            // The page size of 50 must match the pageNum passed to parseHistoryMessage below,
            // because a shorter page is what marks the end of history.
            param.put("pageSize", 50);

        } catch (Exception e) {
            // A JSON error is only printed, and the request still goes out with whatever fields
            // were already put.
            e.printStackTrace();
        }

        APIService.getInstance().reqHistoryMessage(mActivity, param,
                new HttpHandler() {

                    @Override
                    public void onEnd(String code, String msg, JSONObject jo) {
                        super.onEnd(code, msg, jo);
                        if ("000".equals(code)) {
                            parseHistoryMessage(jo, mRecipients, 50);
                        } else if ("001".equals(code)) {
                            mActivity.isPullAllHMsg = true;
                            mHandler.sendEmptyMessage(2);// 数据加载完毕;
                        } else {
                            ToastUtil.showMessage("数据加载失败(" + code + ")");
                            mActivity.hideDialog();
                            mActivity.isLoadHMsging = false;
                        }
                    }

                    @Override
                    public void onFailure(String code, String err) {
                        super.onFailure(code, err);
                        ToastUtil.showMessage("数据加载失败(" + code + ")");
                        mActivity.isLoadHMsging = false;
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showMessage("数据加载失败");
                        mActivity.isLoadHMsging = false;
                        super.onError();

                    }

                    @Override
                    public void onFinish() {
                        mActivity.hideDialog();
                        super.onFinish();
                    }
                });
    }


    /**
     * Parses and stores the page on a new thread, then signals the handler: what 1 when messages
     * were stored, what 2 when none came back. Example: 30 messages with pageNum 50 store all 30,
     * mark history fully pulled and still send what 1.
     */
    private void parseHistoryMessage(final JSONObject jo, final String mRecipients, final int pageNum) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<ECMessage> messages = JSONParsing
                        .parseHistoryMsg(jo, mRecipients);
                if (messages != null && !messages.isEmpty()) {
                    IMessageSqlManager.insertHistoryMessage(messages);
                    if (messages.size() < pageNum) {
                        mActivity.isPullAllHMsg = true;
                    }
                    mHandler.sendEmptyMessage(1);// 数据加载完毕;
                } else {
                    mActivity.isPullAllHMsg = true;
                    mHandler.sendEmptyMessage(2);// 数据加载完毕;
                }
            }
        }).start();
    }

}

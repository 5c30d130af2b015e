/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * Receives what the server holds for the logged-in account. Every call comes on the main thread.
 * This replacement delivers each new message through OnReceivedMessage; it has no offline batch,
 * group notices, receipts, customer-service desk or update notices of its own, so the other
 * methods are never called by it.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {

    /** A new message for the logged-in account (direction RECEIVE). */
    void OnReceivedMessage(ECMessage msg);

    /** A notice about a message (for example a recall). */
    void onReceiveMessageNotify(ECMessageNotify notice);

    /** A group system notice. */
    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    /** How many messages wait offline. */
    void onOfflineMessageCount(int count);

    /** How many of the offline messages to fetch (-1: all). */
    int onGetOfflineMessage();

    /** A batch of offline messages. */
    void onReceiveOfflineMessage(List<ECMessage> msgs);

    /** The offline batch is complete. */
    void onReceiveOfflineMessageCompletion();

    /** The version of the customer-service list. */
    void onServicePersonVersion(int version);

    /** A message from a customer-service desk. */
    void onReceiveDeskMessage(ECMessage msg);

    /** A newer SDK version is available. */
    void onSoftVersion(String url, int updateMode);
}

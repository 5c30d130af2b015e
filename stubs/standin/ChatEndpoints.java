/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The chat's endpoints (issue: Chat), answered from the store, the IM stand-in and the request
 * (callers: ui/chatting/ChatOrderManage, ChattingActivity, IMChattingHelper, ui/TumourLauncher.getRecordToken):
 *   srv/mobapp/adviceOrder/doctor/order/state/get.spr     reqOrderState  {orderType, doctorId, chattervoip, orderId?}
 *   srv/mobapp/adviceOrder/doctor/order/create.spr        reqOrderCreate {orderType, doctorId, chattervoip}
 *   srv/mobapp/adviceOrder/doctor/order/countNum.spr      reqCountRounds {..., orderId}
 *   srv/mobapp/adviceOrder/doctor/{orderId}/close.spr     reqCloseOrder  {doctorId}: 000, 1023 none, 1021 closed,
 *                                                          6006 too few rounds
 *   srv/mobapp/chat/record/getApp/chat/record.spr         reqHistoryMessage: the messages the IM stand-in carried
 *   groupChat.spr getPatientByGroupChatId                  the patient member of a chat group (IM stand-in groups)
 *   logon.spr sendWeiXinMessage                            kept in table "weixinNotices"
 *   srv/mobapp/doctorAssistantMsg/click.spr, arrive.spr   counted in table "assistantMsgs"
 *   srv/cdn/qiniu/get/token.spr                            the voice upload token and the address files are read at
 * whose uploads MeEndpoints' file store takes (POST <net>/qiniu/upload, GET <net>/qiniu/file/<key>)
 * An order is open until closed; each message the doctor sends counts one round; it may be closed (closeState)
 * after CLOSE_ROUNDS rounds. It records the chat's patient (patientName) and, for a work group's chat with a
 * patient, the group (groupId); its value is the group's price, or the doctor's own, when created.
 */
package standin;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatEndpoints {

    /** Rounds of chat before an order may be closed. */
    static final int CLOSE_ROUNDS = 1;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String ORDER = "srv/mobapp/adviceOrder/doctor/";

    private ChatEndpoints() {
    }

    static void register(final Backend backend) {
        backend.register(ORDER + "order/state/get.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return orderState(r);
            }
        });
        backend.register(ORDER + "order/create.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return orderCreate(r);
            }
        });
        backend.register(ORDER + "order/countNum.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return countRounds(r);
            }
        });
        backend.register(ORDER + "{orderId}/close.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return closeOrder(r);
            }
        });
        backend.register("srv/mobapp/chat/record/getApp/chat/record.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return history(r);
            }
        });
        backend.register("groupChat.spr?method=getPatientByGroupChatId", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return patientOfGroupChat(r);
            }
        });
        backend.register("logon.spr?method=sendWeiXinMessage", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject notice = new JSONObject(r.body.toString()).put("time", System.currentTimeMillis());
                r.store.table("weixinNotices").put(r.store.nextId(), notice);
                return Reply.ok(null);
            }
        });
        Endpoint assistant = new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Map<String, JSONObject> t = r.store.table("assistantMsgs");
                synchronized (t) {
                    JSONObject m = t.get(r.str("msgId"));
                    m = m == null ? new JSONObject().put("msgId", r.str("msgId")) : m;
                    String what = r.path.endsWith("click.spr") ? "clicks" : "arrivals";
                    t.put(r.str("msgId"), m.put(what, m.optInt(what) + 1));
                }
                return Reply.ok(null);
            }
        };
        backend.register("srv/mobapp/doctorAssistantMsg/click.spr", assistant);
        backend.register("srv/mobapp/doctorAssistantMsg/arrive.spr", assistant);
        backend.register("srv/cdn/qiniu/get/token.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                if (r.doctor() == null) {
                    return Reply.relogin();
                }
                return Reply.ok(new JSONObject().put("token", uploadToken(r.store, "records"))
                        .put("host", r.baseUrl + "/qiniu/file/"));
            }
        });
    }

    // ------------------------------------------------------------------ orders

    /** The doctor's open order with the chatter (of that id when given), or null. */
    private static JSONObject openOrder(Store store, String doctorId, String chatter, String orderId) {
        Map<String, JSONObject> orders = store.table("orders");
        synchronized (orders) {
            if (orderId.length() > 0) {
                JSONObject o = orders.get(orderId);
                return o != null && o.optString("doctorId").equals(doctorId) ? o : null;
            }
            for (JSONObject o : orders.values()) {
                if (o.optString("doctorId").equals(doctorId) && o.optString("chattervoip").equals(chatter)
                        && !o.optBoolean("closed")) {
                    return o;
                }
            }
            return null;
        }
    }

    /** createState true: no open order (none, or closed). */
    static Reply orderState(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        JSONObject o = openOrder(r.store, r.doctor().id, r.str("chattervoip"), r.str("orderId"));
        JSONObject body = new JSONObject();
        if (o == null || o.optBoolean("closed")) {
            return Reply.ok(body.put("createState", true));
        }
        synchronized (r.store.table("orders")) {
            return Reply.ok(body.put("createState", false).put("orderId", o.getString("orderId"))
                    .put("chatRoundNum", o.optInt("countNum")).put("closeState", o.optInt("countNum") >= CLOSE_ROUNDS)
                    .put("orderValue", o.optInt("orderValue")));
        }
    }

    /** Opens an order (or gives the one that is open) at the doctor's price. */
    static Reply orderCreate(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String chatter = r.str("chattervoip");
        if (chatter.length() == 0) {
            return Reply.code(Reply.BAD_PARAMS, "chattervoip");
        }
        Map<String, JSONObject> orders = r.store.table("orders");
        synchronized (orders) {
            JSONObject o = openOrder(r.store, d.id, chatter, "");
            if (o == null) {
                // the chat's patient; a work group's chat with a patient (GroupEndpoints' chatgroups, keyed
                // groupId/patientId) is that group's consultation, at the group's price, else the doctor's own
                String[] key = {"", ""}; // groupId, patientId
                Map<String, JSONObject> chats = r.store.table(GroupEndpoints.CHAT_GROUPS);
                synchronized (chats) {
                    for (Map.Entry<String, JSONObject> chat : chats.entrySet()) {
                        if (chatter.equals(chat.getValue().optString("rlGroupId"))) {
                            key = chat.getKey().split("/");
                        }
                    }
                }
                List<JSONObject> patient = key[1].length() > 0
                        ? ToolEndpoints.rows(r.store, "patients", "patientId", key[1])
                        : ToolEndpoints.rows(r.store, "patients", "voipAccount", chatter);
                String groupId = key[0];
                String patientName = patient.isEmpty() ? "" : patient.get(0).optString("name");
                int value = IncomeEndpoints.orderValue(r.store, d.id, groupId);
                o = new JSONObject().put("orderId", r.store.nextId()).put("doctorId", d.id)
                        .put("chattervoip", chatter).put("orderType", r.str("orderType")).put("countNum", 0)
                        .put("orderValue", value).put("closed", false).put("patientName", patientName)
                        .put("groupId", groupId);
                orders.put(o.getString("orderId"), o);
            }
            return Reply.ok(new JSONObject().put("orderId", o.getString("orderId"))
                    .put("orderValue", o.optInt("orderValue")));
        }
    }

    static Reply countRounds(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        Map<String, JSONObject> orders = r.store.table("orders");
        synchronized (orders) {
            JSONObject o = openOrder(r.store, r.doctor().id, r.str("chattervoip"), r.str("orderId"));
            if (o == null || o.optBoolean("closed")) {
                return Reply.code("1023", "订单不存在");
            }
            o.put("countNum", o.optInt("countNum") + 1);
            return Reply.ok(new JSONObject().put("orderId", o.getString("orderId"))
                    .put("countNum", o.optInt("countNum")).put("closeState", o.optInt("countNum") >= CLOSE_ROUNDS));
        }
    }

    static Reply closeOrder(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        Map<String, JSONObject> orders = r.store.table("orders");
        synchronized (orders) {
            JSONObject o = openOrder(r.store, d.id, "", r.str("orderId"));
            if (o == null) {
                return Reply.code("1023", "订单不存在");
            }
            if (o.optBoolean("closed")) {
                return Reply.code("1021", "订单已经关闭");
            }
            if (o.optInt("countNum") < CLOSE_ROUNDS) {
                return Reply.code("6006", "订单不可关闭");
            }
            o.put("closed", true).put("closeTime", System.currentTimeMillis());
            return Reply.ok(null);
        }
    }

    // ------------------------------------------------------------------ chat record

    /**
     * {senderId, receiverId | groupId, dateParam, pageSize}: the messages between the doctor and the receiver
     * (or to the group) sent before dateParam (0: the newest), newest first; 001 when there are none.
     */
    static Reply history(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String peer = r.str("groupId").length() > 0 ? r.str("groupId") : r.str("receiverId");
        long before = r.str("dateParam").matches("\\d+") ? Long.parseLong(r.str("dateParam")) : 0;
        int size = r.str("pageSize").matches("\\d+") ? Integer.parseInt(r.str("pageSize")) : 50;
        List<JSONObject> messages = ImService.history(d.voipAccount, peer, before, size);
        if (messages.isEmpty()) {
            return Reply.empty(new JSONObject().put("chatRecordInfo", new JSONArray()));
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            String type = m.optString("type");
            int msgType = "TXT".equals(type) ? 1 : "VOICE".equals(type) ? 2 : "IMAGE".equals(type) ? 4
                    : "FILE".equals(type) ? 5 : 3;
            list.put(new JSONObject().put("msgType", msgType).put("msgContent", m.optString("text"))
                    .put("msgFileUrl", m.optString("remoteUrl")).put("msgFileName", m.optString("fileName"))
                    .put("msgFileSize", m.optLong("length")).put("msgDomain", m.optString("userData"))
                    .put("msgId", m.optString("msgId")).put("dateCreated", m.optLong("time"))
                    .put("msgSender", m.optString("from")).put("receiverName", m.optString("to"))
                    .put("identity", m.optString("from").equals(d.voipAccount) ? 1 : 2));
        }
        return Reply.ok(new JSONObject().put("chatRecordInfo", list));
    }

    /** {groupChatId}: the member of the chat group who is not a doctor; wechatid from table "patients". */
    static Reply patientOfGroupChat(Request r) throws JSONException {
        List<String> members = ImService.groupMembers(r.str("groupChatId"));
        if (members == null) {
            return Reply.code("1023", "没有这个群聊");
        }
        for (String m : members) {
            if (r.store.doctorByVoip(m) == null) {
                List<JSONObject> patient = ToolEndpoints.rows(r.store, "patients", "voipAccount", m);
                String wechatid = patient.isEmpty() ? "" : patient.get(patient.size() - 1).optString("wechatid");
                return Reply.ok(new JSONObject().put("voipAccount", m).put("wechatid", wechatid));
            }
        }
        return Reply.empty(null);
    }

    // ------------------------------------------------------------------ qiniu uploads

    /** A token of qiniu's shape (access key : sign : url-safe base64 of the put policy), kept as issued. */
    static String uploadToken(Store store, String scope) throws JSONException {
        String policy = new JSONObject().put("scope", scope)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        // The middle part of this token is random hex and signs nothing, and the access key is the
        // fixed word "standin", unlike a real Qiniu upload token, whose middle part is the
        // URL-safe base64 HMAC-SHA1 of the encoded put policy under the account's secret key, so
        // Qiniu's own servers would refuse it.
        String token = "standin:" + Store.randomHex(16) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF_8));
        store.table("uploadTokens").put(token, new JSONObject().put("scope", scope));
        return token;
    }
}

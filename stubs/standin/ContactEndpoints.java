/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The contacts' and patients' endpoints (issue: Contacts and patients), answered from the store:
 *   srv/mobapp/contact/list.spr, .../group/patient/relation/allList.spr   the doctor's patients, paged by incmntInfo
 *   srv/mobapp/patient/{pid}/info/detail.spr                               a patient's details
 *   srv/mobapp/contact/request/add.spr, .../relation/request/allow.spr     accepting a patient's request
 *   srv/mobapp/contact/delete.spr, .../relation/dc/request/del.spr         removing a patient
 *   groupsDC.spr updatePatientRemark, newDoctorPatient                     remark; adding a patient by phone
 *   groupsDC.spr getDoctorPatient                                          a doctor's patients (older screens)
 *   srv/IM/phone/callback.spr, remind.spr getRemindNext, srv/mobapp/chatgroup/create.spr
 *   srv/mobapp/group/{gid}/tag/...                                         a work group's tags
 * Patients belong to the patient app: addPatient, askToAdd, befriend, addGroupPatient and askToJoinGroup put
 * them in the store as that side would; answerSurvey answers a questionnaire. Tables: "patients" (patientId → patient), "contacts"
 * (doctorId/patientId → relation), "groupPatients" (groupId/patientId → relation, which GroupEndpoints' group
 * patient list and add also use; the group's doctors are the group's own), "tags",
 * "patientTags" (tagId/patientId), "reminds" (ToolEndpoints'; read: remindId, patientId, groupsWorkId, date, stateId,
 * dayTime, startDate, countMsg), GroupEndpoints' "chatgroups", "calls". A relation's relationStatus: 0 patient of the doctor, 1 removed,
 * 2 asking to be added; each change takes a new seq, which incmntInfo pages by.
 * When the doctor gains a patient, the patient's account sends the doctor an IM notice (userData f "70"),
 * on which the app syncs its contacts; a new request comes as a notice with f "200"; a request to join a work
 * group as one with f "202" to each of its doctors, and its acceptance as the group's notice with f "205".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ContactEndpoints {

    static final String FRIEND = "0";
    static final String REMOVED = "1";
    static final String ASKING = "2";
    /** A work group's patients: groupId/patientId → {groupId, patientId, fromDoctorId, relationStatus, ownRemark}. */
    static final String GROUP_PATIENTS = "groupPatients";
    /** Rows per page of a paged list. */
    static final int PAGE = 20;
    /** Tags a patient may have in a group. */
    static final int MAX_TAGS = 10;

    private ContactEndpoints() {
    }

    // ------------------------------------------------------------------ the patient app's side

    /** A patient registered through the patient app, with an IM account of its own. */
    public static JSONObject addPatient(Store store, String name, String phone) throws JSONException {
        String id = store.nextId();
        JSONObject p = new JSONObject();
        p.put("patientId", id);
        p.put("name", name);
        p.put("phone", phone);
        p.put("voipAccount", "p" + id);
        p.put("wechatid", "");
        p.put("headImg", "");
        p.put("sex", "1");
        p.put("birthday", "1960-01-01");
        p.put("tumourType", "1");
        p.put("cancerTypeName", "肺癌");
        p.put("userType", "0"); // a patient ("1": a family member)
        p.put("addressProvince", "北京");
        p.put("addressCity", "北京");
        p.put("hospitalNo", "");
        store.table("patients").put(id, p);
        return p;
    }

    /** The patient asks the doctor to add them; the doctor's app hears of it by an IM notice. */
    public static void askToAdd(Store store, Store.Doctor doctor, String patientId, String remark)
            throws JSONException {
        JSONObject rel = relation(store, doctor.id, patientId);
        rel.put("relationStatus", ASKING);
        rel.put("reqRemark", remark);
        rel.put("addtType", 0);
        touch(store, rel);
        notice(store, doctor, patientId, "200", "请求添加您为医生");
    }

    /** The patient became the doctor's in the patient app (by the doctor's QR code, say). */
    public static void befriend(Store store, Store.Doctor doctor, String patientId) throws JSONException {
        JSONObject rel = relation(store, doctor.id, patientId);
        rel.put("relationStatus", FRIEND);
        touch(store, rel);
    }

    /** The patient is in the work group (GroupEndpoints'), brought in by fromDoctorId; returns the relation. */
    public static JSONObject addGroupPatient(Store store, String groupId, String patientId, String fromDoctorId)
            throws JSONException {
        JSONObject rel = groupRelation(store, groupId, patientId);
        rel.put("fromDoctorId", fromDoctorId);
        setGroupStatus(store, rel, FRIEND);
        return rel;
    }

    /**
     * The patient asks to join the work group by the group QR code of fromDoctorId; each of the group's doctors
     * hears of it by an IM notice (f "202").
     */
    public static void askToJoinGroup(Store store, String groupId, String patientId, String fromDoctorId,
            String remark) throws JSONException {
        JSONObject rel = groupRelation(store, groupId, patientId);
        rel.put("fromDoctorId", fromDoctorId);
        rel.put("reqRemark", remark);
        setGroupStatus(store, rel, ASKING);
        noticeGroup(store, rel, "202", "申请加入工作组");
    }

    /**
     * The patient answers the questionnaire the doctor sent (ToolEndpoints.sendSurvey): the reply is kept, the
     * questionnaire sent is answered (replyId, surveyStatus 1), and the answered one goes to the doctor (form 143).
     * Returns the replyId, or null when no such questionnaire waits for the patient's answer.
     */
    public static String answerSurvey(Store store, String patientId, String surveyId, List<String> answers)
            throws JSONException {
        for (JSONObject sent : values(store.table("surveySends"))) {
            if (sent.optString("patientId").equals(patientId) && sent.optString("surveyId").equals(surveyId)
                    && sent.optString("replyId").length() == 0) {
                String replyId = store.nextId();
                store.table("surveyReplies").put(replyId, new JSONObject().put("replyId", replyId)
                        .put("surveyId", surveyId).put("patientId", patientId).put("answers", new JSONArray(answers)));
                sent.put("replyId", replyId).put("surveyStatus", "1");
                notice(store, store.doctorById(sent.getString("doctorId")), patientId, "143",
                        ToolEndpoints.examine(surveyId, replyId, "1"));
                return replyId;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ endpoints

    static void register(Backend backend) {
        backend.register("srv/mobapp/contact/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return contactList(r);
            }
        });
        backend.register("srv/mobapp/group/patient/relation/allList.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return groupMemberList(r);
            }
        });
        backend.register("srv/mobapp/patient/{patientId}/info/detail.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONObject p = r.store.table("patients").get(r.str("patientId"));
                return p == null ? Reply.code("2000", "用户不存在") : Reply.ok(new JSONObject(p.toString()));
            }
        });
        backend.register("srv/mobapp/contact/request/add.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return accept(r);
            }
        });
        backend.register("srv/mobapp/group/patient/relation/request/allow.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return acceptToGroup(r);
            }
        });
        backend.register("srv/mobapp/contact/delete.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return delete(r);
            }
        });
        backend.register("groupsDC.spr?method=updatePatientRemark", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return remark(r);
            }
        });
        backend.register("groupsDC.spr?method=newDoctorPatient", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return addByPhone(r);
            }
        });
        backend.register("groupsDC.spr?method=getDoctorPatient", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return doctorPatients(r);
            }
        });
        backend.register("srv/IM/phone/callback.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return callback(r);
            }
        });
        backend.register("remind.spr?method=getRemindNext", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return remindNext(r);
            }
        });
        backend.register("srv/mobapp/chatgroup/create.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return chatGroup(r);
            }
        });
        backend.register("srv/mobapp/group/patient/relation/dc/request/del.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return deleteFromGroup(r);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return tagList(r);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/patient/{patientId}/listTags.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return patientTags(r);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/create.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return addTag(r);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/modify.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return modifyTag(r);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/patient/batchEnteraTag.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return tagPatients(r, true);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/patient/batchDropaTag.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return tagPatients(r, false);
            }
        });
        backend.register("srv/mobapp/group/{groupId}/tag/patient/{patientId}/resetAllTags.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return resetTags(r);
            }
        });
    }

    /** {doctorId, incmntInfo} → the doctor's relations changed since the cursor. */
    static Reply contactList(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rel : values(r.store.table("contacts"))) {
            if (d.id.equals(rel.optString("doctorId"))) {
                rows.add(rel);
            }
        }
        return page(r, rows);
    }

    /** {doctorId, groupType, mebType, incmntInfo}: the patients of the doctor's groups; mebType 2: only requests. */
    static Reply groupMemberList(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        boolean requests = "2".equals(r.str("mebType"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rel : values(r.store.table(GROUP_PATIENTS))) {
            JSONObject group = groupOf(r.store, rel, d.id);
            if (group != null && (!requests || ASKING.equals(rel.optString("relationStatus")))) {
                Store.Doctor from = r.store.doctorById(rel.optString("fromDoctorId"));
                rows.add(new JSONObject(rel.toString()).put("groupName", group.optString("groupName"))
                        .put("rlGroupId", group.optString("rlGroupId"))
                        .put("fromDoctorName", from == null ? "" : from.name));
            }
        }
        return page(r, rows);
    }

    /** {doctorId, patientId, opType (0 accept), addType}. */
    static Reply accept(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String patientId = r.str("patientId");
        JSONObject rel = r.store.table("contacts").get(d.id + "/" + patientId);
        if (rel == null || REMOVED.equals(rel.optString("relationStatus"))) {
            return Reply.code("2000", "用户不存在");
        }
        if (FRIEND.equals(rel.optString("relationStatus"))) {
            return Reply.code("2001", "已经是好友");
        }
        boolean yes = "0".equals(r.str("opType"));
        rel.put("relationStatus", yes ? FRIEND : REMOVED);
        touch(r.store, rel);
        if (yes) {
            notice(r.store, d, patientId, "70", "我们已经是好友了");
        }
        return Reply.ok(null);
    }

    /** {patientId, opDoctorId, opType, groupId}: a patient's request to join a work group. */
    static Reply acceptToGroup(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject rel = r.store.table(GROUP_PATIENTS).get(r.str("groupId") + "/" + r.str("patientId"));
        if (rel == null || groupOf(r.store, rel, d.id) == null) {
            return Reply.code("2008", "工作组不存在");
        }
        if (!ASKING.equals(rel.optString("relationStatus"))) {
            return Reply.code("2001", "已经在工作组中");
        }
        rel.put("fromDoctorId", d.id);
        boolean yes = "0".equals(r.str("opType"));
        setGroupStatus(r.store, rel, yes ? FRIEND : REMOVED);
        if (yes) {
            noticeGroup(r.store, rel, "205", "已加入工作组");
        }
        return Reply.ok(null);
    }

    /** {doctorId, patientId}: the patient is no longer the doctor's. */
    static Reply delete(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject rel = r.store.table("contacts").get(d.id + "/" + r.str("patientId"));
        if (rel == null || !FRIEND.equals(rel.optString("relationStatus"))) {
            return Reply.code("2002", "医患关系不存在");
        }
        rel.put("relationStatus", REMOVED);
        touch(r.store, rel);
        return Reply.ok(null);
    }

    /** {doctorId, patientId, remark2} → result success. */
    static Reply remark(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject rel = r.store.table("contacts").get(d.id + "/" + r.str("patientId"));
        if (rel == null || !FRIEND.equals(rel.optString("relationStatus"))) {
            return Reply.code("2002", "医患关系不存在");
        }
        rel.put("ownRemark", r.str("remark2"));
        touch(r.store, rel);
        JSONObject body = new JSONObject();
        body.put("result", "success");
        return Reply.ok(body);
    }

    /** {telNo, toTelNo, type, groupType, groupStart, collaborationId} → resultCode (000, 2000 no such patient, 2001). */
    static Reply addByPhone(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject patient = null;
        for (JSONObject p : values(r.store.table("patients"))) {
            if (p.optString("phone").equals(r.str("toTelNo").replace(" ", ""))) {
                patient = p;
            }
        }
        JSONObject body = new JSONObject();
        if (patient == null) {
            body.put("resultCode", "2000");
            return Reply.ok(body);
        }
        String patientId = patient.optString("patientId");
        JSONObject rel = relation(r.store, d.id, patientId);
        if (FRIEND.equals(rel.optString("relationStatus"))) {
            body.put("resultCode", "2001");
            return Reply.ok(body);
        }
        rel.put("relationStatus", FRIEND);
        rel.put("addtType", 1);
        touch(r.store, rel);
        notice(r.store, d, patientId, "70", "我们已经是好友了");
        body.put("resultCode", "000");
        return Reply.ok(body);
    }

    /** {telNo}: the relations of the doctor with that phone → result "success", list (deleteFlag: relationStatus) */
    static Reply doctorPatients(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        Store.Doctor d = r.store.doctorByPhone(r.str("telNo"));
        if (d == null) {
            return Reply.code("2000", "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject rel : values(r.store.table("contacts"))) {
            JSONObject p = r.store.table("patients").get(rel.optString("patientId"));
            if (p != null && d.id.equals(rel.optString("doctorId"))) {
                list.put(new JSONObject().put("userId", p.optString("patientId")).put("name", p.optString("name"))
                        .put("telNo", p.optString("phone")).put("voipAccount", p.optString("voipAccount"))
                        .put("headimg", p.optString("headImg")).put("SEX", p.optString("sex"))
                        .put("BIRTHDAY", p.optString("birthday")).put("CANCERTYPENAME", p.optString("cancerTypeName"))
                        .put("userType", p.optString("userType")).put("remark", rel.optString("ownRemark"))
                        .put("deleteFlag", rel.optString("relationStatus")).put("addtType", rel.optInt("addtType")));
            }
        }
        return Reply.ok(new JSONObject().put("result", "success").put("list", list));
    }

    /** {from, to, doctorId, userId}: a free call that rings the doctor, then the patient. */
    static Reply callback(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        if (r.str("from").length() == 0 || r.str("to").length() == 0) {
            return Reply.code(Reply.BAD_PARAMS, "号码不能为空");
        }
        JSONObject call = new JSONObject();
        call.put("from", r.str("from"));
        call.put("to", r.str("to"));
        call.put("doctorId", r.str("doctorId"));
        call.put("userId", r.str("userId"));
        r.store.table("calls").put(r.store.nextId(), call);
        System.out.println("[standin] call " + r.str("from") + " -> " + r.str("to"));
        return Reply.ok(null);
    }

    /** {userType, patientId, groupId} → the patient's next visit (in the work group groupId, if any) from today on; 001: none. */
    static Reply remindNext(Request r) throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject next = null;
        for (JSONObject rm : values(r.store.table("reminds"))) {
            if (rm.optString("patientId").equals(r.str("patientId"))
                    && rm.optString("groupsWorkId").equals(r.str("groupId"))
                    && rm.optString("date").compareTo(today) >= 0
                    && (next == null || rm.optString("date").compareTo(next.optString("date")) < 0)) {
                next = rm;
            }
        }
        return next == null ? Reply.empty(null) : Reply.ok(new JSONObject(next.toString()));
    }

    /** {doctorId, groupId, patientId} → the chat of the group's doctors with the patient. */
    static Reply chatGroup(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String key = r.str("groupId") + "/" + r.str("patientId");
        JSONObject rel = r.store.table(GROUP_PATIENTS).get(key);
        JSONObject patient = r.store.table("patients").get(r.str("patientId"));
        JSONObject group = rel == null ? null : groupOf(r.store, rel, d.id);
        if (group == null || patient == null) {
            return Reply.code("2008", "工作组不存在");
        }
        Map<String, JSONObject> chats = r.store.table(GroupEndpoints.CHAT_GROUPS);
        JSONObject chat = chats.get(key);
        if (chat == null) {
            chat = GroupEndpoints.chatMembers(r.store, group, patient, new JSONObject());
            chat.put("groupName", group.optString("groupName") + "-" + patient.optString("name"));
            chat.put("groupsChatId", r.store.nextId());
            chats.put(key, chat);
        }
        return Reply.ok(new JSONObject(chat.toString()));
    }

    /** {patientId, opDoctorId, groupId}: only the doctor who brought the patient in may remove them (2003). */
    static Reply deleteFromGroup(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject rel = r.store.table(GROUP_PATIENTS).get(r.str("groupId") + "/" + r.str("patientId"));
        if (rel == null || groupOf(r.store, rel, d.id) == null || !FRIEND.equals(rel.optString("relationStatus"))) {
            return Reply.code("2008", "工作组关系不存在");
        }
        if (!d.id.equals(rel.optString("fromDoctorId"))) {
            return Reply.code("2003", "无操作权限");
        }
        setGroupStatus(r.store, rel, REMOVED);
        return Reply.ok(null);
    }

    /** {doctorId, incmntInfo} → the group's tags changed since the cursor: tagId, tagName, deleteFlag. */
    static Reply tagList(Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject tag : values(r.store.table("tags"))) {
            if (tag.optString("groupId").equals(r.str("groupId"))) {
                rows.add(tag);
            }
        }
        return page(r, rows);
    }

    /** {doctorId} → the patient's tags in the group: tagId, tagName. */
    static Reply patientTags(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        Map<String, JSONObject> tags = r.store.table("tags");
        for (JSONObject pt : values(r.store.table("patientTags"))) {
            JSONObject tag = tags.get(pt.optString("tagId"));
            if (pt.optString("patientId").equals(r.str("patientId")) && tag != null
                    && tag.optString("groupId").equals(r.str("groupId")) && tag.optInt("deleteFlag") == 0) {
                list.put(new JSONObject(tag.toString()));
            }
        }
        JSONObject body = new JSONObject();
        body.put("list", list);
        return Reply.ok(body);
    }

    /** {doctorId, tagName} → tagId; 1002 for an empty name or one the group has. */
    static Reply addTag(Request r) throws JSONException {
        String name = r.str("tagName").trim();
        if (name.length() == 0 || tagNamed(r, name) != null) {
            return Reply.code(Reply.BAD_PARAMS, "标签名为空或已存在");
        }
        JSONObject tag = new JSONObject();
        tag.put("tagId", r.store.nextId());
        tag.put("tagName", name);
        tag.put("groupId", r.str("groupId"));
        tag.put("deleteFlag", 0);
        touch(r.store, tag);
        r.store.table("tags").put(tag.getString("tagId"), tag);
        JSONObject body = new JSONObject();
        body.put("tagId", tag.getString("tagId"));
        return Reply.ok(body);
    }

    /** {tagId, doctorId, newTagName}; 3008: no such tag. */
    static Reply modifyTag(Request r) throws JSONException {
        JSONObject tag = tag(r, r.str("tagId"));
        if (tag == null) {
            return Reply.code("3008", "标签不存在");
        }
        String name = r.str("newTagName").trim();
        JSONObject same = tagNamed(r, name);
        if (name.length() == 0 || same != null && same != tag) {
            return Reply.code(Reply.BAD_PARAMS, "标签名为空或已存在");
        }
        tag.put("tagName", name);
        touch(r.store, tag);
        return Reply.ok(null);
    }

    /** {tagId, doctorId, patientIds[]}: puts the patients in the tag (1002: one would pass 10 tags), or takes them out. */
    static Reply tagPatients(Request r, boolean enter) throws JSONException {
        JSONObject tag = tag(r, r.str("tagId"));
        JSONArray ids = r.body.optJSONArray("patientIds");
        if (tag == null) {
            return Reply.code("3008", "标签不存在");
        }
        if (ids == null || ids.length() == 0) {
            return Reply.code(Reply.BAD_PARAMS, "没有选择患者");
        }
        Map<String, JSONObject> t = r.store.table("patientTags");
        for (int i = 0; enter && i < ids.length(); i++) {
            String key = tag.getString("tagId") + "/" + ids.optString(i);
            if (tagsOf(r, ids.optString(i)) >= MAX_TAGS && !t.containsKey(key)) {
                return Reply.code(Reply.BAD_PARAMS, "患者最多设置10个标签");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            String key = tag.getString("tagId") + "/" + ids.optString(i);
            if (enter) {
                JSONObject pt = new JSONObject();
                pt.put("tagId", tag.getString("tagId"));
                pt.put("patientId", ids.optString(i));
                t.put(key, pt);
            } else {
                t.remove(key);
            }
        }
        return Reply.ok(null);
    }

    /** {doctorId, tagIds[]}: the patient's tags in the group become exactly these; 3008: one is unknown. */
    static Reply resetTags(Request r) throws JSONException {
        JSONArray ids = r.body.optJSONArray("tagIds");
        List<JSONObject> tags = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = tag(r, ids.optString(i));
            if (tag == null) {
                return Reply.code("3008", "标签不存在");
            }
            tags.add(tag);
        }
        Map<String, JSONObject> t = r.store.table("patientTags");
        String patientId = r.str("patientId");
        synchronized (t) {
            for (JSONObject tag : values(r.store.table("tags"))) {
                if (tag.optString("groupId").equals(r.str("groupId"))) {
                    t.remove(tag.optString("tagId") + "/" + patientId);
                }
            }
            for (JSONObject tag : tags) {
                JSONObject pt = new JSONObject();
                pt.put("tagId", tag.getString("tagId"));
                pt.put("patientId", patientId);
                t.put(tag.getString("tagId") + "/" + patientId, pt);
            }
        }
        return Reply.ok(null);
    }

    // ------------------------------------------------------------------ helpers

    /** The relation of a doctor and a patient, made (not yet a patient of the doctor) when there is none. */
    private static JSONObject relation(Store store, String doctorId, String patientId) throws JSONException {
        Map<String, JSONObject> t = store.table("contacts");
        synchronized (t) {
            JSONObject rel = t.get(doctorId + "/" + patientId);
            if (rel == null) {
                rel = new JSONObject();
                rel.put("doctorId", doctorId);
                rel.put("patientId", patientId);
                rel.put("relationStatus", REMOVED);
                rel.put("ownRemark", "");
                rel.put("reqRemark", "");
                rel.put("addtType", 0);
                t.put(doctorId + "/" + patientId, rel);
            }
            return rel;
        }
    }

    private static JSONObject groupRelation(Store store, String groupId, String patientId) throws JSONException {
        Map<String, JSONObject> t = store.table(GROUP_PATIENTS);
        synchronized (t) {
            JSONObject rel = t.get(groupId + "/" + patientId);
            if (rel == null) {
                rel = new JSONObject();
                rel.put("groupId", groupId);
                rel.put("patientId", patientId);
                rel.put("ownRemark", "");
                rel.put("reqRemark", "");
                t.put(groupId + "/" + patientId, rel);
            }
            return rel;
        }
    }

    /** A work group relation's new status; the group's chat with the patient, if there is one, follows it. */
    private static void setGroupStatus(Store store, JSONObject rel, String status) throws JSONException {
        rel.put("relationStatus", status);
        touch(store, rel);
        JSONObject chat = store.table(GroupEndpoints.CHAT_GROUPS).get(rel.optString("groupId") + "/"
                + rel.optString("patientId"));
        if (chat != null) {
            GroupEndpoints.chatMembers(store, store.table(GroupEndpoints.GROUPS).get(rel.optString("groupId")),
                    store.table("patients").get(rel.optString("patientId")), chat);
        }
    }

    /** Marks a record changed, so the next page after an earlier cursor carries it. */
    private static void touch(Store store, JSONObject record) throws JSONException {
        record.put("seq", Long.parseLong(store.nextId()));
    }

    /**
     * The records after the cursor (incmntInfo.seq), oldest change first, PAGE at a time: a relation comes with
     * its patient's fields. incmntInfo.fin: nothing is left after this page.
     */
    private static Reply page(Request r, List<JSONObject> rows) throws JSONException {
        long since = 0;
        String info = r.str("incmntInfo");
        if (info.startsWith("{")) {
            since = new JSONObject(info).optLong("seq");
        }
        List<JSONObject> after = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.optLong("seq") > since) {
                after.add(row);
            }
        }
        Collections.sort(after, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("seq"), b.optLong("seq"));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < after.size() && i < PAGE; i++) {
            JSONObject row = new JSONObject(after.get(i).toString());
            JSONObject patient = r.store.table("patients").get(row.optString("patientId"));
            if (patient != null) {
                row.put("name", patient.optString("name"));
                row.put("headImg", patient.optString("headImg"));
                row.put("phone", patient.optString("phone"));
                row.put("wechatid", patient.optString("wechatid"));
                row.put("voipAccount", patient.optString("voipAccount"));
                row.put("userType", patient.optString("userType"));
            }
            since = row.optLong("seq");
            list.put(row);
        }
        JSONObject incmntInfo = new JSONObject();
        incmntInfo.put("seq", since);
        incmntInfo.put("fin", after.size() <= PAGE);
        JSONObject body = new JSONObject();
        body.put("list", list);
        body.put("incmntInfo", incmntInfo);
        return Reply.ok(body);
    }

    /** How many of the group's tags the patient has. */
    private static int tagsOf(Request r, String patientId) {
        int n = 0;
        for (JSONObject pt : values(r.store.table("patientTags"))) {
            if (pt.optString("patientId").equals(patientId) && tag(r, pt.optString("tagId")) != null) {
                n++;
            }
        }
        return n;
    }

    /** The relation's work group (GroupEndpoints'), if the doctor is now one of its doctors; else null. */
    private static JSONObject groupOf(Store store, JSONObject rel, String doctorId) {
        JSONObject group = store.table(GroupEndpoints.GROUPS).get(rel.optString("groupId"));
        return group != null && IncomeEndpoints.isMember(group, doctorId) ? group : null;
    }

    /** The group's tag with this id (not deleted), or null. */
    private static JSONObject tag(Request r, String tagId) {
        JSONObject tag = r.store.table("tags").get(tagId);
        return tag != null && tag.optString("groupId").equals(r.str("groupId")) && tag.optInt("deleteFlag") == 0
                ? tag : null;
    }

    private static JSONObject tagNamed(Request r, String name) {
        for (JSONObject tag : values(r.store.table("tags"))) {
            if (tag.optString("groupId").equals(r.str("groupId")) && tag.optInt("deleteFlag") == 0
                    && tag.optString("tagName").equals(name)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The patient's IM account tells each of the relation's group's doctors. The acceptance (f "205") is a notice
     * of the group: its userData names the group's IM group as its conversation ("i") and no sender ("a"); its
     * text begins with the patient's name.
     */
    private static void noticeGroup(Store store, JSONObject rel, String form, String text) throws JSONException {
        JSONObject group = store.table(GroupEndpoints.GROUPS).get(rel.getString("groupId"));
        JSONArray doctors = group.getJSONArray("doctors");
        JSONObject patient = store.table("patients").get(rel.getString("patientId"));
        for (int i = 0; i < doctors.length(); i++) {
            Store.Doctor doctor = store.doctorById(doctors.getJSONObject(i).getString("doctorId"));
            if ("205".equals(form)) {
                ImService.sendText(patient.optString("voipAccount"), doctor.voipAccount,
                        patient.optString("name") + text,
                        new JSONObject().put("f", form).put("i", group.optString("rlGroupId")).toString());
            } else {
                notice(store, doctor, rel.getString("patientId"), form, text);
            }
        }
    }

    /** The patient's IM account tells the doctor's app (userData "f": the notice's form number). */
    private static void notice(Store store, Store.Doctor doctor, String patientId, String form, String text)
            throws JSONException {
        JSONObject patient = store.table("patients").get(patientId);
        if (patient == null) {
            return;
        }
        JSONObject userData = new JSONObject();
        userData.put("a", "pa");
        userData.put("b", patient.optString("voipAccount"));
        userData.put("c", patient.optString("name"));
        userData.put("d", patient.optString("phone"));
        userData.put("e", patient.optString("headImg"));
        userData.put("f", form);
        userData.put("j", patientId);
        ImService.sendText(patient.optString("voipAccount"), doctor.voipAccount, text, userData.toString());
    }

    private static List<JSONObject> values(Map<String, JSONObject> table) {
        synchronized (table) {
            return new ArrayList<JSONObject>(table.values());
        }
    }
}

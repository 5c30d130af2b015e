/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the work groups' endpoints (issue: Groups). Callers: CreateNewGroupModifyActivity, the doctor
 * pickers (DepartmentDoctor*, AddDoctorActivity, AddDoctorActivity2), GroupsFragment, GroupDetailActivity and
 * its screens, GroupAddPatientAdapter, PatientsDetailsActivity, TransmitActivity, LoginSuccessfulRequestNewWork.
 *   srv/mobapp/group/addmember/create.spr                 {groupName, doctorList[{doctorId}]}  a new group
 *   userGroupsDC.spr?method=createWorkGroupNew            {groupName}  the same, as the older screens ask for it
 *   srv/mobapp/group/list.spr                             {type, incmntInfo}     the doctor's groups
 *   srv/mobapp/group/{groupId}/info/detail.spr                                   name, admin, doctorList
 *   srv/mobapp/group/{groupId}/info/modify.spr            {groupName | newAdminId | groupPriceId | showInContacts}
 *   srv/mobapp/group/{groupId}/member/addDoctor.spr       {newDoctorTel}
 *   srv/mobapp/group/{groupId}/member/deleteDoctor.spr    {deleteId}
 *   srv/mobapp/group/{groupId}/member/quit.spr
 *   srv/mobapp/group/patient/relation/someList.spr        {groupId, incmntInfo}  the group's patients
 *   srv/mobapp/group/patient/relation/dc/request/add.spr  {patientId, groupId, remark}  (the removal: ContactEndpoints)
 *   userGroupsDC.spr?method=getDoctorListSame             {rlGroupId}  colleagues of the department, addState
 *   srv/mobapp/group/same/department/doctor/list.spr                   the same for a group being created
 *   srv/mobapp/doctor/condition/list.spr                  {doctorTel}  a doctor by phone
 *   srv/mobapp/chatgroup/chatGroups/get.spr               {incmntInfo} the chat groups (table "chatgroups")
 *   srv/mobapp/chatgroup/info/detail.spr                  {rlGroupId}
 *   groupChat.spr?method=sendGroupMsg                     {patientIds[{patientId}], msgType, msgParam}
 * Groups are kept in the table "groups" (groupId -> {groupName, rlGroupId, adminId, groupNum, groupQRcode,
 * createDate, groupPriceId, doctors[{doctorId, joinTime, showInContacts}], left[doctorId]}); each group is also an
 * IM group (its rlGroupId) of its doctors' voip accounts, and so is each of its chats with a patient (chatgroups,
 * keyed groupId/patientId), with the patient. A group's patients are ContactEndpoints' relation "groupPatients"
 * (groupId/patientId), which every endpoint of them reads and writes. Patients are the patient app's: the table
 * "patients" (patientId -> {patientId, name, phone, headImg, voipAccount, wechatid}) holds those it registered.
 * Refusals are the result codes the callers
 * know: 2000 no such doctor, 2001 already in the group, 2002 no such patient, 2003 no right, 2004 the doctor is
 * not verified, 2008 no such group, 3006 no such relation.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GroupEndpoints {

    static final String GROUPS = "groups";
    static final String PATIENTS = "patients";
    static final String CHAT_GROUPS = "chatgroups";

    private GroupEndpoints() {
    }

    private interface Handler {
        Reply handle(Request r, Store.Doctor me) throws Exception;
    }

    /** The endpoint answers for the doctor of the request's token; without one the app logs in again. */
    private static void register(Backend backend, String key, final Handler handler) {
        backend.register(key, new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor me = r.doctor();
                if (me == null) {
                    return Reply.relogin();
                }
                synchronized (r.store) {
                    return handler.handle(r, me);
                }
            }
        });
    }

    static void register(Backend backend) {
        register(backend, "srv/mobapp/group/addmember/create.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return create(r, me);
            }
        });
        register(backend, "userGroupsDC.spr?method=createWorkGroupNew", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                Reply reply = create(r, me);
                if (Reply.OK.equals(reply.result)) {
                    reply.body.put("result", "success");
                    reply.body.put("groupId", reply.body.getString("groupsWorkId"));
                    reply.body.put("updateTime", reply.body.getString("createDate"));
                }
                return reply;
            }
        });
        register(backend, "srv/mobapp/group/list.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return list(r, me);
            }
        });
        register(backend, "srv/mobapp/group/{groupId}/info/detail.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return detail(r);
            }
        });
        register(backend, "srv/mobapp/group/{groupId}/info/modify.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return modify(r, me);
            }
        });
        register(backend, "srv/mobapp/group/{groupId}/member/addDoctor.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return addDoctor(r, me);
            }
        });
        register(backend, "srv/mobapp/group/{groupId}/member/deleteDoctor.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return removeDoctor(r, me, r.str("deleteId"));
            }
        });
        register(backend, "srv/mobapp/group/{groupId}/member/quit.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return removeDoctor(r, me, me.id);
            }
        });
        register(backend, "srv/mobapp/group/patient/relation/someList.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return patients(r, me);
            }
        });
        register(backend, "srv/mobapp/group/patient/relation/dc/request/add.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return addPatient(r, me);
            }
        });
        register(backend, "userGroupsDC.spr?method=getDoctorListSame", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                JSONObject group = groupByRl(r.store, r.str("rlGroupId"));
                return group == null ? Reply.code("2008", "工作组不存在") : colleagues(r.store, me, group);
            }
        });
        register(backend, "srv/mobapp/group/same/department/doctor/list.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return colleagues(r.store, me, null);
            }
        });
        register(backend, "srv/mobapp/doctor/condition/list.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                Store.Doctor d = r.store.doctorByPhone(digits(r.str("doctorTel")));
                if (d == null) {
                    return Reply.code("2000", "用户不存在");
                }
                JSONObject jo = doctorJson(d, "headimg", "doctorTel");
                jo.put("start", d.start);
                JSONObject body = new JSONObject();
                body.put("list", new JSONArray().put(jo));
                return Reply.ok(body);
            }
        });
        register(backend, "srv/mobapp/chatgroup/chatGroups/get.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return chatGroups(r, me);
            }
        });
        register(backend, "srv/mobapp/chatgroup/info/detail.spr", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                JSONObject group = groupByRl(r.store, r.str("rlGroupId"));
                JSONObject body = new JSONObject();
                body.put("result", group == null ? "fail" : "success");
                if (group != null) {
                    body.put("groupName", group.optString("groupName"));
                    body.put("type", "1");
                }
                return Reply.ok(body);
            }
        });
        register(backend, "groupChat.spr?method=sendGroupMsg", new Handler() {
            @Override
            public Reply handle(Request r, Store.Doctor me) throws Exception {
                return sendToPatients(r, me);
            }
        });
    }

    // ------------------------------------------------------------------ endpoints

    /** The creator and the doctors listed (verified ones only) make a new group and its IM group. */
    static Reply create(Request r, Store.Doctor me) throws JSONException {
        String name = r.str("groupName").trim();
        if (name.length() == 0) {
            return Reply.code(Reply.BAD_PARAMS, "工作组名称不能为空");
        }
        List<Store.Doctor> members = new ArrayList<Store.Doctor>();
        members.add(me);
        JSONArray list = r.body.optJSONArray("doctorList");
        for (int i = 0; list != null && i < list.length(); i++) {
            Store.Doctor d = r.store.doctorById(list.optJSONObject(i).optString("doctorId"));
            if (d == null) {
                return Reply.code("2000", "用户不存在");
            }
            if (d.start != 1 && d != me) {
                return Reply.code("2004", "该医生未通过审核");
            }
            if (!members.contains(d)) {
                members.add(d);
            }
        }
        String groupId = r.store.nextId();
        String now = now();
        JSONObject group = new JSONObject();
        group.put("groupId", groupId);
        group.put("groupName", name);
        group.put("adminId", me.id);
        group.put("groupNum", groupId);
        group.put("groupQRcode", r.baseUrl + "/group/" + groupId + "/join");
        group.put("createDate", now);
        group.put("groupPriceId", "");
        JSONArray doctors = new JSONArray();
        for (Store.Doctor d : members) {
            doctors.put(member(d.id, now));
        }
        group.put("doctors", doctors);
        group.put("left", new JSONArray());
        group.put("rlGroupId", ImService.setGroupMembers(null, voipAccounts(r.store, group)));
        r.store.table(GROUPS).put(groupId, group);

        JSONObject body = new JSONObject();
        body.put("groupsWorkId", groupId);
        body.put("rlGroupId", group.getString("rlGroupId"));
        body.put("groupName", name);
        body.put("groupNum", group.getString("groupNum"));
        body.put("groupQRcode", group.getString("groupQRcode"));
        body.put("groupQRcodeUrl", group.getString("groupQRcode"));
        body.put("createDate", now);
        return Reply.ok(body);
    }

    /** The groups the doctor is in (relationStatus "0") or has left (relationStatus "1"); one page. */
    static Reply list(Request r, Store.Doctor me) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject group : groups(r.store)) {
            JSONObject m = findMember(group, me.id);
            if (m == null && !contains(group.getJSONArray("left"), me.id)) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("groupId", group.getString("groupId"));
            jo.put("rlGroupId", group.getString("rlGroupId"));
            jo.put("groupName", group.getString("groupName"));
            jo.put("adminType", me.id.equals(group.getString("adminId")) ? "1" : "0");
            jo.put("relationStatus", m == null ? "1" : "0");
            jo.put("showInContacts", m == null ? "0" : m.getString("showInContacts"));
            jo.put("joinTime", m == null ? group.getString("createDate") : m.getString("joinTime"));
            list.put(jo);
        }
        JSONObject body = new JSONObject();
        body.put("list", list);
        body.put("incmntInfo", lastPage());
        return Reply.ok(body);
    }

    static Reply detail(Request r) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        JSONObject body = new JSONObject();
        for (String key : new String[]{"groupId", "groupName", "rlGroupId", "adminId", "groupNum", "groupQRcode",
                "groupPriceId"}) {
            body.put(key, group.getString(key));
        }
        body.put("groupQRcodeUrl", group.getString("groupQRcode"));
        JSONArray doctorList = new JSONArray();
        JSONArray doctors = group.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            JSONObject m = doctors.getJSONObject(i);
            Store.Doctor d = r.store.doctorById(m.getString("doctorId"));
            JSONObject jo = doctorJson(d, "headImg", "doctorTel");
            jo.put("joinTime", m.getString("joinTime"));
            jo.put("showInContacts", m.getString("showInContacts"));
            doctorList.put(jo);
        }
        body.put("doctorList", doctorList);
        return Reply.ok(body);
    }

    /** A member sets showInContacts for himself; the name, the admin and the price are the admin's to change. */
    static Reply modify(Request r, Store.Doctor me) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        JSONObject m = findMember(group, me.id);
        if (m == null) {
            return Reply.code("2003", "无操作权限");
        }
        boolean admin = me.id.equals(group.getString("adminId"));
        String name = r.str("groupName").trim();
        String newAdminId = r.str("newAdminId");
        String priceId = r.str("groupPriceId");
        if (!admin && (name.length() > 0 || newAdminId.length() > 0 || priceId.length() > 0)) {
            return Reply.code("2003", "您不是群主，没有权限");
        }
        if (newAdminId.length() > 0 && findMember(group, newAdminId) == null) {
            return Reply.code("2000", "用户不存在");
        }
        if (priceId.length() > 0 && r.store.table("prices").get(priceId) == null) {
            return Reply.code("6003", "此定价不可用");
        }
        if (name.length() > 0) {
            group.put("groupName", name);
        }
        if (newAdminId.length() > 0) {
            group.put("adminId", newAdminId);
        }
        if (priceId.length() > 0) {
            group.put("groupPriceId", priceId);
        }
        if (r.str("showInContacts").length() > 0) {
            m.put("showInContacts", r.str("showInContacts"));
        }
        return Reply.ok(null);
    }

    /** The admin adds a verified doctor by phone. */
    static Reply addDoctor(Request r, Store.Doctor me) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        if (!me.id.equals(group.getString("adminId"))) {
            return Reply.code("2003", "无操作权限");
        }
        Store.Doctor d = r.store.doctorByPhone(digits(r.str("newDoctorTel")));
        if (d == null) {
            return Reply.code("2000", "用户不存在");
        }
        if (findMember(group, d.id) != null) {
            return Reply.code("2001", "医生已存在工作组中");
        }
        if (d.start != 1) {
            return Reply.code("2004", "该医生未通过审核");
        }
        group.getJSONArray("doctors").put(member(d.id, now()));
        remove(group.getJSONArray("left"), d.id);
        setMembers(r.store, group);
        return Reply.ok(doctorJson(d, "headimg", "doctorTel"));
    }

    /**
     * The admin removes another doctor, or a doctor quits (who == me). When the admin quits, the doctor who
     * joined first after him becomes the admin.
     */
    static Reply removeDoctor(Request r, Store.Doctor me, String who) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        if (!who.equals(me.id) && !me.id.equals(group.getString("adminId"))) {
            return Reply.code("2003", "无操作权限");
        }
        JSONArray doctors = group.getJSONArray("doctors");
        if (!remove(doctors, who)) {
            return Reply.code("3006", "关系数据不存在");
        }
        group.getJSONArray("left").put(who);
        if (who.equals(group.getString("adminId"))) {
            group.put("adminId", doctors.length() > 0 ? doctors.getJSONObject(0).getString("doctorId") : "");
        }
        setMembers(r.store, group);
        return Reply.ok(null);
    }

    /** The group's patients, those removed with relationStatus "1"; for members only. */
    static Reply patients(Request r, Store.Doctor me) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        if (findMember(group, me.id) == null) {
            return Reply.code("2003", "无操作权限");
        }
        Map<String, JSONObject> known = r.store.table(PATIENTS);
        JSONArray list = new JSONArray();
        String groupId = group.getString("groupId");
        for (JSONObject rel : ToolEndpoints.rows(r.store, ContactEndpoints.GROUP_PATIENTS, "groupId", groupId)) {
            JSONObject p = known.get(rel.getString("patientId"));
            Store.Doctor from = r.store.doctorById(rel.getString("fromDoctorId"));
            JSONObject jo = new JSONObject();
            jo.put("patientId", rel.getString("patientId"));
            jo.put("name", p == null ? "" : p.optString("name"));
            jo.put("headImg", p == null ? "" : p.optString("headImg"));
            jo.put("phone", p == null ? "" : p.optString("phone"));
            jo.put("wechatid", p == null ? "" : p.optString("wechatid"));
            jo.put("voipAccount", p == null ? "" : p.optString("voipAccount"));
            jo.put("userType", p == null ? "" : p.optString("userType"));
            jo.put("groupId", group.getString("groupId"));
            jo.put("groupName", group.getString("groupName"));
            jo.put("rlGroupId", group.getString("rlGroupId"));
            jo.put("fromDoctorId", rel.getString("fromDoctorId"));
            jo.put("fromDoctorName", from == null ? "" : from.name);
            jo.put("relationStatus", rel.getString("relationStatus"));
            jo.put("ownRemark", rel.optString("ownRemark"));
            list.put(jo);
        }
        JSONObject body = new JSONObject();
        body.put("list", list);
        body.put("incmntInfo", lastPage());
        return Reply.ok(body);
    }

    static Reply addPatient(Request r, Store.Doctor me) throws JSONException {
        JSONObject group = r.store.table(GROUPS).get(r.str("groupId"));
        if (group == null) {
            return Reply.code("2008", "工作组不存在");
        }
        if (findMember(group, me.id) == null) {
            return Reply.code("2003", "无操作权限");
        }
        String patientId = r.str("patientId");
        if (!r.store.table(PATIENTS).containsKey(patientId)) {
            return Reply.code("2002", "患者不存在");
        }
        String groupId = group.getString("groupId");
        JSONObject rel = r.store.table(ContactEndpoints.GROUP_PATIENTS).get(groupId + "/" + patientId);
        if (rel != null && "0".equals(rel.getString("relationStatus"))) {
            return Reply.code("2001", "患者已在工作组中");
        }
        ContactEndpoints.addGroupPatient(r.store, groupId, patientId, me.id).put("ownRemark", r.str("remark"));
        return Reply.ok(null);
    }

    /**
     * The doctors of the caller's hospital and department but him: addState 1 in the group, 2 verified, 3 not
     * verified (group null: a group being created).
     */
    static Reply colleagues(Store store, Store.Doctor me, JSONObject group) throws JSONException {
        JSONArray doctorList = new JSONArray();
        for (Store.Doctor d : store.doctors()) {
            if (d == me || d.department.length() == 0 || !d.department.equals(me.department)
                    || !d.hospital.equals(me.hospital)) {
                continue;
            }
            JSONObject jo = doctorJson(d, "doctorHeadimg", "doctorTel");
            jo.put("addState", group != null && findMember(group, d.id) != null ? 1 : d.start == 1 ? 2 : 3);
            doctorList.put(jo);
        }
        JSONObject body = new JSONObject();
        body.put("doctorList", doctorList);
        return Reply.ok(body);
    }

    /** The chat groups (of a patient and doctors) whose doctorIds hold the caller; one page. */
    static Reply chatGroups(Request r, Store.Doctor me) throws JSONException {
        JSONArray list = new JSONArray();
        Map<String, JSONObject> table = r.store.table(CHAT_GROUPS);
        synchronized (table) {
            for (JSONObject chat : table.values()) {
                JSONArray doctorIds = chat.optJSONArray("doctorIds");
                if (doctorIds != null && contains(doctorIds, me.id)) {
                    list.put(chat);
                }
            }
        }
        JSONObject body = new JSONObject();
        body.put("list", list);
        body.put("incmntInfo", lastPage());
        return Reply.ok(body);
    }

    /**
     * The doctor's message goes over IM to each patient listed, as the chat sends it: msgType 1 a text (form 0),
     * 2 an article's id, sent as the article (form 50); each one sent is kept in the table "groupMsgs".
     */
    static Reply sendToPatients(Request r, Store.Doctor me) throws JSONException {
        JSONArray ids = r.body.optJSONArray("patientIds");
        Map<String, JSONObject> known = r.store.table(PATIENTS);
        boolean article = "2".equals(r.str("msgType"));
        JSONObject a = r.store.table(EducationEndpoints.ARTICLES).get(r.str("msgParam"));
        if (article && a == null) {
            return Reply.code(Reply.BAD_PARAMS, "没有这篇文章");
        }
        String text = article ? new JSONObject(a, new String[]{"articleId", "title", "summary", "typeNum"}).toString()
                : r.str("msgParam");
        int sent = 0;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = known.get(ids.getJSONObject(i).optString("patientId"));
            if (p != null && p.optString("voipAccount").length() > 0
                    && ImService.sendText(me.voipAccount, p.optString("voipAccount"), text,
                    userData(me, article ? "50" : "0")) != null) {
                sent++;
                String id = r.store.nextId();
                r.store.table("groupMsgs").put(id, new JSONObject().put("id", id).put("doctorId", me.id)
                        .put("patientId", p.getString("patientId")).put("msgType", r.str("msgType"))
                        .put("msgParam", r.str("msgParam")));
            }
        }
        if (sent == 0) {
            return Reply.code(Reply.BAD_PARAMS, "没有可以发送的患者");
        }
        JSONObject body = new JSONObject();
        body.put("sendNum", sent);
        return Reply.ok(body);
    }

    // ------------------------------------------------------------------ helpers

    /** The userData of a message the doctor sends, as the chat writes it (f: the form number). */
    static String userData(Store.Doctor d, String form) throws JSONException {
        return new JSONObject().put("a", "dc").put("b", d.voipAccount).put("c", d.name).put("d", d.phone)
                .put("e", d.headimg).put("f", form).put("j", d.id).toString();
    }

    private static List<JSONObject> groups(Store store) {
        Map<String, JSONObject> table = store.table(GROUPS);
        synchronized (table) {
            return new ArrayList<JSONObject>(table.values());
        }
    }

    private static JSONObject groupByRl(Store store, String rlGroupId) {
        for (JSONObject group : groups(store)) {
            if (group.optString("rlGroupId").equals(rlGroupId)) {
                return group;
            }
        }
        return null;
    }

    private static JSONObject member(String doctorId, String joinTime) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("doctorId", doctorId);
        m.put("joinTime", joinTime);
        m.put("showInContacts", "0");
        return m;
    }

    private static JSONObject findMember(JSONObject group, String doctorId) throws JSONException {
        return find(group.getJSONArray("doctors"), "doctorId", doctorId);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Removes the member (an object with doctorId) or id; false when it was not there. */
    private static boolean remove(JSONArray array, String doctorId) {
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            String id = o instanceof JSONObject ? ((JSONObject) o).optString("doctorId") : String.valueOf(o);
            if (id.equals(doctorId)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The group's IM group, and each of its chats with a patient (and their doctorIds), hold its doctors now. */
    private static void setMembers(Store store, JSONObject group) throws JSONException {
        ImService.setGroupMembers(group.getString("rlGroupId"), voipAccounts(store, group));
        Map<String, JSONObject> chats = store.table(CHAT_GROUPS);
        synchronized (chats) {
            for (Map.Entry<String, JSONObject> chat : chats.entrySet()) {
                String[] key = chat.getKey().split("/"); // groupId, patientId
                if (key[0].equals(group.getString("groupId"))) {
                    chatMembers(store, group, store.table(PATIENTS).get(key[1]), chat.getValue());
                }
            }
        }
    }

    /**
     * The chat of the group's doctors with the patient: its IM group (a new one at first) and doctorIds; the
     * patient is in it while still the group's patient.
     */
    static JSONObject chatMembers(Store store, JSONObject group, JSONObject patient, JSONObject chat)
            throws JSONException {
        List<String> members = voipAccounts(store, group);
        JSONObject rel = store.table(ContactEndpoints.GROUP_PATIENTS).get(group.getString("groupId") + "/"
                + patient.optString("patientId"));
        if (rel != null && ContactEndpoints.FRIEND.equals(rel.optString("relationStatus"))) {
            members.add(patient.optString("voipAccount"));
        }
        chat.put("rlGroupId", ImService.setGroupMembers(chat.optString("rlGroupId", null), members));
        JSONArray doctorIds = new JSONArray();
        JSONArray doctors = group.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            doctorIds.put(doctors.getJSONObject(i).getString("doctorId"));
        }
        return chat.put("doctorIds", doctorIds);
    }

    private static List<String> voipAccounts(Store store, JSONObject group) throws JSONException {
        List<String> accounts = new ArrayList<String>();
        JSONArray doctors = group.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            Store.Doctor d = store.doctorById(doctors.getJSONObject(i).getString("doctorId"));
            if (d != null) {
                accounts.add(d.voipAccount);
            }
        }
        return accounts;
    }

    /** doctorId, doctorName, voipAccount and the head image and phone under the names the caller reads. */
    private static JSONObject doctorJson(Store.Doctor d, String headKey, String telKey) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("doctorId", d.id);
        jo.put("doctorName", d.name);
        jo.put("voipAccount", d.voipAccount);
        jo.put(headKey, d.headimg);
        jo.put(telKey, d.phone);
        return jo;
    }

    /** The answer is the whole list, so the page marker says it is the last one. */
    private static JSONObject lastPage() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("updateTime", System.currentTimeMillis());
        info.put("fin", true);
        return info;
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}

/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the toolkit tools' endpoints (issue: Toolkit tools), answered from the store's tables:
 *   reminds    visits of a patient: remind.spr addRemindByMap, updateRemind, getRemindList, newRemind, getDoctorRemindList;
 *              srv/mobapp/reminds/doctor/... date/count, date/list, patient/next/list
 *   referrals  patients referred to the doctor: srv/mobapp/treatmentCenter/public/referral/list.spr, {orderId}/update.spr
 *   tools      medical tools (id -> tool): srv/mobapp/tools/public/q.spr, each with its page <net>/sres/tool/{id}.html
 *              (EducationEndpoints serves it)
 *   records    medical records with pictures: srv/mobapp/medicalRecord/{patientId}/page/list.spr, add, update,
 *              {recordId}/delete; upload tokens srv/cdn/qiniu/upload/patient/caseImg.spr; the pictures go to
 *              <net>/qiniu/upload (MeEndpoints' file store, which takes these tokens too) and are served at <net>/qiniu/file/<key>
 *   flags, cases  the indicator catalogue and a patient's indicators per day: case.spr getCancerFlag, getFlag,
 *              getCaseByDate, saveCase
 *   surveys, surveySends  questionnaires {surveyId, surveyName, questions[]} and those sent: srv/mobapp/survey/list.spr,
 *              send/ask.spr, history/list.spr; the page <net>/sres/survey/index.html (EducationEndpoints serves it)
 *   surveyReplies  the patients' answers {replyId, surveyId, patientId, answers[]} (ContactEndpoints.answerSurvey)
 * What the server's staff publish is a small set of the stand-in's own, seeded on start (a test may add rows):
 * two medical tools with their pages, two indicators (CEA, CA199) and two questionnaires with their questions.
 * What the doctors' patients do (ask for a visit, refer) is put into these tables by whoever plays that side (a test).
 * A patient is table "patients": patientId -> {patientId, name, phone, voipAccount}.
 */
package standin;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ToolEndpoints {

    /** remind stateId: 1 the patient asks (not arranged), 2 arranged (to notify), 3 notified, 4 confirmed, 5 replied */
    static final int REMIND_ASKED = 1;
    static final int REMIND_ARRANGED = 2;
    static final int REMIND_NOTIFIED = 3;
    /** referral state: 10 waiting for a time, 30 time given */
    static final int REFERRAL_WAITING = 10;
    static final int REFERRAL_DONE = 30;

    private static final int REMIND_PAGE = 20;

    private ToolEndpoints() {
    }

    static void register(Backend backend) {
        seed(backend.getStore());
        backend.register("remind.spr?method=addRemindByMap", ToolEndpoints::addRemind);
        backend.register("remind.spr?method=updateRemind", ToolEndpoints::updateRemind);
        backend.register("remind.spr?method=getRemindList", ToolEndpoints::remindHistory);
        backend.register("remind.spr?method=newRemind", ToolEndpoints::newRemind);
        backend.register("remind.spr?method=getDoctorRemindList", ToolEndpoints::patientReminds);
        backend.register("srv/mobapp/reminds/doctor/date/count.spr", ToolEndpoints::remindCount);
        backend.register("srv/mobapp/reminds/doctor/date/list.spr", ToolEndpoints::remindsOfDay);
        backend.register("srv/mobapp/reminds/doctor/patient/next/list.spr", ToolEndpoints::remindPages);
        backend.register("srv/mobapp/treatmentCenter/public/referral/list.spr", ToolEndpoints::referrals);
        backend.register("srv/mobapp/treatmentCenter/public/referral/{orderId}/update.spr", ToolEndpoints::replyReferral);
        backend.register("srv/mobapp/tools/public/q.spr", ToolEndpoints::tools);
        backend.register("srv/mobapp/medicalRecord/{patientId}/page/list.spr", ToolEndpoints::records);
        backend.register("srv/mobapp/medicalRecord/{patientId}/add.spr", r -> saveRecord(r, false));
        backend.register("srv/mobapp/medicalRecord/{patientId}/update.spr", r -> saveRecord(r, true));
        backend.register("srv/mobapp/medicalRecord/{recordId}/delete.spr", ToolEndpoints::deleteRecord);
        backend.register("srv/cdn/qiniu/upload/patient/caseImg.spr", ToolEndpoints::uploadToken);
        backend.register("case.spr?method=getCancerFlag", r -> list(rows(r.store, "flags", null, null)));
        backend.register("case.spr?method=getFlag", ToolEndpoints::flagsOfPatient);
        backend.register("case.spr?method=getCaseByDate", ToolEndpoints::caseOfDay);
        backend.register("case.spr?method=saveCase", ToolEndpoints::saveCase);
        backend.register("srv/mobapp/survey/list.spr", ToolEndpoints::surveys);
        backend.register("srv/mobapp/survey/send/ask.spr", ToolEndpoints::sendSurvey);
        backend.register("srv/mobapp/survey/history/list.spr", ToolEndpoints::surveysOfPatient);
    }

    // ------------------------------------------------------------------ the server's staff's content

    private static void seed(Store store) {
        try {
            String now = now("yyyy-MM-dd HH:mm:ss");
            for (String[] tool : new String[][]{
                    {"体重指数计算", "体重指数（BMI）= 体重（千克）÷ 身高（米）的平方，18.5～24 为正常。"},
                    {"体表面积计算", "体表面积（平方米）= 0.0061 × 身高（厘米）+ 0.0128 × 体重（千克）− 0.1529，化疗药物按它计算剂量。"}}) {
                int id = Integer.parseInt(store.nextId());
                store.table("tools").put(String.valueOf(id), new JSONObject().put("id", id).put("name", tool[0])
                        .put("description", tool[1]).put("iconPath", "/sres/image/tool.png").put("orderBy", id)
                        .put("visible", true).put("mtime", now));
            }
            for (String[] flag : new String[][]{{"CEA", "ng/ml", "0", "5"}, {"CA199", "U/ml", "0", "37"}}) {
                String id = store.nextId();
                store.table("flags").put(id, new JSONObject().put("flagid", id).put("flagname", flag[0])
                        .put("units", flag[1]).put("min", flag[2]).put("max", flag[3]));
            }
            for (String[] survey : new String[][]{{"生活质量问卷", "最近睡眠如何？", "最近食欲如何？", "能否独立完成日常活动？"},
                    {"疼痛评估问卷", "哪里疼痛？", "疼痛有几分（0～10）？"}}) {
                String id = store.nextId();
                store.table("surveys").put(id, new JSONObject().put("surveyId", id).put("surveyName", survey[0])
                        .put("questions", new JSONArray(java.util.Arrays.asList(survey).subList(1, survey.length))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ reminds and referrals

    /** {doctorId, patientId, date, content, groupId}: the doctor arranges a visit. */
    static Reply addRemind(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        if (r.str("patientId").length() == 0 || !r.str("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject remind = new JSONObject();
        remind.put("remindId", r.store.nextId());
        remind.put("doctorId", d.id);
        remind.put("patientId", r.str("patientId"));
        remind.put("patientName", patient(r.store, r.str("patientId")).optString("name"));
        remind.put("date", r.str("date"));
        remind.put("dayTime", "");
        remind.put("content", r.str("content"));
        remind.put("groupsWorkId", r.str("groupId"));
        remind.put("stateId", REMIND_ARRANGED);
        remind.put("countMsg", 0);
        remind.put("startDate", now("yyyy-MM-dd"));
        remind.put("ctime", now("yyyy-MM-dd HH:mm:ss"));
        r.store.table("reminds").put(remind.getString("remindId"), remind);
        return Reply.ok(null);
    }

    /** {remindId, operationId 2 confirm | 3 notify, date, dayTime} → countMsg */
    static Reply updateRemind(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject remind = r.store.table("reminds").get(r.str("remindId"));
        if (remind == null || !d.id.equals(remind.optString("doctorId"))) {
            return Reply.code(Reply.BAD_PARAMS, "没有这个安排");
        }
        String op = r.str("operationId");
        if (!"2".equals(op) && !"3".equals(op)) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject body = new JSONObject();
        synchronized (remind) {
            remind.put("date", r.str("date"));
            remind.put("dayTime", r.str("dayTime"));
            if ("2".equals(op)) {
                remind.put("stateId", REMIND_ARRANGED);
            } else {
                remind.put("stateId", REMIND_NOTIFIED);
                remind.put("countMsg", remind.optInt("countMsg") + 1);
            }
            body.put("countMsg", remind.optInt("countMsg"));
        }
        return Reply.ok(body);
    }

    /** {patientId, date, content, stateId, remindId} (older screens): a new visit when remindId is empty, else its date and content */
    static Reply newRemind(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        if (!r.str("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        if (r.str("remindId").length() == 0) {
            return addRemind(r);
        }
        JSONObject remind = r.store.table("reminds").get(r.str("remindId"));
        if (remind == null || !d.id.equals(remind.optString("doctorId"))) {
            return Reply.code(Reply.BAD_PARAMS, "没有这个安排");
        }
        synchronized (remind) {
            remind.put("date", r.str("date"));
            remind.put("content", r.str("content"));
        }
        return Reply.ok(null);
    }

    /** {patientId} (older screens): nextRemind, the next visit from today on, and list, the others, latest first */
    static Reply patientReminds(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        List<JSONObject> all = rows(r.store, "reminds", "doctorId", d.id);
        all.removeIf(jo -> !jo.optString("patientId").equals(r.str("patientId")));
        all.sort(Comparator.comparing((JSONObject jo) -> jo.optString("date")).reversed());
        JSONObject next = null;
        for (JSONObject jo : all) {
            if (jo.optString("date").compareTo(now("yyyy-MM-dd")) >= 0) {
                next = jo;
            }
        }
        JSONObject body = new JSONObject();
        JSONArray list = new JSONArray();
        for (JSONObject jo : all) {
            JSONObject row = new JSONObject().put("remindId", jo.optString("remindId")).put("content", jo.optString("content"))
                    .put("date", jo.optString("date")).put("userId", jo.optString("patientId"))
                    .put("stateId", jo.optInt("stateId")).put("stateName", STATE_NAMES[Math.min(jo.optInt("stateId"), 5)]);
            if (jo == next) {
                body.put("nextRemind", row);
            } else {
                list.put(row);
            }
        }
        body.put("list", list);
        return Reply.ok(body);
    }

    private static final String[] STATE_NAMES = {"", "待安排", "未通知", "已通知", "已确认", "已回复"};

    /** {patientId, reDate, pageNo, pageSize}: a patient's visits with this doctor, latest first → remindList, and as list (ui/health) */
    static Reply remindHistory(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        List<JSONObject> all = rows(r.store, "reminds", "doctorId", d.id);
        all.removeIf(jo -> !jo.optString("patientId").equals(r.str("patientId")));
        all.sort(Comparator.comparing((JSONObject jo) -> jo.optString("date")).reversed());
        List<JSONObject> page = page(all, intOf(r.str("pageNo"), 1), intOf(r.str("pageSize"), REMIND_PAGE));
        if (page.isEmpty()) {
            return Reply.empty(null);
        }
        JSONObject body = new JSONObject();
        body.put("remindList", new JSONArray(page));
        body.put("list", new JSONArray(page));
        return Reply.ok(body);
    }

    /** {someMonth yyyy-MM} → list[].{date, count} */
    static Reply remindCount(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        Map<String, Integer> counts = new java.util.TreeMap<String, Integer>();
        for (JSONObject jo : rows(r.store, "reminds", "doctorId", d.id)) {
            String date = jo.optString("date");
            if (date.startsWith(r.str("someMonth") + "-")) {
                counts.merge(date, 1, Integer::sum);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.put(new JSONObject().put("date", e.getKey()).put("count", e.getValue()));
        }
        return list.length() == 0 ? Reply.empty(null) : Reply.ok(new JSONObject().put("list", list));
    }

    /** {someDay yyyy-MM-dd} → list[] of that day's visits */
    static Reply remindsOfDay(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        List<JSONObject> day = rows(r.store, "reminds", "doctorId", d.id);
        day.removeIf(jo -> !jo.optString("date").equals(r.str("someDay")));
        return list(day);
    }

    /** {incmntInfo}: the doctor's visits, latest first, REMIND_PAGE at a time → incmntInfo {offset, fin}, list[] */
    static Reply remindPages(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        List<JSONObject> all = rows(r.store, "reminds", "doctorId", d.id);
        if (all.isEmpty()) {
            return Reply.empty(null);
        }
        all.sort(Comparator.comparing((JSONObject jo) -> jo.optString("ctime")).reversed());
        String cursor = r.str("incmntInfo");
        int offset = cursor.startsWith("{") ? new JSONObject(cursor).optInt("offset") : 0;
        List<JSONObject> page = all.subList(Math.min(offset, all.size()), Math.min(offset + REMIND_PAGE, all.size()));
        JSONObject body = new JSONObject();
        body.put("list", new JSONArray(page));
        body.put("incmntInfo", new JSONObject().put("offset", offset + page.size())
                .put("fin", offset + page.size() >= all.size()));
        return Reply.ok(body);
    }

    /** {} → list[] of the patients referred to the doctor */
    static Reply referrals(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        return list(rows(r.store, "referrals", "doctorId", d.id));
    }

    /** {referralTime "yyyy-MM-dd HH:mm:00"}: the doctor gives a referred patient a time. */
    static Reply replyReferral(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject referral = r.store.table("referrals").get(r.str("orderId"));
        if (referral == null || !d.id.equals(referral.optString("doctorId"))) {
            return Reply.code(Reply.BAD_PARAMS, "没有这个转诊");
        }
        if (!r.str("referralTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return Reply.code(Reply.BAD_PARAMS, "时间格式错误");
        }
        synchronized (referral) {
            referral.put("referralTime", r.str("referralTime"));
            referral.put("state", String.valueOf(REFERRAL_DONE));
        }
        return Reply.ok(null);
    }

    // ------------------------------------------------------------------ medical tools

    /** {time}: the tools changed after time (all when empty), each with the address of its page → toolsList[] */
    static Reply tools(Request r) throws JSONException {
        JSONArray changed = new JSONArray();
        for (JSONObject jo : rows(r.store, "tools", null, null)) {
            if (jo.optString("mtime").compareTo(r.str("time")) > 0) {
                changed.put(new JSONObject(jo.toString()).put("url", "/sres/tool/" + jo.optString("id") + ".html"));
            }
        }
        return Reply.ok(new JSONObject().put("toolsList", changed));
    }

    // ------------------------------------------------------------------ medical records

    /** {pageNum, pageSize} → page {totalPage, currentPage}, list[] latest first */
    static Reply records(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        List<JSONObject> all = rows(r.store, "records", "patientId", r.str("patientId"));
        if (all.isEmpty()) {
            return Reply.empty(null);
        }
        all.sort(Comparator.comparing((JSONObject jo) -> jo.optString("recordDate")).reversed());
        int size = intOf(r.str("pageSize"), 20);
        int pageNo = intOf(r.str("pageNum"), 1);
        JSONObject body = new JSONObject();
        body.put("page", new JSONObject().put("totalPage", (all.size() + size - 1) / size).put("currentPage", pageNo));
        body.put("list", new JSONArray(page(all, pageNo, size)));
        return Reply.ok(body);
    }

    /**
     * {recordDate, description, medicalRecordPics[{picurl}]} adds a record; with update, {recordId, ...} changes
     * one, and each picture carries operateType 1 (added) or 2 (removed, by picId).
     */
    static Reply saveRecord(Request r, boolean update) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        if (r.str("description").length() == 0 || !r.str("recordDate").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject record;
        if (update) {
            record = r.store.table("records").get(r.str("recordId"));
            if (record == null || !record.optString("patientId").equals(r.str("patientId"))) {
                return Reply.code(Reply.BAD_PARAMS, "没有这份病历");
            }
        } else {
            record = new JSONObject().put("recordId", r.store.nextId()).put("patientId", r.str("patientId"))
                    .put("medicalRecordPics", new JSONArray());
        }
        synchronized (record) {
            record.put("recordDate", r.str("recordDate"));
            record.put("description", r.str("description"));
            JSONArray pics = record.getJSONArray("medicalRecordPics");
            JSONArray sent = r.body.optJSONArray("medicalRecordPics");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject pic = sent.getJSONObject(i);
                if (update && pic.optInt("operateType") == 2) {
                    for (int j = pics.length() - 1; j >= 0; j--) {
                        if (pics.getJSONObject(j).optInt("picId") == pic.optInt("picId")) {
                            pics.remove(j);
                        }
                    }
                } else if (pic.optString("picurl").length() > 0 && (!update || pic.optInt("operateType") == 1)) {
                    pics.put(new JSONObject().put("picId", Integer.parseInt(r.store.nextId()))
                            .put("picurl", pic.getString("picurl")).put("picsize", pic.optInt("picsize")));
                }
            }
        }
        r.store.table("records").put(record.getString("recordId"), record);
        return Reply.ok(null);
    }

    static Reply deleteRecord(Request r) {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        return r.store.table("records").remove(r.str("recordId")) == null
                ? Reply.code(Reply.BAD_PARAMS, "没有这份病历") : Reply.ok(null);
    }

    /** {number, patientId} → token, host (the address pictures are read from, + key), keys[i].{"key"+(i+1)} */
    static Reply uploadToken(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        int number = intOf(r.str("number"), 0);
        if (number <= 0 || number > 9) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject policy = new JSONObject().put("scope", "case")
                .put("deadline", System.currentTimeMillis() / 1000 + 3600);
        // The token keeps the three-part, colon-separated layout of a Qiniu upload token, with a
        // URL-safe Base64 put policy last. Its middle part is random hex here, though, and not an
        // HMAC-SHA1 signature of that encoded policy. In Qiniu, that signature is what lets the
        // service check the token.
        String token = "standin:" + Store.randomHex(16) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JSONArray keys = new JSONArray();
        for (int i = 0; i < number; i++) {
            keys.put(new JSONObject().put("key" + (i + 1), "case/" + r.str("patientId") + "/" + Store.randomHex(12)));
        }
        StringBuilder issued = new StringBuilder("\n");
        for (int i = 0; i < number; i++) {
            issued.append(keys.getJSONObject(i).getString("key" + (i + 1))).append('\n');
        }
        r.store.table("uploadTokens").put(token, new JSONObject().put("keys", issued.toString()));
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("host", r.baseUrl + "/qiniu/file/");
        body.put("keys", keys);
        return Reply.ok(body);
    }

    // ------------------------------------------------------------------ indicators

    /** {patientId} → list[].{caseinfoid, casedate, falg[]} oldest first */
    static Reply flagsOfPatient(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        List<JSONObject> cases = rows(r.store, "cases", "patientId", r.str("patientId"));
        cases.sort(Comparator.comparing((JSONObject jo) -> jo.optString("casedate")));
        return list(cases);
    }

    /** {patientId, caseDate} → caseId, caseDate, falg[] */
    static Reply caseOfDay(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        JSONObject found = caseOf(r.store, r.str("patientId"), r.str("caseDate"));
        if (found == null) {
            return Reply.empty(null);
        }
        return Reply.ok(new JSONObject().put("caseId", found.getString("caseinfoid"))
                .put("caseDate", found.getString("casedate")).put("falg", found.getJSONArray("falg")));
    }

    /** {caseId?, caseDate, falg (JSON text of the indicators), patientId}: one day's indicators → result success */
    static Reply saveCase(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        String date = r.str("caseDate");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || r.str("patientId").length() == 0) {
            return Reply.ok(new JSONObject().put("result", "fail"));
        }
        JSONArray flags = r.str("falg").startsWith("[") ? new JSONArray(r.str("falg")) : new JSONArray();
        JSONObject saved = r.str("caseId").length() > 0 ? r.store.table("cases").get(r.str("caseId"))
                : caseOf(r.store, r.str("patientId"), date);
        if (saved == null) {
            saved = new JSONObject().put("caseinfoid", r.store.nextId()).put("patientId", r.str("patientId"));
        } else if (!saved.optString("patientId").equals(r.str("patientId"))) {
            return Reply.ok(new JSONObject().put("result", "fail"));
        }
        synchronized (saved) {
            saved.put("casedate", date);
            saved.put("falg", flags);
        }
        r.store.table("cases").put(saved.getString("caseinfoid"), saved);
        return Reply.ok(new JSONObject().put("result", "success"));
    }

    private static JSONObject caseOf(Store store, String patientId, String date) {
        for (JSONObject jo : rows(store, "cases", "patientId", patientId)) {
            if (jo.optString("casedate").equals(date)) {
                return jo;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ questionnaires

    /** {pageNum, pageSize} → list[].{surveyId, surveyName} */
    static Reply surveys(Request r) throws JSONException {
        List<JSONObject> all = rows(r.store, "surveys", null, null);
        return list(page(all, intOf(r.str("pageNum"), 1), intOf(r.str("pageSize"), 20)));
    }

    /**
     * {doctorId, voip (the chat: a patient's IM account or a chat group), status, surveyId}: the questionnaire goes
     * over IM into that chat as the chat draws one (form 142) and is kept for the chat's patient.
     */
    static Reply sendSurvey(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject survey = r.store.table("surveys").get(r.str("surveyId"));
        List<String> members = ImService.groupMembers(r.str("voip"));
        JSONObject patient = null;
        for (JSONObject jo : rows(r.store, "patients", null, null)) {
            String voip = jo.optString("voipAccount");
            if (voip.equals(r.str("voip")) || members != null && members.contains(voip)) {
                patient = jo;
            }
        }
        if (survey == null || patient == null || ImService.sendText(d.voipAccount, r.str("voip"),
                examine(r.str("surveyId"), "", "0"), GroupEndpoints.userData(d, "142")) == null) {
            return Reply.code(Reply.BAD_PARAMS, "参数错误");
        }
        JSONObject sent = new JSONObject().put("id", r.store.nextId()).put("doctorId", d.id)
                .put("patientId", patient.getString("patientId")).put("surveyId", survey.getString("surveyId"))
                .put("surveyName", survey.optString("surveyName")).put("replyId", "").put("surveyStatus", "0");
        r.store.table("surveySends").put(sent.getString("id"), sent);
        return Reply.ok(null);
    }

    /** A questionnaire's message text: fn the questionnaire, replyId the patient's reply, fi 0 to answer | 1 answered. */
    static String examine(String surveyId, String replyId, String status) throws JSONException {
        return new JSONObject().put("examine", new JSONObject().put("fn", surveyId).put("replyId", replyId)
                .put("fi", status)).toString();
    }

    /** <net>/sres/survey/index.html?surveyId=&replyId=: the questionnaire's name and questions, with the reply's answers. */
    static String surveyPage(Store store, String query) throws JSONException {
        Map<String, String> q = Backend.parseQuery(query);
        JSONObject survey = store.table("surveys").get(q.getOrDefault("surveyId", ""));
        JSONObject reply = store.table("surveyReplies").get(q.getOrDefault("replyId", ""));
        if (survey == null || q.containsKey("replyId")
                && (reply == null || !reply.optString("surveyId").equals(survey.optString("surveyId")))) {
            return null;
        }
        JSONArray questions = survey.optJSONArray("questions");
        StringBuilder sb = new StringBuilder("<ol>");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            sb.append("<li>").append(EducationEndpoints.escape(questions.getString(i)));
            if (reply != null) {
                sb.append("<p>").append(EducationEndpoints.escape(reply.getJSONArray("answers").optString(i)))
                        .append("</p>");
            }
            sb.append("</li>");
        }
        return EducationEndpoints.page(survey.getString("surveyName"), sb.append("</ol>").toString(),
                "function doctorBack(){}function webViewGoBack(){}");
    }

    /** {patientId, pageNum, pageSize} → list[].{surveyId, surveyName, replyId, surveyStatus} */
    static Reply surveysOfPatient(Request r) throws JSONException {
        if (r.doctor() == null) {
            return Reply.relogin();
        }
        List<JSONObject> sent = rows(r.store, "surveySends", "patientId", r.str("patientId"));
        return list(page(sent, intOf(r.str("pageNum"), 1), intOf(r.str("pageSize"), 20)));
    }

    // ------------------------------------------------------------------ helpers

    /** The patient of table "patients", or an empty object. */
    private static JSONObject patient(Store store, String patientId) {
        JSONObject p = store.table("patients").get(patientId);
        return p == null ? new JSONObject() : p;
    }

    /** The rows of a table whose field equals value (all rows when field is null), in insertion order. */
    static List<JSONObject> rows(Store store, String table, String field, String value) {
        Map<String, JSONObject> t = store.table(table);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (t) {
            for (JSONObject jo : t.values()) {
                if (field == null || jo.optString(field).equals(value)) {
                    rows.add(jo);
                }
            }
        }
        return rows;
    }

    /** "000" with list[], or "001" when there is nothing. */
    private static Reply list(List<JSONObject> rows) throws JSONException {
        return rows.isEmpty() ? Reply.empty(null) : Reply.ok(new JSONObject().put("list", new JSONArray(rows)));
    }

    private static List<JSONObject> page(List<JSONObject> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= all.size() ? new ArrayList<JSONObject>()
                : new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}

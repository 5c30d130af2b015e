/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The login and profile endpoints (callers: ui/user/UserManager, the login screens,
 * UpgradeService, UpdateUtil), answered from the store and the request:
 *   logon.spr   requestSendVerifyCode                                    (APIService.requestSendVerifyCode)
 *   logonDC.spr loginByTelNoAndCodePs, login, loginByTelNoAndToken,
 *               updateDoctorInfoBasic, updateDoctorInfoOpt, getHospitalList, getDoctorInfo
 *   srv/mobapp/versionInfo/public/detail.spr                             (APIService.reqCheckUpgrade)
 * The hospital directory is the server's staff's content: a few hospitals of three cities of the app's region
 * arrays (北京市 110100, 上海市 310100, 广州市 440100) are seeded on start; others are learned from the doctors.
 * Most answers are "000" with body.result "success", or another body.result the callers know
 * (fail + resultCode 1003, 1012 wrong code, 1011 expired code, 1110 empty password, 1002, 100 log in again).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginEndpoints {

    /** How long a verification code stays valid. */
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;
    /** The countdown (seconds) before the app may ask for another code. */
    static final int CODE_RESEND_SECONDS = 60;

    /** versionInfo.state: 1 optional update, 2 forced update, 3 no update */
    static final int STATE_OPTIONAL = 1;
    static final int STATE_FORCED = 2;
    static final int STATE_NONE = 3;

    private LoginEndpoints() {
    }

    static void register(Backend backend) {
        seed(backend.getStore());
        backend.register("logon.spr?method=requestSendVerifyCode", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return sendVerifyCode(r);
            }
        });
        backend.register("logonDC.spr?method=loginByTelNoAndCodePs", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return loginByCode(r);
            }
        });
        backend.register("logonDC.spr?method=login", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return loginByPassword(r);
            }
        });
        backend.register("logonDC.spr?method=loginByTelNoAndToken", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return loginByToken(r);
            }
        });
        backend.register("logonDC.spr?method=updateDoctorInfoBasic", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return updateInfo(r, true);
            }
        });
        backend.register("logonDC.spr?method=updateDoctorInfoOpt", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return updateInfo(r, false);
            }
        });
        backend.register("logonDC.spr?method=getHospitalList", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return hospitalList(r);
            }
        });
        backend.register("logonDC.spr?method=getDoctorInfo", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return doctorInfo(r);
            }
        });
        backend.register("srv/mobapp/versionInfo/public/detail.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return checkUpgrade(r);
            }
        });
    }

    // ------------------------------------------------------------------ endpoints

    /** {telNo} → sendTime, expiryTime (seconds before another code may be asked for). */
    static Reply sendVerifyCode(Request r) throws JSONException {
        String phone = r.str("telNo").trim();
        if (!phone.matches("1\\d{10}")) {
            return Reply.code(Reply.BAD_PARAMS, "手机号不正确");
        }
        String code = r.store.issueCode(phone, CODE_VALID_MILLIS);
        // Here the code is only printed to the console and never sent to the phone, as a real
        // verification service would do, so read it from this output to log in by code.
        System.out.println("verification code for " + phone + ": " + code);
        JSONObject body = new JSONObject();
        body.put("sendTime", System.currentTimeMillis());
        body.put("expiryTime", CODE_RESEND_SECONDS);
        return Reply.ok(body);
    }

    /** {telNo, code, password, updateTime}: registers a new doctor, or sets a known doctor's password. */
    static Reply loginByCode(Request r) throws JSONException {
        String phone = r.str("telNo").trim();
        String password = r.str("password");
        if (password.length() == 0) {
            return Reply.ok(result("1110"));
        }
        int check = r.store.checkCode(phone, r.str("code").trim());
        if (check == Store.CODE_WRONG) {
            return Reply.ok(result("1012"));
        }
        if (check == Store.CODE_EXPIRED) {
            return Reply.ok(result("1011"));
        }
        Store store = r.store;
        synchronized (store) {
            Store.Doctor d = store.doctorByPhone(phone);
            if (d == null) {
                d = store.addDoctor(phone, password);
            } else {
                store.setPassword(d, password);
            }
            store.newToken(d);
            return Reply.ok(loginBody(d));
        }
    }

    /** {telNo, password}; a wrong password or unknown phone: body.result "fail", resultCode "1003". */
    static Reply loginByPassword(Request r) throws JSONException {
        Store store = r.store;
        synchronized (store) {
            Store.Doctor d = store.doctorByPhone(r.str("telNo").trim());
            if (d == null || !d.checkPassword(r.str("password"))) {
                JSONObject body = result("fail");
                body.put("resultCode", "1003");
                return new Reply(Reply.OK, "用户不存在或者密码错误", body);
            }
            store.newToken(d);
            return Reply.ok(loginBody(d));
        }
    }

    /** {doctorId, token}: the token of the doctor's last login. */
    static Reply loginByToken(Request r) throws JSONException {
        Store store = r.store;
        synchronized (store) {
            Store.Doctor d = store.doctorById(r.str("doctorId"));
            String token = r.str("token");
            if (d == null || token.length() == 0 || !token.equals(d.token)) {
                JSONObject body = result("fail");
                body.put("resultCode", "1003");
                return new Reply(Reply.OK, "登录已失效", body);
            }
            JSONObject body = loginBody(d);
            body.put("paperworkType", d.workUrlType);
            return Reply.ok(body);
        }
    }

    /**
     * updateDoctorInfoBasic {telNo, userName, hospital, department, title, city, hospitalId, departmentId}: all
     * but the ids required; completes the profile (stateType "1").
     * updateDoctorInfoOpt: the same fields plus departmentTel, workTime, skill, each only when sent.
     * A hospital without hospitalId was entered by hand: the store keeps it under the city sent.
     */
    static Reply updateInfo(Request r, boolean basic) throws JSONException {
        Store store = r.store;
        synchronized (store) {
            Store.Doctor d = r.doctor();
            if (d == null) {
                return Reply.ok(result("100"));
            }
            String phone = r.str("telNo");
            if (phone.length() > 0 && !phone.equals(d.phone)) {
                return Reply.ok(result("1002"));
            }
            String name = r.str("userName");
            String hospital = r.str("hospital");
            String department = r.str("department");
            String title = r.str("title");
            String city = r.str("city");
            if (basic && (name.length() == 0 || hospital.length() == 0 || department.length() == 0
                    || title.length() == 0)) {
                return Reply.ok(result("1002"));
            }
            if (name.length() > 0) {
                d.name = name;
            }
            if (city.length() > 0) {
                d.city = city;
            }
            if (hospital.length() > 0) {
                d.hospital = hospital;
                d.hospitalId = hospitalIdOf(store, r.str("hospitalId"), hospital, d.city);
            }
            if (department.length() > 0) {
                d.department = department;
                d.departmentId = r.str("departmentId");
            }
            if (title.length() > 0) {
                d.title = title;
            }
            if (r.body.has("departmentTel")) {
                d.departmentTel = r.str("departmentTel");
            }
            if (r.body.has("workTime")) {
                d.workTime = r.str("workTime");
            }
            if (r.body.has("skill")) {
                d.skill = r.str("skill");
            }
            if (d.name.length() > 0 && d.hospital.length() > 0 && d.department.length() > 0
                    && d.title.length() > 0) {
                d.stateType = "1";
            }
            return Reply.ok(result("success"));
        }
    }

    /** The server's staff's hospital directory: a few hospitals of three cities, by the app's city ids. */
    private static void seed(Store store) {
        String[][] hospitals = {{"110100", "北京协和医院"}, {"110100", "中国医学科学院肿瘤医院"},
                {"110100", "北京大学肿瘤医院"}, {"310100", "复旦大学附属肿瘤医院"}, {"310100", "上海市胸科医院"},
                {"440100", "中山大学肿瘤防治中心"}, {"440100", "广东省人民医院"}};
        for (String[] h : hospitals) {
            store.addHospital(Integer.parseInt(h[0]), null, h[1]);
        }
    }

    /** {cityId} → hospitalList[].{hospitalId, hospitalName}: the hospitals the store knows in that city. */
    static Reply hospitalList(Request r) throws JSONException {
        int cityId;
        try {
            cityId = Integer.parseInt(r.str("cityId").trim());
        } catch (NumberFormatException e) {
            return Reply.code(Reply.BAD_PARAMS, "cityId");
        }
        JSONArray list = new JSONArray();
        Store store = r.store;
        synchronized (store) {
            for (Store.Hospital h : store.hospitalsOfCity(cityId)) {
                JSONObject jo = new JSONObject();
                jo.put("hospitalId", h.id);
                jo.put("hospitalName", h.name);
                list.put(jo);
            }
        }
        JSONObject body = new JSONObject();
        body.put("hospitalList", list);
        return Reply.ok(body);
    }

    /** {doctorId} → the doctor's profile; asked with a valid token. */
    static Reply doctorInfo(Request r) throws JSONException {
        Store store = r.store;
        synchronized (store) {
            Store.Doctor d = store.doctorById(r.str("doctorId"));
            if (r.doctor() == null || d == null) {
                return Reply.ok(result("fail"));
            }
            JSONObject body = result("success");
            body.put("httpUrl", d.httpUrl);
            body.put("headimg", d.headimg);
            body.put("doctorName", d.name);
            body.put("departmentTel", d.departmentTel);
            body.put("city", d.city);
            body.put("hospital", d.hospital);
            body.put("department", d.department);
            body.put("title", d.title);
            body.put("workTime", d.workTime);
            body.put("skill", d.skill);
            body.put("doctorNum", d.doctorNum);
            body.put("paperworkUrl", d.paperworkUrl);
            body.put("stateType", d.stateType);
            body.put("workUrlType", d.workUrlType);
            body.put("needMoney", d.needMoney);
            body.put("hospitalId", d.hospitalId);
            body.put("departmentId", d.departmentId);
            body.put("doctorNumUrl", MeEndpoints.cardUrl(d));
            body.put("start", d.start);
            return Reply.ok(body);
        }
    }

    /**
     * {versionCode, drivateType, versionType} → versionInfo.{state, versionCode, versionNum, message, path,
     * fileSize}: state 3 when nothing newer than the app's versionCode is published.
     */
    public static Reply checkUpgrade(Request r) throws JSONException {
        int appVersion;
        try {
            appVersion = Integer.parseInt(r.str("versionCode").trim());
        } catch (NumberFormatException e) {
            appVersion = 0;
        }
        Store.Version v = r.store.latestVersion();
        JSONObject info = new JSONObject();
        if (v == null || v.versionCode <= appVersion) {
            info.put("state", STATE_NONE);
            info.put("versionCode", v == null ? appVersion : v.versionCode);
            if (v != null) {
                info.put("versionNum", v.versionName);
            }
        } else {
            info.put("state", v.forced ? STATE_FORCED : STATE_OPTIONAL);
            info.put("versionCode", v.versionCode);
            info.put("versionNum", v.versionName);
            info.put("message", v.message);
            info.put("path", r.baseUrl + "/download/" + v.fileName);
            info.put("fileSize", v.size());
        }
        JSONObject body = new JSONObject();
        body.put("versionInfo", info);
        return Reply.ok(body);
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject result(String result) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("result", result);
        return body;
    }

    /** The fields UserManager reads after a login. Call with the store's lock held. */
    private static JSONObject loginBody(Store.Doctor d) throws JSONException {
        JSONObject body = result("success");
        body.put("doctorId", d.id);
        body.put("token", d.token);
        body.put("start", d.start);
        body.put("paperworkUrl", d.paperworkUrl);
        body.put("doctorName", d.name);
        body.put("stateType", d.stateType);
        body.put("subAccountSid", d.subAccountSid);
        body.put("subToken", d.subToken);
        body.put("voipAccount", d.voipAccount);
        body.put("voipPwd", d.voipPwd);
        body.put("doctorNum", d.doctorNum);
        body.put("headimg", d.headimg);
        body.put("doctorNumUrl", MeEndpoints.cardUrl(d));
        body.put("title", d.title);
        body.put("workUrlType", d.workUrlType);
        body.put("needMoney", d.needMoney);
        return body;
    }

    /**
     * The id of the hospital a doctor gave: a known hospitalId (which also teaches the store the city's name),
     * else the hospital entered by hand under the city name.
     */
    private static String hospitalIdOf(Store store, String hospitalId, String hospital, String city) {
        Store.Hospital known = store.hospitalById(hospitalId);
        if (known != null) {
            if (known.cityId != null && city.length() > 0) {
                store.linkCity(known.cityId, city);
            }
            return known.id;
        }
        return store.hospitalByHand(city.length() > 0 ? city : null, hospital).id;
    }
}

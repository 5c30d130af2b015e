/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The income and prices endpoints (issue: Income and prices; callers: ui/pay), the purse kept
 * for real from what the store holds:
 *   income     closed consultation orders in table "orders" (written by the chat's order endpoints, or a test as
 *              they would): {orderId, doctorId, orderValue (fen), closed true, closeTime (ms), patientName,
 *              groupId (a work group's id when the group was consulted; its admin draws the money)}
 *   expenses   withdrawals, table "withdrawals": {id, doctorId, groupId ("" = the doctor's own money), balance, ctime}
 *   groups     table "groups" (the group endpoints'): {groupId, groupName, rlGroupId, adminId, groupNum, groupQRcode,
 *              groupQRcodeUrl, groupPriceId, doctors[{doctorId}]}
 *   prices     table "prices", the tiers this server offers (seeded here); a doctor's own one in "doctorPrices"
 *   Alipay     table "alipay": doctorId -> {alipayName, alipayAccount}
 * The older income screens (MyIncomeRecordActivity, IncomeDetailsActivity) read a month's closed orders: the
 * doctor's own and each of its groups' (purse/income.spr), and their entries (purse/income/list.spr).
 * orderValue(store, doctorId, groupId) gives the chat's order endpoints the price of a consultation.
 * The withdrawal code (getDrawCashCode) is printed and readable as store.issuedCode("draw:" + doctorId).
 * A withdrawal takes at least MIN_DRAW fen, each item at most what its source holds.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IncomeEndpoints {

    /** The least a withdrawal may take, in fen. */
    static final int MIN_DRAW = 5000;
    /** Entries per page of the income details. */
    static final int PAGE_SIZE = 20;
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private IncomeEndpoints() {
    }

    static void register(Backend backend) {
        Map<String, JSONObject> prices = backend.getStore().table("prices");
        int[] tiers = {0, 500, 1000, 2000, 5000};
        for (int i = 0; i < tiers.length; i++) {
            JSONObject p = new JSONObject();
            try {
                p.put("priceId", String.valueOf(i + 1));
                p.put("priceVirtual", tiers[i] / 100);
                p.put("priceRMB", tiers[i]);
                p.put("remark", tiers[i] == 0 ? "免费咨询" : "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            prices.put(String.valueOf(i + 1), p);
        }
        backend.register("srv/mobapp/doctor/{did}/purse/balance.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                return Reply.ok(new JSONObject().put("balance", balance(r.store, d.id, "")));
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/inout/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : details(r, d.id, "");
            }
        });
        backend.register("srv/mobapp/group/{gid}/inout/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                Reply refused = d == null ? Reply.relogin() : notInGroup(r, d);
                return refused != null ? refused : details(r, null, r.str("gid"));
            }
        });
        backend.register("srv/mobapp/group/purse/{did}/balance.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : groupBalance(r.store, d.id);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/alipay/query.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                JSONObject a = r.store.table("alipay").get(d.id);
                return a == null ? Reply.empty(null) : Reply.ok(new JSONObject(a.toString()));
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/alipay/bind.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                if (!d.id.equals(r.str("did"))) {
                    return Reply.code("2000", "用户不存在");
                }
                String name = r.str("alipayName").trim();
                String account = r.str("alipayAccount").trim();
                if (name.length() == 0 || account.length() == 0) {
                    return Reply.code(Reply.BAD_PARAMS, "姓名或账号为空");
                }
                r.store.table("alipay").put(d.id,
                        new JSONObject().put("alipayName", name).put("alipayAccount", account));
                return Reply.ok(null);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/cash/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                JSONArray list = new JSONArray();
                synchronized (r.store) {
                    int own = balance(r.store, d.id, "");
                    if (own > 0) {
                        list.put(new JSONObject().put("type", 1).put("msg", "个人收入").put("balance", own));
                    }
                    for (JSONObject g : groups(r.store)) {
                        int earnings = balance(r.store, null, g.optString("groupId"));
                        if (d.id.equals(g.optString("adminId")) && earnings > 0) {
                            list.put(new JSONObject().put("type", 2).put("groupworkId", g.optString("groupId"))
                                    .put("msg", g.optString("groupName")).put("balance", earnings));
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("list", list));
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/draw/cash/msgCode.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                String code = r.store.issueCode("draw:" + d.id, CODE_VALID_MILLIS);
                System.out.println("withdrawal code for doctor " + d.id + ": " + code);
                return Reply.ok(null);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/draw/cash.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return drawCash(r);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/income.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : monthIncome(r.store, d.id, r.str("sqlDate"));
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/income/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : monthEntries(r, d.id, "", "my");
            }
        });
        backend.register("srv/mobapp/group/{gid}/purse/income/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                Reply refused = d == null ? Reply.relogin() : notInGroup(r, d);
                return refused != null ? refused : monthEntries(r, null, r.str("gid"), "group");
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/bill/list.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : bill(r, d.id);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/summary.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                return d == null ? Reply.relogin() : summary(r.store, d.id);
            }
        });
        backend.register("srv/mobapp/common/public/price/list/query.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                JSONArray list = new JSONArray();
                Map<String, JSONObject> t = r.store.table("prices");
                synchronized (t) {
                    for (JSONObject p : t.values()) {
                        list.put(p);
                    }
                }
                JSONObject body = new JSONObject().put("list", list);
                return list.length() == 0 ? Reply.empty(body) : Reply.ok(body);
            }
        });
        backend.register("srv/mobapp/doctor/{did}/purse/price/mofify.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                Store.Doctor d = r.doctor();
                if (d == null) {
                    return Reply.relogin();
                }
                JSONObject p = r.store.table("prices").get(r.str("myPriceId"));
                if (p == null) {
                    return Reply.code("6003", "此定价不可用");
                }
                r.store.table("doctorPrices").put(d.id, new JSONObject().put("priceId", p.optString("priceId")));
                synchronized (r.store) {
                    d.needMoney = p.optString("priceVirtual");
                }
                return Reply.ok(null);
            }
        });
    }

    // ------------------------------------------------------------------ endpoints

    /** The entries of one doctor's own money (groupId "") or of one group (doctorId null), newest first, paged. */
    static Reply details(Request r, String doctorId, String groupId) throws JSONException {
        List<JSONObject> entries = entries(r.store, doctorId, groupId);
        int offset = 0;
        if (r.str("incmntInfo").length() > 0) {
            offset = new JSONObject(r.str("incmntInfo")).optInt("offset", 0);
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < entries.size() && i < offset + PAGE_SIZE; i++) {
            list.put(entries.get(i));
        }
        int next = offset + list.length();
        JSONObject body = new JSONObject().put("list", list)
                .put("incmntInfo", new JSONObject().put("offset", next).put("fin", next >= entries.size()).toString());
        return list.length() == 0 ? Reply.empty(body) : Reply.ok(body);
    }

    /**
     * The older bill screen: {month "yyyy-MM", pageNo, pageSize} → the closed orders of the doctor in that month
     * (countAllMoney, countRealMoney in yuan, list[].{groupName, chatType (1 own, 2 group), patientName,
     * currencyNum, modifyDate}); "001" when the month has none.
     */
    static Reply bill(Request r, String doctorId) throws JSONException {
        String month = r.str("month");
        int pageSize = Math.max(1, r.body.optInt("pageSize", PAGE_SIZE));
        int pageNo = Math.max(1, r.body.optInt("pageNo", 1));
        List<JSONObject> found = new ArrayList<JSONObject>();
        int sum = 0;
        for (JSONObject o : rows(r.store, "orders")) {
            String when = new SimpleDateFormat("yyyy-MM").format(new Date(o.optLong("closeTime")));
            if (o.optBoolean("closed") && doctorId.equals(o.optString("doctorId")) && when.equals(month)) {
                found.add(o);
                sum += o.optInt("orderValue");
            }
        }
        if (found.isEmpty()) {
            return Reply.empty(null);
        }
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            JSONObject o = found.get(i);
            JSONObject group = r.store.table("groups").get(o.optString("groupId"));
            list.put(new JSONObject().put("patientName", o.optString("patientName"))
                    .put("groupName", group == null ? "" : group.optString("groupName"))
                    .put("chatType", group == null ? "1" : "2")
                    .put("currencyNum", String.format("%.2f", o.optInt("orderValue") / 100.0))
                    .put("modifyDate", new SimpleDateFormat("MM-dd HH:mm").format(new Date(o.optLong("closeTime")))));
        }
        String yuan = String.format("%.2f", sum / 100.0);
        return Reply.ok(new JSONObject().put("countAllMoney", yuan).put("countRealMoney", yuan)
                .put("totalCount", found.size()).put("totalPage", (found.size() + pageSize - 1) / pageSize)
                .put("currentPage", pageNo).put("list", list));
    }

    /**
     * {sqlDate "yyyy-MM"} → myQuestionNum, myIncomeVirtual, myIncomeRMB (yuan) of the doctor's own closed orders of the
     * month, and groupList[].{groupId, groupName, groupQuestionNum, groupIncomeVirtual, groupIncomeRMB} of its groups'.
     */
    static Reply monthIncome(Store store, String doctorId, String month) throws JSONException {
        List<JSONObject> own = closedIn(store, doctorId, "", month);
        int ownFen = sum(own);
        JSONObject body = new JSONObject().put("myQuestionNum", own.size()).put("myIncomeVirtual", ownFen / 100)
                .put("myIncomeRMB", String.format("%.2f", ownFen / 100.0));
        JSONArray list = new JSONArray();
        for (JSONObject g : groups(store)) {
            if (isMember(g, doctorId)) {
                List<JSONObject> orders = closedIn(store, null, g.optString("groupId"), month);
                int fen = sum(orders);
                list.put(new JSONObject().put("groupId", g.optString("groupId"))
                        .put("groupName", g.optString("groupName")).put("groupQuestionNum", orders.size())
                        .put("groupIncomeVirtual", fen / 100).put("groupIncomeRMB", String.format("%.2f", fen / 100.0)));
            }
        }
        return Reply.ok(body.put("groupList", list));
    }

    /**
     * {monthDate "yyyy-MM", incmntInfo} → the month's closed orders of the doctor's own (groupId "") or of a group
     * (doctorId null), newest first, PAGE_SIZE a page: list[].{patientName, incomeTime, incomeVirtual}, incmntInfo
     * {offset, fin}, and the month's totals as prefix + IncomeVirtual, IncomeRMB; "001" when no entry is left.
     */
    static Reply monthEntries(Request r, String doctorId, String groupId, String prefix) throws JSONException {
        List<JSONObject> orders = closedIn(r.store, doctorId, groupId, r.str("monthDate"));
        int offset = r.str("incmntInfo").startsWith("{") ? new JSONObject(r.str("incmntInfo")).optInt("offset") : 0;
        JSONArray list = new JSONArray();
        for (int i = offset; i < orders.size() && i < offset + PAGE_SIZE; i++) {
            list.put(new JSONObject().put("patientName", orders.get(i).optString("patientName"))
                    .put("incomeVirtual", orders.get(i).optInt("orderValue") / 100).put("incomeTime",
                            new SimpleDateFormat("MM-dd HH:mm").format(new Date(orders.get(i).optLong("closeTime")))));
        }
        int next = offset + list.length();
        int fen = sum(orders);
        JSONObject body = new JSONObject().put("list", list).put(prefix + "IncomeVirtual", fen / 100)
                .put(prefix + "IncomeRMB", String.format("%.2f", fen / 100.0))
                .put("incmntInfo", new JSONObject().put("offset", next).put("fin", next >= orders.size()));
        return list.length() == 0 ? Reply.empty(body) : Reply.ok(body);
    }

    static Reply groupBalance(Store store, String doctorId) throws JSONException {
        JSONArray admin = new JSONArray();
        JSONArray member = new JSONArray();
        synchronized (store) {
            for (JSONObject g : groups(store)) {
                if (!isMember(g, doctorId)) {
                    continue;
                }
                JSONObject row = new JSONObject().put("groupsWorkId", g.optString("groupId"))
                        .put("groupName", g.optString("groupName"))
                        .put("earnings", balance(store, null, g.optString("groupId")))
                        .put("groupNum", g.optString("groupNum")).put("groupQRcode", g.optString("groupQRcode"))
                        .put("groupQRcodeUrl", g.optString("groupQRcodeUrl"))
                        .put("priceId", g.optString("groupPriceId"))
                        .put("rlGroupId", g.optString("rlGroupId")).put("createId", g.optString("adminId"));
                (doctorId.equals(g.optString("adminId")) ? admin : member).put(row);
            }
        }
        return Reply.ok(new JSONObject().put("adminGroups", admin).put("memberGroups", member));
    }

    /** {alipayName, alipayAccount, code, list[{balance, type 1|2, groupworkId}]}: pays out and books it. */
    static Reply drawCash(Request r) throws JSONException {
        Store store = r.store;
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        JSONObject bound = store.table("alipay").get(d.id);
        if (bound == null || !bound.optString("alipayAccount").equals(r.str("alipayAccount"))) {
            return Reply.code(Reply.BAD_PARAMS, "支付宝账号未绑定");
        }
        JSONArray items = r.body.optJSONArray("list");
        synchronized (store) {
            Map<String, Integer> amounts = new HashMap<String, Integer>();
            int total = 0;
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String groupId = item.optInt("type") == 2 ? item.optString("groupworkId") : "";
                JSONObject g = store.table("groups").get(groupId);
                if (groupId.length() > 0 && (g == null || !d.id.equals(g.optString("adminId")))) {
                    return Reply.code("2003", "不是工作组的管理员");
                }
                int amount = item.optInt("balance");
                int sum = amount + (amounts.containsKey(groupId) ? amounts.get(groupId) : 0);
                if (amount <= 0 || sum > balance(store, groupId.length() > 0 ? null : d.id, groupId)) {
                    return Reply.code(Reply.BAD_PARAMS, "余额不足");
                }
                amounts.put(groupId, sum);
                total += amount;
            }
            if (total < MIN_DRAW) {
                return Reply.code(Reply.BAD_PARAMS, "提现金额不足50元");
            }
            if (store.checkCode("draw:" + d.id, r.str("code").trim()) != Store.CODE_OK) {
                return Reply.code("1012", "验证码错误");
            }
            for (Map.Entry<String, Integer> a : amounts.entrySet()) {
                String id = store.nextId();
                store.table("withdrawals").put(id, new JSONObject().put("id", id).put("doctorId", d.id)
                        .put("groupId", a.getKey()).put("balance", a.getValue())
                        .put("ctime", System.currentTimeMillis()).put("alipayAccount", r.str("alipayAccount")));
            }
        }
        return Reply.ok(null);
    }

    static Reply summary(Store store, String doctorId) throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject mine = store.table("doctorPrices").get(doctorId);
        JSONObject p = mine == null ? null : store.table("prices").get(mine.optString("priceId"));
        body.put("myPriceId", p == null ? "" : p.optString("priceId"));
        body.put("myPriceVirtual", p == null ? 0 : p.optInt("priceVirtual"));
        body.put("myPriceRMB", p == null ? 0 : p.optInt("priceRMB"));
        JSONArray list = new JSONArray();
        for (JSONObject g : groups(store)) {
            if (isMember(g, doctorId)) {
                JSONObject gp = store.table("prices").get(g.optString("groupPriceId"));
                list.put(new JSONObject().put("groupId", g.optString("groupId"))
                        .put("groupName", g.optString("groupName"))
                        .put("groupPriceId", gp == null ? "" : gp.optString("priceId"))
                        .put("groupPriceVirtual", gp == null ? 0 : gp.optInt("priceVirtual"))
                        .put("groupPriceRMB", gp == null ? 0 : gp.optInt("priceRMB"))
                        .put("groupAdminType", doctorId.equals(g.optString("adminId")) ? 1 : 2));
            }
        }
        return Reply.ok(body.put("groupList", list));
    }

    // ------------------------------------------------------------------ bookkeeping

    /** What a consultation costs (fen): the group's price when a group is consulted, else the doctor's own. */
    static int orderValue(Store store, String doctorId, String groupId) {
        JSONObject p;
        if (groupId == null || groupId.length() == 0) {
            JSONObject mine = store.table("doctorPrices").get(doctorId);
            p = mine == null ? null : store.table("prices").get(mine.optString("priceId"));
        } else {
            JSONObject g = store.table("groups").get(groupId);
            p = g == null ? null : store.table("prices").get(g.optString("groupPriceId"));
        }
        return p == null ? 0 : p.optInt("priceRMB");
    }

    /**
     * The entries {msg, logId, monthDate, inoutType (1 = expense), inoutValue, ctime} of a doctor's own money
     * (groupId "") or of a group (doctorId null), newest first.
     */
    static List<JSONObject> entries(Store store, String doctorId, String groupId) throws JSONException {
        final List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : rows(store, "orders")) {
            if (o.optBoolean("closed") && owns(o, doctorId, groupId)) {
                String who = o.optString("patientName");
                list.add(entry("o" + o.optString("orderId"), (who.length() > 0 ? who + "的" : "") + "咨询费",
                        0, o.optInt("orderValue"), o.optLong("closeTime")));
            }
        }
        for (JSONObject w : rows(store, "withdrawals")) {
            if (owns(w, doctorId, groupId)) {
                list.add(entry("w" + w.optString("id"), "提现到支付宝", 1, w.optInt("balance"),
                        w.optLong("ctime")));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        return list;
    }

    /** What a doctor's own money (groupId "") or a group's (doctorId null) holds now, in fen. */
    static int balance(Store store, String doctorId, String groupId) throws JSONException {
        int sum = 0;
        for (JSONObject e : entries(store, doctorId, groupId)) {
            sum += e.optInt("inoutType") == 1 ? -e.optInt("inoutValue") : e.optInt("inoutValue");
        }
        return sum;
    }

    /** The closed orders of a doctor's own (groupId "") or of a group (doctorId null) in a month, newest first. */
    private static List<JSONObject> closedIn(Store store, String doctorId, String groupId, String month) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : rows(store, "orders")) {
            if (o.optBoolean("closed") && owns(o, doctorId, groupId)
                    && new SimpleDateFormat("yyyy-MM").format(new Date(o.optLong("closeTime"))).equals(month)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("closeTime")).reversed());
        return found;
    }

    private static int sum(List<JSONObject> orders) {
        int sum = 0;
        for (JSONObject o : orders) {
            sum += o.optInt("orderValue");
        }
        return sum;
    }

    private static boolean owns(JSONObject row, String doctorId, String groupId) {
        return groupId.equals(row.optString("groupId"))
                && (doctorId == null || doctorId.equals(row.optString("doctorId")));
    }

    private static JSONObject entry(String logId, String msg, int type, int value, long time) throws JSONException {
        Date date = new Date(time);
        return new JSONObject().put("logId", logId).put("msg", msg).put("inoutType", type).put("inoutValue", value)
                .put("monthDate", new SimpleDateFormat("yyyy年MM月").format(date))
                .put("ctime", new SimpleDateFormat("MM-dd HH:mm").format(date)).put("time", time);
    }

    /** 2008 when the group that the path names is not the doctor's; else null. */
    private static Reply notInGroup(Request r, Store.Doctor d) {
        JSONObject g = r.store.table("groups").get(r.str("gid"));
        return g == null || !isMember(g, d.id) ? Reply.code("2008", "工作组不存在") : null;
    }

    static boolean isMember(JSONObject group, String doctorId) {
        if (doctorId.equals(group.optString("adminId"))) {
            return true;
        }
        JSONArray doctors = group.optJSONArray("doctors");
        for (int i = 0; doctors != null && i < doctors.length(); i++) {
            if (doctors.optJSONObject(i) != null && doctorId.equals(doctors.optJSONObject(i).optString("doctorId"))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> groups(Store store) {
        return rows(store, "groups");
    }

    private static List<JSONObject> rows(Store store, String table) {
        Map<String, JSONObject> t = store.table(table);
        synchronized (t) {
            return new ArrayList<JSONObject>(t.values());
        }
    }
}

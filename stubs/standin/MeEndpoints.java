/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The me tab's endpoints (issue: Me), answered from the store and the request:
 *   replyMould.spr getReplyList2, saveReply, deleteReply       reply templates (APIService.requestModelList,
 *                                                                requestAddModel, requestUpdateModel, requestDeleteModel)
 *   srv/cdn/qiniu/upload/doctor/paper.spr, headImg.spr         upload tokens (reqPaperToken, reqAvatarToken)
 * and the file store the app's Qiniu uploads go to (common/qiniu/AsyQiniuUpload, when doctor.server is set):
 *   POST <net>/qiniu/upload        Qiniu's form upload: multipart token, key, file -> 200 {key, hash}
 *   GET  <net>/qiniu/file/<key>    the uploaded file
 * A token is Qiniu's form "accessKey:sign:policy" (policy {scope "doctor:<key>", deadline}); the upload of a
 * certificate sets the doctor's paperworkUrl and paperwork type (start 0: waiting for review), that of a head
 * image the doctor's headimg.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class MeEndpoints {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    /** Qiniu's status for a bad or expired token. */
    private static final int BAD_TOKEN = 401;
    private static final String ACCESS_KEY = "standin";
    private static final byte[] SECRET = Store.randomHex(32).getBytes(UTF_8);
    private static final long TOKEN_VALID_SECONDS = 3600;

    /** replyId → {replyId, doctorId, type, title, content} */
    static final String TEMPLATES = "replyTemplates";
    /** key → {key, doctorId, purpose ("paper" or "head"), paperworkType, host} for tokens handed out */
    static final String UPLOADS = "qiniuUploads";
    /** key → {data: the file's bytes in Base64} */
    static final String FILES = "qiniuFiles";
    /** type of a doctor's own template */
    static final String TYPE_OWN = "1";

    private MeEndpoints() {
    }

    static void register(final Backend backend) {
        backend.register("replyMould.spr?method=getReplyList2", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return templateList(r);
            }
        });
        backend.register("replyMould.spr?method=saveReply", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return saveTemplate(r);
            }
        });
        backend.register("replyMould.spr?method=deleteReply", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return deleteTemplate(r);
            }
        });
        backend.register("srv/cdn/qiniu/upload/doctor/paper.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return uploadToken(r, "paper");
            }
        });
        backend.register("srv/cdn/qiniu/upload/doctor/headImg.spr", new Endpoint() {
            @Override
            public Reply handle(Request r) throws Exception {
                return uploadToken(r, "head");
            }
        });
        backend.getServer().createContext(Backend.CONTEXT + "/qiniu/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveQiniu(backend.getStore(), exchange);
            }
        });
    }

    /** The doctor's card page that the QR code in the me tab carries (a patient scans it in WeChat). */
    static String cardUrl(Store.Doctor d) {
        return d.doctorNumUrl.length() > 0 ? d.doctorNumUrl : "http://weixin.medapp.example/doctor/" + d.doctorNum;
    }

    // ------------------------------------------------------------------ reply templates

    /** {userId, pageSize, pageNo} → totalPage, totalCount, currentPage, list[].{replyId, type, title, content}. */
    static Reply templateList(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        int pageSize = Math.max(1, r.body.optInt("pageSize", 20));
        int pageNo = Math.max(1, r.body.optInt("pageNo", 1));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        Map<String, JSONObject> table = r.store.table(TEMPLATES);
        synchronized (table) {
            for (JSONObject t : table.values()) {
                if (d.id.equals(t.optString("doctorId"))) {
                    mine.add(t);
                }
            }
        }
        if (mine.isEmpty()) {
            return Reply.empty(null);
        }
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
            JSONObject t = mine.get(i);
            JSONObject jo = new JSONObject();
            jo.put("replyId", t.getInt("replyId"));
            jo.put("type", t.getString("type"));
            jo.put("title", t.getString("title"));
            jo.put("content", t.getString("content"));
            list.put(jo);
        }
        JSONObject body = new JSONObject();
        body.put("totalCount", mine.size());
        body.put("totalPage", (mine.size() + pageSize - 1) / pageSize);
        body.put("currentPage", pageNo);
        body.put("list", list);
        return Reply.ok(body);
    }

    /** {title, content[, replyId]}: adds a template, or changes the doctor's template replyId → msg. */
    static Reply saveTemplate(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        String title = r.str("title").trim();
        String content = r.str("content");
        if (title.length() == 0 || title.length() > 20 || content.length() > 200) {
            return Reply.code(Reply.BAD_PARAMS, "模板标题1-20个字，内容不超过200个字");
        }
        Map<String, JSONObject> table = r.store.table(TEMPLATES);
        String replyId = r.str("replyId");
        JSONObject t;
        if (replyId.length() == 0) {
            replyId = r.store.nextId();
            t = new JSONObject();
            t.put("replyId", Integer.parseInt(replyId));
            t.put("doctorId", d.id);
            t.put("type", TYPE_OWN);
        } else {
            t = table.get(replyId);
            if (t == null || !d.id.equals(t.optString("doctorId"))) {
                return Reply.ok(msg("模板不存在"));
            }
        }
        t.put("title", title);
        t.put("content", content);
        boolean added = !table.containsKey(replyId);
        table.put(replyId, t);
        return Reply.ok(msg(added ? "新增成功" : "更新成功"));
    }

    /** {replyId, commonModule, type} → msg "删除成功", or another msg when the doctor has no such template. */
    static Reply deleteTemplate(Request r) throws JSONException {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        Map<String, JSONObject> table = r.store.table(TEMPLATES);
        synchronized (table) {
            JSONObject t = table.get(r.str("replyId"));
            if (t == null || !d.id.equals(t.optString("doctorId"))) {
                return Reply.ok(msg("模板不存在"));
            }
            table.remove(r.str("replyId"));
        }
        return Reply.ok(msg("删除成功"));
    }

    private static JSONObject msg(String msg) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("msg", msg);
        return body;
    }

    // ------------------------------------------------------------------ uploads

    /**
     * {doctorId[, paperworkType 2..4]} → token, key, host: the app uploads the file under key and then shows
     * host + key.
     */
    static Reply uploadToken(Request r, String purpose) throws Exception {
        Store.Doctor d = r.doctor();
        if (d == null) {
            return Reply.relogin();
        }
        if (!d.id.equals(r.str("doctorId"))) {
            return Reply.code(Reply.BAD_PARAMS, "doctorId");
        }
        String type = r.str("paperworkType");
        if ("paper".equals(purpose) && !type.matches("[234]")) {
            return Reply.code(Reply.BAD_PARAMS, "paperworkType");
        }
        String key = purpose + "/" + d.id + "/" + r.store.nextId() + ".jpg";
        String host = r.baseUrl + "/qiniu/file/";
        JSONObject upload = new JSONObject();
        upload.put("key", key);
        upload.put("doctorId", d.id);
        upload.put("purpose", purpose);
        upload.put("paperworkType", type);
        upload.put("host", host);
        r.store.table(UPLOADS).put(key, upload);

        JSONObject policy = new JSONObject();
        policy.put("scope", "doctor:" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_VALID_SECONDS);
        String encoded = base64(policy.toString().getBytes(UTF_8));
        JSONObject body = new JSONObject();
        body.put("token", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
        body.put("key", key);
        body.put("host", host);
        return Reply.ok(body);
    }

    private static void serveQiniu(Store store, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring((Backend.CONTEXT + "/qiniu/").length());
        int status;
        byte[] out;
        String type = "application/json";
        try {
            if ("POST".equals(exchange.getRequestMethod()) && "upload".equals(path)) {
                JSONObject answer = new JSONObject();
                status = upload(store, exchange, answer);
                out = answer.toString().getBytes(UTF_8);
            } else if (path.startsWith("file/")) {
                JSONObject file = store.table(FILES).get(path.substring("file/".length()));
                out = file == null ? null : Base64.getDecoder().decode(file.getString("data"));
                status = out == null ? 404 : 200;
                type = "image/jpeg";
            } else {
                status = 404;
                out = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(UTF_8);
        }
        System.out.println("[standin] " + exchange.getRequestMethod() + " qiniu/" + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("X-Reqid", Store.randomHex(16));
        if (out == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Qiniu's form upload (multipart token, key, file); fills the answer and returns the HTTP status. */
    private static int upload(Store store, HttpExchange exchange, JSONObject answer) throws Exception {
        Map<String, byte[]> parts = multipart(exchange);
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        JSONObject issued = store.table("uploadTokens").get(token);
        if (issued != null && file != null
                && (!issued.has("keys") || issued.optString("keys").contains("\n" + key + "\n"))) {
            // a token of ToolEndpoints (a patient's case pictures, for the keys it names) or ChatEndpoints (chat files)
            key = key.length() == 0 ? "o" + store.nextId() : java.net.URLDecoder.decode(key, "UTF-8");
            store.table(FILES).put(key, new JSONObject().put("data", Base64.getEncoder().encodeToString(file)));
            answer.put("key", key);
            answer.put("hash", base64(MessageDigest.getInstance("SHA-1").digest(file)));
            return 200;
        }
        String[] t = token.split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !sign(t[2]).equals(t[1])) {
            answer.put("error", "bad token");
            return BAD_TOKEN;
        }
        JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), UTF_8));
        if (policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
            answer.put("error", "expired token");
            return BAD_TOKEN;
        }
        if (file == null || key.length() == 0 || !policy.optString("scope").equals("doctor:" + key)) {
            answer.put("error", "key doesn't match scope");
            return 400;
        }
        // The uploaded file is kept only as Base64 in the store's in-memory FILES table, and
        // serveQiniu serves it back under file/<key>; Qiniu itself keeps uploads in a bucket.
        store.table(FILES).put(key, new JSONObject().put("data", Base64.getEncoder().encodeToString(file)));
        JSONObject upload = store.table(UPLOADS).remove(key);
        if (upload != null) {
            synchronized (store) {
                Store.Doctor d = store.doctorById(upload.getString("doctorId"));
                if ("paper".equals(upload.getString("purpose"))) {
                    d.paperworkUrl = upload.getString("host") + key;
                    d.workUrlType = upload.getString("paperworkType");
                    d.start = 0;
                } else {
                    d.headimg = upload.getString("host") + key;
                }
            }
        }
        answer.put("key", key);
        // The hash here is the URL-safe Base64 of the file's plain SHA-1 digest. Qiniu answers
        // with its own etag form instead, so this value does not equal the hash Qiniu would give
        // for the same file.
        answer.put("hash", base64(MessageDigest.getInstance("SHA-1").digest(file)));
        return 200;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        String body = new String(Backend.readAll(exchange.getRequestBody()), LATIN_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(name, value.getBytes(LATIN_1));
        }
        return parts;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, UTF_8);
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return base64(mac.doFinal(data.getBytes(UTF_8)));
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}

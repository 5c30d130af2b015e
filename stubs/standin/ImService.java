/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the IM cloud
 * the app's SDK talks to (the stand-in com.yuntongxun.ecsdk), which can't be had. Plain JSON over
 * HTTP, kept in memory; accounts (voip accounts) need no registration. Backend.start calls
 * install(server), which adds the /im/... contexts. The server needs an executor with more than
 * one thread (Backend's has), because a poll may be held open for a few seconds.
 *
 * Every answer is JSON with errorCode (200 = ok) and, on failure, errorMsg. Parameters may come
 * in the query, as a JSON object body, or as a form body (application/x-www-form-urlencoded).
 *   POST /im/login   account [password subAccountSid subToken]      the account is online
 *   POST /im/logout  account                                         the account is offline
 *   POST /im/send    from to [type text userData msgId time atMembers fileName fileExt remoteUrl
 *                    length duration thumbnailUrl]                    -> msgId, time
 *        Any account may send (a test, or a person trying the app, can play a patient). to is an
 *        account ("appid#" before it is dropped) or a group id starting with "g" (see /im/group);
 *        a group message goes to every member but the sender, who must be a member (else 580008).
 *        type: TXT (default), VOICE, VIDEO, IMAGE, FILE, or the number 1..5; a file message needs
 *        remoteUrl (upload the file first). atMembers: JSON array or comma-separated accounts.
 *   GET  /im/poll    account since [wait]      -> messages [{...as sent, seq}], last
 *        The messages stored for account after sequence number since; those at or below since
 *        are dropped. With nothing to give, the answer waits up to wait seconds (at most 20).
 *   GET  /im/state   account                   -> online (polled or logged in within 5 s)
 *   POST /im/upload  name, body = the file's bytes   -> url (http://<host>/im/file/<id>.<ext>)
 *   GET  /im/file/<id>.<ext>[_thum]            the file (the "_thum" thumbnail is the file itself)
 *   POST /im/group   [groupId] members [owner] -> groupId, members   (create, or set the members)
 *   GET  /im/group   groupId                   -> members
 * e.g.  curl -d from=patient1 -d to=<doctor voip> -d text=hello -d 'userData={"g":"pa"}' \
 *            http://127.0.0.1:8089/im/send
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImService {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int OK = 200;
    private static final int BAD_REQUEST = 400;
    /** Not a member of the group it sends to (the app shows "removed from the work group"). */
    private static final int NOT_A_MEMBER = 580008;
    private static final int UNKNOWN_GROUP = 590010;
    /** An account counts as online this long after its last poll or login. */
    private static final long ONLINE_MILLIS = 5000;
    private static final int MAX_WAIT_SECONDS = 20;
    private static final int MAX_FILE_BYTES = 20 * 1024 * 1024;
    private static final String[] TYPES = {"NONE", "TXT", "VOICE", "VIDEO", "IMAGE", "FILE"};

    private static final Object LOCK = new Object();
    /** Messages waiting for each account, in sequence order. */
    private static final Map<String, List<JSONObject>> inbox = new HashMap<String, List<JSONObject>>();
    private static final Map<String, Long> lastSeen = new HashMap<String, Long>();
    private static final Map<String, Integer> polling = new HashMap<String, Integer>();
    /** Counts logouts, so that a poll held open for an account ends when it logs out. */
    private static final Map<String, Integer> logouts = new HashMap<String, Integer>();
    private static final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Every message sent, in order: the chat record the backend's history answers from. */
    private static final List<JSONObject> sent = new ArrayList<JSONObject>();
    /** Sequence numbers start from the clock, so they keep growing across a restart of the server. */
    private static long seq;
    private static long ids;

    private ImService() {
    }

    /** Adds the /im/... contexts to the backend's server, with empty state. */
    public static void install(HttpServer server) {
        synchronized (LOCK) {
            inbox.clear();
            lastSeen.clear();
            polling.clear();
            logouts.clear();
            groups.clear();
            files.clear();
            sent.clear();
            seq = System.currentTimeMillis() * 1000;
            ids = 0;
        }
        server.createContext("/im", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                sendText(ex, 404, "Unknown IM address. See the comment at the top of standin/ImService.java:\n"
                        + "POST /im/login, /im/logout, /im/send, /im/upload, /im/group; GET /im/poll, /im/state, "
                        + "/im/file/<name>, /im/group\n");
            }
        });
        server.createContext("/im/login", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String account = string(p, "account");
                if (account.length() == 0) {
                    sendJson(ex, BAD_REQUEST, error(BAD_REQUEST, "account is required"));
                    return;
                }
                synchronized (LOCK) {
                    lastSeen.put(account, System.currentTimeMillis());
                }
                sendJson(ex, 200, ok());
            }
        });
        server.createContext("/im/logout", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String account = string(p, "account");
                synchronized (LOCK) {
                    lastSeen.remove(account);
                    logouts.put(account, count(logouts, account) + 1);
                    LOCK.notifyAll();
                }
                sendJson(ex, 200, ok());
            }
        });
        server.createContext("/im/send", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                JSONObject answer = send(p);
                sendJson(ex, answer.optInt("errorCode") == BAD_REQUEST ? BAD_REQUEST : 200, answer);
            }
        });
        server.createContext("/im/poll", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String account = string(p, "account");
                if (account.length() == 0) {
                    sendJson(ex, BAD_REQUEST, error(BAD_REQUEST, "account is required"));
                    return;
                }
                sendJson(ex, 200, poll(account, number(p, "since", 0), (int) Math.min(MAX_WAIT_SECONDS,
                        Math.max(0, number(p, "wait", 0)))));
            }
        });
        server.createContext("/im/state", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String account = stripAppId(string(p, "account"));
                JSONObject answer = ok();
                put(answer, "account", account);
                put(answer, "online", isOnline(account));
                sendJson(ex, 200, answer);
            }
        });
        server.createContext("/im/upload", new Handler() {
            @Override
            boolean readsBody() {
                return false;
            }

            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                byte[] bytes = readAll(ex.getRequestBody(), MAX_FILE_BYTES);
                if (bytes == null) {
                    sendJson(ex, 413, error(413, "a file may have at most " + MAX_FILE_BYTES + " bytes"));
                    return;
                }
                String name;
                synchronized (LOCK) {
                    name = "f" + (++ids) + extension(string(p, "name"));
                    files.put(name, bytes);
                }
                JSONObject answer = ok();
                put(answer, "url", "http://" + host(ex) + "/im/file/" + name);
                put(answer, "length", bytes.length);
                sendJson(ex, 200, answer);
            }
        });
        server.createContext("/im/file/", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String path = ex.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name.endsWith("_thum")) {
                    name = name.substring(0, name.length() - "_thum".length());
                }
                byte[] bytes;
                synchronized (LOCK) {
                    bytes = files.get(name);
                }
                if (bytes == null) {
                    sendJson(ex, 404, error(404, "no file " + name));
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.createContext("/im/group", new Handler() {
            @Override
            void serve(HttpExchange ex, Map<String, Object> p) throws IOException {
                String groupId = string(p, "groupId");
                if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                    Set<String> members;
                    synchronized (LOCK) {
                        members = groups.get(groupId);
                        members = members == null ? null : new LinkedHashSet<String>(members);
                    }
                    if (members == null) {
                        sendJson(ex, 200, error(UNKNOWN_GROUP, "no group " + groupId));
                        return;
                    }
                    JSONObject answer = ok();
                    put(answer, "groupId", groupId);
                    put(answer, "members", new JSONArray(members));
                    sendJson(ex, 200, answer);
                    return;
                }
                List<String> members = list(p.get("members"));
                String owner = string(p, "owner");
                if (owner.length() > 0) {
                    members.add(0, owner);
                }
                if (groupId.length() > 0 && !groupId.startsWith("g")) {
                    sendJson(ex, BAD_REQUEST, error(BAD_REQUEST, "a group id starts with \"g\""));
                    return;
                }
                groupId = setGroupMembers(groupId, members);
                JSONObject answer = ok();
                put(answer, "groupId", groupId);
                synchronized (LOCK) {
                    put(answer, "members", new JSONArray(groups.get(groupId)));
                }
                sendJson(ex, 200, answer);
            }
        });
    }

    /**
     * Creates the group, or replaces its members; groupId null or empty makes a new id ("g" + a
     * number). Returns the group id. For the backend's own group calls.
     */
    public static String setGroupMembers(String groupId, Collection<String> members) {
        synchronized (LOCK) {
            if (groupId == null || groupId.length() == 0) {
                do {
                    groupId = "g" + (80000000L + (++ids));
                } while (groups.containsKey(groupId));
            }
            Set<String> set = new LinkedHashSet<String>();
            if (members != null) {
                for (String m : members) {
                    String account = stripAppId(m == null ? "" : m.trim());
                    if (account.length() > 0) {
                        set.add(account);
                    }
                }
            }
            groups.put(groupId, set);
            return groupId;
        }
    }

    /** Sends a text message from one account to another, as /im/send does; the msgId, or null. For the backend. */
    public static String sendText(String from, String to, String text, String userData) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("from", from);
        p.put("to", to);
        p.put("text", text);
        p.put("userData", userData);
        JSONObject answer = send(p);
        return answer.optInt("errorCode") == OK ? answer.optString("msgId") : null;
    }

    /** The members of the group, or null when there is no such group. */
    public static List<String> groupMembers(String groupId) {
        synchronized (LOCK) {
            Set<String> members = groups.get(groupId);
            return members == null ? null : new ArrayList<String>(members);
        }
    }

    /**
     * The messages between the account and peer (either way), or to the group peer, sent before the time
     * (0: any), newest first, at most max. For the backend's chat record.
     */
    public static List<JSONObject> history(String account, String peer, long before, int max) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        synchronized (LOCK) {
            for (int i = sent.size() - 1; i >= 0 && out.size() < max; i--) {
                JSONObject m = sent.get(i);
                String from = m.optString("from");
                String to = m.optString("to");
                boolean between = peer.startsWith("g") ? to.equals(peer)
                        : from.equals(account) && to.equals(peer) || from.equals(peer) && to.equals(account);
                if (between && (before <= 0 || m.optLong("time") < before)) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** Whether the account polled or logged in within the last few seconds, or is polling now. */
    public static boolean isOnline(String account) {
        synchronized (LOCK) {
            Long seen = lastSeen.get(account);
            return count(polling, account) > 0
                    || seen != null && System.currentTimeMillis() - seen < ONLINE_MILLIS;
        }
    }

    private static JSONObject send(Map<String, Object> p) {
        String from = stripAppId(string(p, "from"));
        String to = stripAppId(string(p, "to"));
        if (from.length() == 0 || to.length() == 0) {
            return error(BAD_REQUEST, "from and to are required");
        }
        String type = type(p.get("type"));
        if (type == null) {
            return error(BAD_REQUEST, "type must be one of TXT, VOICE, VIDEO, IMAGE, FILE (or 1..5)");
        }
        if (!"TXT".equals(type) && string(p, "remoteUrl").length() == 0) {
            return error(BAD_REQUEST, "a " + type + " message needs remoteUrl (POST the file to /im/upload first)");
        }
        JSONObject msg = new JSONObject();
        synchronized (LOCK) {
            String msgId = string(p, "msgId");
            put(msg, "msgId", msgId.length() > 0 ? msgId : "im" + System.currentTimeMillis() + "-" + (++ids));
        }
        long time = number(p, "time", 0);
        put(msg, "from", from);
        put(msg, "to", to);
        put(msg, "type", type);
        put(msg, "time", time > 0 ? time : System.currentTimeMillis());
        put(msg, "userData", string(p, "userData"));
        if ("TXT".equals(type)) {
            put(msg, "text", string(p, "text"));
            List<String> at = list(p.get("atMembers"));
            if (!at.isEmpty()) {
                put(msg, "atMembers", new JSONArray(at));
            }
        } else {
            put(msg, "remoteUrl", string(p, "remoteUrl"));
            String fileName = string(p, "fileName");
            if (fileName.length() == 0) {
                String url = string(p, "remoteUrl");
                fileName = url.substring(url.lastIndexOf('/') + 1);
            }
            put(msg, "fileName", fileName);
            if (string(p, "fileExt").length() > 0) {
                put(msg, "fileExt", string(p, "fileExt"));
            }
            put(msg, "length", number(p, "length", 0));
            if ("VOICE".equals(type)) {
                put(msg, "duration", number(p, "duration", 0));
            }
            if ("IMAGE".equals(type)) {
                String thumb = string(p, "thumbnailUrl");
                put(msg, "thumbnailUrl", thumb.length() > 0 ? thumb : string(p, "remoteUrl") + "_thum");
            }
        }
        synchronized (LOCK) {
            List<String> recipients = new ArrayList<String>();
            if (to.startsWith("g")) {
                Set<String> members = groups.get(to);
                if (members == null) {
                    return error(UNKNOWN_GROUP, "no group " + to);
                }
                if (!members.contains(from)) {
                    return error(NOT_A_MEMBER, from + " is not a member of " + to);
                }
                for (String m : members) {
                    if (!m.equals(from)) {
                        recipients.add(m);
                    }
                }
            } else {
                recipients.add(to);
            }
            for (String r : recipients) {
                JSONObject copy;
                try {
                    copy = new JSONObject(msg.toString());
                    copy.put("seq", ++seq);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                List<JSONObject> box = inbox.get(r);
                if (box == null) {
                    box = new ArrayList<JSONObject>();
                    inbox.put(r, box);
                }
                box.add(copy);
            }
            sent.add(msg);
            LOCK.notifyAll();
        }
        JSONObject answer = ok();
        put(answer, "msgId", msg.optString("msgId"));
        put(answer, "time", msg.optLong("time"));
        return answer;
    }

    private static JSONObject poll(String account, long since, int waitSeconds) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        long last = since;
        synchronized (LOCK) {
            polling.put(account, count(polling, account) + 1);
            lastSeen.put(account, System.currentTimeMillis());
            try {
                List<JSONObject> box = inbox.get(account);
                if (box != null) {
                    for (Iterator<JSONObject> it = box.iterator(); it.hasNext();) {
                        if (it.next().optLong("seq") <= since) {
                            it.remove();
                        }
                    }
                }
                long deadline = System.currentTimeMillis() + waitSeconds * 1000L;
                int logout = count(logouts, account);
                while ((box = inbox.get(account)) == null || box.isEmpty()) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0 || logout != count(logouts, account)) {
                        break;
                    }
                    try {
                        LOCK.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (box != null) {
                    for (JSONObject m : box) {
                        out.add(m);
                        last = Math.max(last, m.optLong("seq"));
                    }
                }
            } finally {
                polling.put(account, count(polling, account) - 1);
                lastSeen.put(account, System.currentTimeMillis());
            }
        }
        JSONObject answer = ok();
        put(answer, "messages", new JSONArray(out));
        put(answer, "last", last);
        return answer;
    }

    /** Reads the parameters of a request and answers it; a failure answers 500. */
    private abstract static class Handler implements HttpHandler {
        abstract void serve(HttpExchange ex, Map<String, Object> params) throws IOException;

        boolean readsBody() {
            return true;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                if (readsBody() && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    byte[] raw = readAll(ex.getRequestBody(), MAX_FILE_BYTES);
                    String body = raw == null ? "" : new String(raw, UTF_8).trim();
                    if (body.startsWith("{")) {
                        try {
                            JSONObject json = new JSONObject(body);
                            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                                String key = keys.next();
                                params.put(key, json.get(key));
                            }
                        } catch (JSONException e) {
                            sendJson(ex, BAD_REQUEST, error(BAD_REQUEST, "the body is not JSON: " + e.getMessage()));
                            return;
                        }
                    } else {
                        parseForm(body, params);
                    }
                }
                serve(ex, params);
            } catch (RuntimeException e) {
                sendJson(ex, 500, error(500, e.toString()));
            } finally {
                ex.close();
            }
        }
    }

    private static void parseForm(String form, Map<String, Object> params) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            params.put(key, value);
        }
    }

    private static String string(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null || JSONObject.NULL.equals(v) ? "" : v.toString().trim();
    }

    private static long number(Map<String, Object> p, String key, long fallback) {
        String s = string(p, key);
        try {
            return s.length() == 0 ? fallback : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A JSON array, a JSON array as text, or comma-separated accounts. */
    private static List<String> list(Object value) {
        List<String> out = new ArrayList<String>();
        if (value == null || JSONObject.NULL.equals(value)) {
            return out;
        }
        JSONArray array = null;
        if (value instanceof JSONArray) {
            array = (JSONArray) value;
        } else if (value.toString().trim().startsWith("[")) {
            try {
                array = new JSONArray(value.toString().trim());
            } catch (JSONException e) {
                array = null;
            }
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i).trim();
                if (s.length() > 0) {
                    out.add(s);
                }
            }
        } else {
            for (String s : value.toString().split(",")) {
                if (s.trim().length() > 0) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** The type's name for TXT..FILE given by name (any case) or number; TXT when absent; else null. */
    private static String type(Object value) {
        String s = value == null || JSONObject.NULL.equals(value) ? "" : value.toString().trim();
        if (s.length() == 0) {
            return "TXT";
        }
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i].equalsIgnoreCase(s) || String.valueOf(i).equals(s)) {
                return TYPES[i];
            }
        }
        return null;
    }

    private static String stripAppId(String account) {
        int hash = account.lastIndexOf('#');
        return hash >= 0 ? account.substring(hash + 1) : account;
    }

    /** ".ext" of a file name (letters and digits, at most 8), or "". */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String ext = name.substring(dot + 1);
        return ext.length() > 0 && ext.length() <= 8 && ext.matches("[A-Za-z0-9]+") ? "." + ext : "";
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.length() > 0) {
            return host;
        }
        return "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static int count(Map<String, Integer> map, String key) {
        Integer n = map.get(key);
        return n == null ? 0 : n;
    }

    /** All of the stream, or null when it has more than max bytes. */
    private static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > max) {
                return null;
            }
        }
        return out.toByteArray();
    }

    private static JSONObject ok() {
        JSONObject json = new JSONObject();
        put(json, "errorCode", OK);
        return json;
    }

    private static JSONObject error(int code, String message) {
        JSONObject json = new JSONObject();
        put(json, "errorCode", code);
        put(json, "errorMsg", message);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

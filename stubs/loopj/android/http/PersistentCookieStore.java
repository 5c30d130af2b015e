/*
 * Stand-in for the forked android-async-http library (package loopj.android.http), which no registry serves.
 * A small working replacement: a cookie store kept in SharedPreferences ("CookiePrefsFile"), so cookies set
 * by a server survive restarts. AsyncHttpClient.setCookieStore hands it to the client, which saves the
 * Set-Cookie headers of each answer and sends the matching cookies with each request.
 */
package loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /** key "domain|path|name" → cookie; expiresAt -1 for a cookie without expiry */
    private final Map<String, StoredCookie> cookies = new LinkedHashMap<String, StoredCookie>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof String) {
                StoredCookie c = StoredCookie.fromJson((String) e.getValue());
                if (c != null && !c.isExpired()) {
                    cookies.put(e.getKey(), c);
                }
            }
        }
    }

    /** Saves the cookies of the Set-Cookie header values of an answer from uri. */
    synchronized void saveFromResponse(URI uri, List<String> setCookieValues) {
        if (setCookieValues == null || uri == null || uri.getHost() == null) {
            return;
        }
        SharedPreferences.Editor ed = prefs.edit();
        for (String header : setCookieValues) {
            List<HttpCookie> parsed;
            try {
                parsed = HttpCookie.parse(header);
            } catch (IllegalArgumentException e) {
                continue;
            }
            for (HttpCookie hc : parsed) {
                StoredCookie c = new StoredCookie();
                c.name = hc.getName();
                c.value = hc.getValue();
                c.hostOnly = hc.getDomain() == null;
                c.domain = c.hostOnly ? uri.getHost().toLowerCase() : hc.getDomain().toLowerCase();
                c.path = hc.getPath() == null ? "/" : hc.getPath();
                c.expiresAt = hc.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + hc.getMaxAge() * 1000L;
                String key = c.domain + "|" + c.path + "|" + c.name;
                if (c.isExpired()) {
                    cookies.remove(key);
                    ed.remove(key);
                } else {
                    cookies.put(key, c);
                    ed.putString(key, c.toJson());
                }
            }
        }
        ed.commit();
    }

    /** The Cookie header value for a request to uri, or null when no cookie matches. */
    synchronized String cookieHeaderFor(URI uri) {
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        StringBuilder sb = new StringBuilder();
        List<String> expired = new ArrayList<String>();
        for (Iterator<Map.Entry<String, StoredCookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, StoredCookie> e = it.next();
            StoredCookie c = e.getValue();
            if (c.isExpired()) {
                expired.add(e.getKey());
                it.remove();
                continue;
            }
            boolean domainOk = c.hostOnly ? host.equals(c.domain) : HttpCookie.domainMatches(c.domain, host);
            if (domainOk && path.startsWith(c.path)) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c.name).append('=').append(c.value);
            }
        }
        if (!expired.isEmpty()) {
            SharedPreferences.Editor ed = prefs.edit();
            for (String key : expired) {
                ed.remove(key);
            }
            ed.commit();
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        boolean hostOnly;
        long expiresAt;

        boolean isExpired() {
            return expiresAt >= 0 && expiresAt <= System.currentTimeMillis();
        }

        String toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("name", name);
                jo.put("value", value);
                jo.put("domain", domain);
                jo.put("path", path);
                jo.put("hostOnly", hostOnly);
                jo.put("expiresAt", expiresAt);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return jo.toString();
        }

        static StoredCookie fromJson(String s) {
            try {
                JSONObject jo = new JSONObject(s);
                StoredCookie c = new StoredCookie();
                c.name = jo.getString("name");
                c.value = jo.optString("value");
                c.domain = jo.getString("domain");
                c.path = jo.optString("path", "/");
                c.hostOnly = jo.optBoolean("hostOnly");
                c.expiresAt = jo.optLong("expiresAt", -1);
                return c;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}

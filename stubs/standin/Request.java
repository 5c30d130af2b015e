/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. One decoded request: its address parts and the Des3 envelope it carried.
 */
package standin;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

public final class Request {

    /** The backend's store. */
    public final Store store;
    /** The method of a method-style call (<file>.spr?method=X), else null. */
    public final String method;
    /** The path under /zlyy with slashes collapsed and no leading slash, e.g. "mobapp/logonDC.spr", "srv/mobapp/contact/list.spr". */
    public final String path;
    /** URL query parameters, decoded (a query-style call carries its fields here). */
    public final Map<String, String> query;
    /** Values of the {name} segments of the registered path pattern that matched. */
    public final Map<String, String> pathParams;
    /** The decoded envelope {body, token, client, ...}; empty when the request body was not Des3 JSON. */
    public final JSONObject envelope;
    /** envelope.body (method and path style fields); never null. */
    public final JSONObject body;
    /** The request body as sent (e.g. a multipart upload, which is not Des3). */
    public final byte[] raw;
    public final Headers headers;
    /** "http://<host the app used>/zlyy", for addresses given back to the app. */
    public final String baseUrl;

    Request(Store store, String method, String path, Map<String, String> query, Map<String, String> pathParams,
            JSONObject envelope, byte[] raw, Headers headers, String baseUrl) {
        this.store = store;
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(query);
        this.pathParams = Collections.unmodifiableMap(pathParams);
        this.envelope = envelope;
        JSONObject b = envelope.optJSONObject("body");
        this.body = b == null ? new JSONObject() : b;
        this.raw = raw;
        this.headers = headers;
        this.baseUrl = baseUrl;
    }

    /** A field: from the body, else from the query, else from the path; "" when absent. */
    public String str(String name) {
        if (body.has(name) && !body.isNull(name)) {
            return body.optString(name);
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        return "";
    }

    /** The envelope's token, "" when none. */
    public String token() {
        return envelope.optString("token", "");
    }

    /** The doctor whose token the request carries, or null. */
    public Store.Doctor doctor() {
        String token = token();
        return token.length() == 0 ? null : store.doctorByToken(token);
    }

    /** The routing key: "<file>?method=X" for a method-style call, else the path. */
    public String key() {
        if (method == null) {
            return path;
        }
        int slash = path.lastIndexOf('/');
        return path.substring(slash + 1) + "?method=" + method;
    }
}

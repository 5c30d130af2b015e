/*
 * Stand-in for the forked android-async-http library (package loopj.android.http), which no registry serves.
 * A small working replacement: text parameters of a GET, sent as a URL-encoded (UTF-8) query.
 */
package loopj.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    /** Adds or replaces a value; a null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            synchronized (params) {
                params.put(key, value);
            }
        }
    }

    /** "k1=v1&k2=v2", URL-encoded. */
    String toQuery() {
        StringBuilder sb = new StringBuilder();
        synchronized (params) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toQuery();
    }
}

/*
 * Stand-in for the forked android-async-http library (package loopj.android.http), which no registry serves.
 * A small working replacement: a handler that turns the answer text into a JSON object.
 * Success path: onSuccess(int, Header[], byte[]) -> onSuccess(int, Header[], String) -> parseResponse ->
 * onSuccess(int, Header[], JSONObject) -> onSuccess(JSONObject). Text that is not a JSON object goes to
 * onFailure(int, Header[], String, Throwable).
 */
package loopj.android.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public JsonHttpResponseHandler() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Object parsed;
        try {
            parsed = parseResponse(responseString);
        } catch (JSONException e) {
            onFailure(statusCode, headers, responseString, e);
            return;
        }
        if (parsed instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) parsed);
        } else {
            onFailure(statusCode, headers, responseString,
                    new JSONException("Response is not a JSON object: " + responseString));
        }
    }

    /** A 2xx answer whose text is a JSON object. By default goes on to onSuccess(JSONObject). */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    /**
     * A failure. When the failed answer's text is a JSON object it goes to the JSONObject overload; when there
     * is no text at all too, with a null object; other text goes to the String overload.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String text = null;
        if (responseBody != null && responseBody.length > 0) {
            try {
                text = new String(responseBody, getCharset());
            } catch (java.io.UnsupportedEncodingException e) {
                text = null;
            }
        }
        if (text == null || text.trim().length() == 0) {
            onFailure(statusCode, headers, error, (JSONObject) null);
            return;
        }
        Object parsed;
        try {
            parsed = parseResponse(text);
        } catch (JSONException e) {
            parsed = null;
        }
        if (parsed instanceof JSONObject) {
            onFailure(statusCode, headers, error, (JSONObject) parsed);
        } else {
            onFailure(statusCode, headers, text, error);
        }
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
    }

    /**
     * Text to value: null for empty text, a JSONObject or JSONArray for text that starts with '{' or '[',
     * otherwise the trimmed text itself.
     */
    protected Object parseResponse(String responseBody) throws JSONException {
        if (responseBody == null) {
            return null;
        }
        String text = responseBody.trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (text.length() == 0) {
            return null;
        }
        if (text.startsWith("{") || text.startsWith("[")) {
            return new JSONTokener(text).nextValue();
        }
        return text;
    }
}

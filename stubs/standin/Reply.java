/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. The answer envelope {result, message, body}; body is always an object.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

    /** success */
    public static final String OK = "000";
    /** success, no data */
    public static final String EMPTY = "001";
    /** the token is not valid: the app sends the user back to the login screen */
    public static final String RELOGIN = "100";
    public static final String SERVER_ERROR = "1001";
    public static final String BAD_PARAMS = "1002";

    public final String result;
    public final String message;
    public final JSONObject body;

    public Reply(String result, String message, JSONObject body) {
        this.result = result;
        this.message = message == null ? "" : message;
        this.body = body == null ? new JSONObject() : body;
    }

    /** "000" with this body (null: an empty one). */
    public static Reply ok(JSONObject body) {
        return new Reply(OK, "", body);
    }

    /** "001": nothing to give, with this body (null: an empty one). */
    public static Reply empty(JSONObject body) {
        return new Reply(EMPTY, "", body);
    }

    /** Any result code with a message and an empty body. */
    public static Reply code(String result, String message) {
        return new Reply(result, message, null);
    }

    public static Reply relogin() {
        return new Reply(RELOGIN, "请重新登录", null);
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("result", result);
            jo.put("message", message);
            jo.put("body", body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}

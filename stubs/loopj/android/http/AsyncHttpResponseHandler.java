/*
 * Stand-in for the forked android-async-http library (package loopj.android.http), which no registry serves.
 * A small working replacement: the callback base class. AsyncHttpClient runs the request on a background
 * thread and calls these methods on the main thread: onStart, then onSuccess or onFailure, then onFinish.
 */
package loopj.android.http;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public class AsyncHttpResponseHandler {

    public static final String DEFAULT_CHARSET = "UTF-8";

    private String charset = DEFAULT_CHARSET;
    private URI requestURI;

    public AsyncHttpResponseHandler() {
    }

    /** Charset of the last response (from its Content-Type), UTF-8 when it names none. */
    public String getCharset() {
        return charset == null ? DEFAULT_CHARSET : charset;
    }

    void setCharset(String charset) {
        this.charset = charset;
    }

    /** The address of the request this handler serves. */
    public URI getRequestURI() {
        return requestURI;
    }

    void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    /** A 2xx answer. By default the bytes become text (in getCharset()) and go to the String overload. */
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String text;
        try {
            text = responseBody == null ? null : new String(responseBody, getCharset());
        } catch (UnsupportedEncodingException e) {
            onFailure(statusCode, headers, (String) null, e);
            return;
        }
        onSuccess(statusCode, headers, text);
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    /**
     * A failed request: an answer outside 2xx (statusCode is its status), or no answer at all (statusCode 0,
     * headers and body null). By default the bytes become text and go to the String overload.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String text = null;
        if (responseBody != null) {
            try {
                text = new String(responseBody, getCharset());
            } catch (UnsupportedEncodingException e) {
                text = null;
            }
        }
        onFailure(statusCode, headers, text, error);
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
    }
}

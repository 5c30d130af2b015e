/*
 * Sends GET requests to a fixed remote host by joining a function path onto it and attaching one
 * shared set of query parameters, with cookies kept across runs in a store created on first use.
 * The public overloads wrap one or more HttpHandler objects in DefaultHandle. DefaultHandle reads
 * the JSON "result" field: it calls onEnd when the value is "0", onFailure for any other value,
 * and onError when the request fails. The client, the cookie store and the parameters are static,
 * so every request shares them. The first request needs ECApplication.getInstance() to return a
 * usable context for the cookie store.
 */
package com.welnetro.doctor.common.http;

import com.welnetro.doctor.ECApplication;

import loopj.android.http.AsyncHttpClient;
import loopj.android.http.JsonHttpResponseHandler;
import loopj.android.http.PersistentCookieStore;
import loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HuXiuAPIService {
    private static final String HOST = "http://m.api.huxiu.com/";

    /**
     * One client instance serves every request, so cookie and connection settings made on it apply
     * to all calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static PersistentCookieStore cookieStore;
    private static RequestParams params;

    private static void request(String fun, JsonHttpResponseHandler responseHandler) {
        // The store is built on the first request and then attached once, so later requests reuse
        // the same persisted cookies.
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(ECApplication.getInstance());
            client.setCookieStore(cookieStore);
        }
        // Parameters are built once and the same object is passed on every call, so all endpoints
        // receive identical query values.
        initRequestParams();
        client.get(HOST + fun, params, responseHandler);
    }

    public static void request(String fun, HttpHandler[] handlers) {
        request(fun, new DefaultHandle(handlers));
    }

    /**
     * A null handler can be passed here, because DefaultHandle skips null entries when it
     * dispatches.
     */
    public static void request(String fun, HttpHandler handler) {
        HttpHandler[] handlers = new HttpHandler[]{
                handler
        };
        request(fun, handlers);
    }

    private static void initRequestParams() {
        // The null check means these four values are set only once per process; changing them
        // later means changing this object directly.
        if (params == null) {
            params = new RequestParams();
            params.put("client_ver", "6");
            params.put("platform", "Android");
            params.put("mid", "YOUR_DEVICE_ID");
            params.put("screen_size", "720");
        }
    }

    /**
     * /portal/{cateId}/{page}
     */
    public static void getArticalList(int page, int cateId, HttpHandler handler) {
        // For example, page 2 and cateId 5 give the path "portal/5/2", which is appended to HOST.
        request("portal/" + cateId + "/" + page, handler);
    }

    /**
     * /article/{aid}
     */
    public static void getArticalContent(String aid, HttpHandler handler) {
        request("article/" + aid, handler);
    }

    public static class DefaultHandle extends JsonHttpResponseHandler {

        private HttpHandler[] handlerArr;

        public DefaultHandle(HttpHandler[] handlerArr) {
            this.handlerArr = handlerArr;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // optString returns an empty string when "result" is absent, so a response without
            // that field takes the failure branch.
            String code = response.optString("result");
            // 接口调用成功
            if ("0".equals(code)) {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        // The result code is passed as both the code and the message, because no
                        // separate message is read from the response.
                        handler.onEnd(code, code, response);
                    }
                }
            }
            // 接口调用失败
            else {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFailure(code, code);
                    }
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A success whose body is plain text stops here, so no HttpHandler is called.
            super.onSuccess(statusCode, headers, responseString);
        }

        /**
         * Failures reach the handlers whether the body is JSON, text or none; the String success
         * overload notifies no one.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                }
            }
        }


        @Override
        protected Object parseResponse(String responseBody) throws JSONException {
            // Parsing is left to the library unchanged.
            return super.parseResponse(responseBody);
        }
    }

}

/*
 * Callback base for asynchronous HTTP requests. Every hook is an empty no-op, so a caller
 * overrides only the ones it needs, as the group-add screen does with onEnd, onFailure and
 * onFinish.
 */
package com.welnetro.doctor.common.http;

import loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 描述：异步的HTTP请求事件处理handler
 */
public class HttpHandler {
    
    /**
     * The loopj response handler tied to this callback, read and replaced through the two
     * accessors below.
     */
    private AsyncHttpResponseHandler handlerReference;

    public void onStart() {

    }

    public void onFinish() {

    }

    public void onFailure(String errorCode, String errorMsg) {

    }
    
    public void onError() {
        
    }

    public void onEnd(String errorCode, String errorMsg, JSONObject jObj) {

    }

    public AsyncHttpResponseHandler getHandlerReference() {
        return handlerReference;
    }

    public void setHandlerReference(AsyncHttpResponseHandler handlerReference) {
        this.handlerReference = handlerReference;
    }
}

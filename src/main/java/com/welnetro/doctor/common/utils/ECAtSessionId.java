/*
 * Keeps an in-memory, process-wide set of session ids, stored as a map whose key and value are
 * both the id. Every access is synchronized on the class, so callers on different threads see one
 * consistent set.
 */
package com.welnetro.doctor.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录有人@我的群会话，会话列表据此显示"[有人@我]"。
 * 只保存在内存中，进入该会话后移除。
 */
public class ECAtSessionId {

    private static final Map<String, String> sAtSessionIds = new HashMap<String, String>();

    public static synchronized void addAtSessionId(String sessionId) {
        if (sessionId != null) {
            sAtSessionIds.put(sessionId, sessionId);
        }
    }

    public static synchronized void removeAtSessionId(String sessionId) {
        if (sessionId != null) {
            sAtSessionIds.remove(sessionId);
        }
    }

    /**
     * 当前所有被@的会话（副本，键和值都是会话id）。
     */
    public static synchronized Map<String, String> getAtSessionIds() {
        // Returning a copy lets callers iterate without holding the lock, and later adds or
        // removes do not show up in it.
        return new HashMap<String, String>(sAtSessionIds);
    }
}

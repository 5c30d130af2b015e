/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * Whether an account is online, as the stand-in server sees it (it polled in the last few seconds).
 */
package com.yuntongxun.ecsdk;

public class ECUserState {

    private final String userId;
    private final boolean online;

    ECUserState(String userId, boolean online) {
        this.userId = userId;
        this.online = online;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }
}

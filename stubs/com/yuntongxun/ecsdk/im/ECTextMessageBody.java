/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A text message; in a group it can @ some members (their accounts).
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECTextMessageBody extends ECMessageBody {

    private final String message;
    private String[] atMembers;
    /** Set on a received message when the logged-in account is among atMembers. */
    boolean at;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The accounts this message @s; null or empty for none. */
    public void setAtMembers(String[] atMembers) {
        this.atMembers = atMembers;
    }

    String[] getAtMembers() {
        return atMembers;
    }

    /** Whether this received message @s the logged-in account. */
    public boolean isAt() {
        return at;
    }
}

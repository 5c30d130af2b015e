/*
 * Serializable bean holding one recipients string, read and written only through its getter and
 * setter.
 */
package com.welnetro.doctor.ui.chatting.bean;

import java.io.Serializable;

public class SystemShutOrder implements Serializable {
    private String mRecipients;

    public String getmRecipients() {
        return mRecipients;
    }

    public void setmRecipients(String mRecipients) {
        this.mRecipients = mRecipients;
    }
}

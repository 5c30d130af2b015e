/*
 * Holds one chat draft (the logged-in doctor id, the recipient group id, the other party's
 * account, the text and its type) and turns it into ContentValues for storage.
 */
package com.welnetro.doctor.ui.chatting.bean;

import android.content.ContentValues;

/**
 * 草稿箱Bean类
 */
public class DraftBoxBean {
    private String doctorid;//当前登录的userid
    
    private String mRecipients; // 草稿箱对象的用户grouid
    private String voipAccount; // 接收消息对方
    private String content; // 草稿箱消息内容
    private String state; // 草稿箱消息类型

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getmRecipients() {
        return mRecipients;
    }
    
    public void setmRecipients(String mRecipients) {
        this.mRecipients = mRecipients;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Keys are the field names exactly as spelled, including "mRecipients". A field that was never
     * set is put as a null value rather than left out, so a row built from it carries all five
     * columns.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("mRecipients", mRecipients);
        values.put("voipAccount", voipAccount);
        values.put("content", content);
        values.put("state", state);
        values.put("doctorid", doctorid);
        return values;
    }
}

/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A member of a chat group as the SDK describes it (the app's ECGroupMemberBean adds its own
 * fields). Parcelable: subclasses write this state first, then their own.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

public class ECGroupMember implements Parcelable {

    private String belong;
    private String voipAccount;
    private String tel;
    private String displayName;
    private boolean ban;

    public ECGroupMember() {
    }

    protected ECGroupMember(Parcel in) {
        belong = in.readString();
        voipAccount = in.readString();
        tel = in.readString();
        displayName = in.readString();
        ban = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(belong);
        dest.writeString(voipAccount);
        dest.writeString(tel);
        dest.writeString(displayName);
        dest.writeInt(ban ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The group id this member belongs to. */
    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Whether the member may not speak. */
    public void setBan(boolean ban) {
        this.ban = ban;
    }
}

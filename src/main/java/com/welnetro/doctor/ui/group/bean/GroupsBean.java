/*
 * Extends the SDK group with string fields such as rlGroupId, doctorid, showInContacts,
 * relationStatus, groupNum, the two QR code values and isGroupChat, plus headImgFlag, oldRlGroupId
 * and sortLetters, and makes it Parcelable. Parceling writes the parent's data and then eight of
 * the string fields. headImgFlag, oldRlGroupId and sortLetters are not written, so after a parcel
 * round trip they are 0, null and null. Apart from the parcel code, the class only stores values
 * through plain getters and setters.
 */
package com.welnetro.doctor.ui.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.ECGroup;

public class GroupsBean extends ECGroup implements Parcelable{
    private String rlGroupId; // 群Id
    private String doctorid;
    private String showInContacts;
    private String groupsChatId;
    private String relationStatus;
    private String groupNum;
    private String groupQRcode;
    private String groupQRcodeUrl;
    private String isGroupChat;
    
    private int headImgFlag;
    private String oldRlGroupId; // 群Id
    
    public int getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(int headImgFlag) {
		this.headImgFlag = headImgFlag;
	}

	public String getOldRlGroupId() {
		return oldRlGroupId;
	}

	public void setOldRlGroupId(String oldRlGroupId) {
		this.oldRlGroupId = oldRlGroupId;
	}
    
  //sortLetters
 	private String sortLetters;
 	
 	public String getSortLetters() {
 		return sortLetters;
 	}
 	
 	public void setSortLetters(String sortLetters) {
 		this.sortLetters = sortLetters;
 	}
    
    public GroupsBean() {
        
    }

    public String getGroupsChatId() {
        return groupsChatId;
    }

    public void setGroupsChatId(String groupsChatId) {
        this.groupsChatId = groupsChatId;
    }

    public String getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(String relationStatus) {
        this.relationStatus = relationStatus;
    }

    public String getRlGroupId() {
        return rlGroupId;
    }

    public void setRlGroupId(String rlGroupId) {
        this.rlGroupId = rlGroupId;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getShowInContacts() {
        return showInContacts;
    }

    public void setShowInContacts(String groupStart) {
        this.showInContacts = groupStart;
    }
    

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getGroupQRcode() {
        return groupQRcode;
    }

    public void setGroupQRcode(String groupQRcode) {
        this.groupQRcode = groupQRcode;
    }

    public String getGroupQRcodeUrl() {
        return groupQRcodeUrl;
    }

    public void setGroupQRcodeUrl(String groupQRcodeUrl) {
        this.groupQRcodeUrl = groupQRcodeUrl;
    }
    
    public String getIsGroupChat() {
		return isGroupChat;
	}

	public void setIsGroupChat(String isGroupChat) {
		this.isGroupChat = isGroupChat;
	}

	/**
	 * Used by Parcel and Intent extras to rebuild a GroupsBean, always through the Parcel
	 * constructor below.
	 */
	public static final Creator<GroupsBean> CREATOR = new Creator<GroupsBean>() {

        @Override
        public GroupsBean[] newArray(int size) {
            return new GroupsBean[size];
        }

        @Override
        public GroupsBean createFromParcel(Parcel in) {
            return new GroupsBean(in);
        }
    };

    @Override
    public int describeContents() {
        // Delegates to the parent, since the added fields are plain strings with no file
        // descriptors.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first, and the Parcel constructor hands the stream to
        // super(in) before reading its own strings.
        super.writeToParcel(dest, flags);
        // These eight writes form the wire order; adding a field means adding it at the same
        // position here and in the Parcel constructor, or every later field shifts.
        dest.writeString(rlGroupId);
        dest.writeString(doctorid);
        dest.writeString(showInContacts);
        dest.writeString(relationStatus);
        dest.writeString(groupNum);
        dest.writeString(groupQRcode);
        dest.writeString(groupQRcodeUrl);
        dest.writeString(isGroupChat);
    }

    public GroupsBean(Parcel in){
        // Reads the eight strings in exactly the order writeToParcel wrote them, so that, for
        // example, groupNum lands in groupNum and not in relationStatus.
        super(in);
        rlGroupId = in.readString();
        doctorid = in.readString();
        showInContacts = in.readString();
        relationStatus = in.readString();
        groupNum = in.readString();
        groupQRcode = in.readString();
        groupQRcodeUrl = in.readString();
        isGroupChat = in.readString();
    }
}

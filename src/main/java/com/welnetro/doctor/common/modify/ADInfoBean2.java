/*
 * Plain data holder for one icon or advertisement entry: its title, image path, display type and
 * position, validity times, visibility values and the users who last edited it. Fields are filled
 * through setters and then copied by buildContentValues into an Android ContentValues, keyed by
 * the field names, for a database write. The id field has accessors but is not among the copied
 * values.
 */
package com.welnetro.doctor.common.modify;

import android.content.ContentValues;

/**
 * 金刚区广告信息数据bean
 */
public class ADInfoBean2
{
    /**
     * Not written by buildContentValues, so it never reaches the ContentValues built here.
     */
    private int id;
    private String titleName;   //图标名称
    /**
     * Kept as a String rather than a number, so any counting or sorting is up to whoever reads it.
     */
    private String preEvalUsersCount; // 图标使用人数
    private String remark; // 备注
    private String imgPath; // 图片地址
    private String showType; // 显示类型
    private String clientType; // 客户端类型
    private String filterType; // 过滤类型
    private int showPos; // 显示位置
    private String closeState; // 关闭状态
    /**
     * Both time bounds are Strings; nothing in this class parses or compares them.
     */
    private String ctime; // 有效开始时间
    private String etime; // 有效结束时间
    private String btime;
    /**
     * Written as an int under the key "userId", so an unset value goes out as 0.
     */
    private int userId;
    private String sitePath; // 站内跳转地址
    private String mtime; // 修改时间
    private String visible; // 可见程度
    /**
     * The three size values are ints, so an unset one is written as 0, never NULL.
     */
    private int smalladvertis; // 最小版 小图标
    private int centeradvertis;   //中版
    private int bigadvertis;   //大图
    private int equalId;//上一次修改人的id
    private String userPhone; //修改广告的人的手机号码
    private String equalIduserPhone; //上一次修改的人的手机号码
    private String smallVisible;//可见度

    /**
     * The accessors that follow only read or assign their field, with no checks, so null and empty
     * strings pass through unchanged to buildContentValues.
     */
    public String getSmallVisible() {
        return smallVisible;
    }

    public void setSmallVisible(String smallVisible) {
        this.smallVisible = smallVisible;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getEqualIduserPhone() {
        return equalIduserPhone;
    }

    public void setEqualIduserPhone(String equalIduserPhone) {
        this.equalIduserPhone = equalIduserPhone;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getEqualId() {
        return equalId;
    }

    public void setEqualId(int equalId) {
        this.equalId = equalId;
    }

    public int getBigadvertis() {
        return bigadvertis;
    }

    public void setBigadvertis(int bigadvertis) {
        this.bigadvertis = bigadvertis;
    }

    public int getCenteradvertis() {
        return centeradvertis;
    }

    public void setCenteradvertis(int centeradvertis) {
        this.centeradvertis = centeradvertis;
    }

    public int getSmalladvertis() {
        return smalladvertis;
    }

    public void setSmalladvertis(int smalladvertis) {
        this.smalladvertis = smalladvertis;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getBtime() {
        return btime;
    }

    public void setBtime(String btime) {
        this.btime = btime;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getCloseState() {
        return closeState;
    }

    public void setCloseState(String closeState) {
        this.closeState = closeState;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getPreEvalUsersCount() {
        return preEvalUsersCount;
    }

    public void setPreEvalUsersCount(String preEvalUsersCount) {
        this.preEvalUsersCount = preEvalUsersCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShowPos() {
        return showPos;
    }

    public void setShowPos(int showPos) {
        this.showPos = showPos;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getSitePath() {
        return sitePath;
    }

    public void setSitePath(String sitePath) {
        this.sitePath = sitePath;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Creates a new ContentValues on each call and fills 23 of the 24 fields, each under a key
     * spelled exactly like its field, leaving out id. A String field that was never set is stored
     * as a null value, which a database insert writes as NULL.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();

        // Put order has no effect on the result, because ContentValues is keyed by name, not by
        // position.
        values.put("btime", btime);
        values.put("clientType", clientType);
        values.put("closeState", closeState);
        values.put("ctime", ctime);
        values.put("filterType", filterType);
        values.put("mtime", mtime);
        values.put("preEvalUsersCount", preEvalUsersCount);
        values.put("remark", remark);
        // showPos goes in through the int overload, so the value is stored as a number rather than
        // as text.
        values.put("showPos", showPos);
        values.put("showType", showType);
        values.put("sitePath", sitePath);
        values.put("etime", etime);
        values.put("userId", userId);
        values.put("imgPath", imgPath);
       // The size values and equalId are put as Integers, so the receiving columns get numbers,
       // with 0 for anything left unset.
       values.put("bigadvertis", bigadvertis);
        values.put("centeradvertis", centeradvertis);
        values.put("smalladvertis", smalladvertis);
        values.put("equalId", equalId);

        // The visibility and editor-phone strings are added last; the title and smallVisible keys
        // close the set.
        values.put("visible",visible);
        values.put("userPhone", userPhone);
        values.put("equalIduserPhone", equalIduserPhone);
        values.put("titleName",titleName);
        values.put("smallVisible",smallVisible);

        // The caller receives the ContentValues as it stands here; the bean keeps no reference to
        // it.
        return values;
    }
}

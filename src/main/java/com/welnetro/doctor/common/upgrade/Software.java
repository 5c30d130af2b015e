/*
 * Plain data holder for the server's version record. UpgradeUtils.isInitVersion compares its
 * versionCode with the installed one and copies the other fields into preferences, and
 * getSoftUpdate builds one back from them. An empty instance has versionCode 0, state 0, apkSize 0
 * and null strings.
 */
package com.welnetro.doctor.common.upgrade;

/**
 * 升级接口返回的版本信息（versionInfo）；也作为 EventBus 事件：首次检查更新结束时发出一个空的 Software
 */
public class Software {

    /** 更新说明 */
    private String info;
    /** 版本名 */
    private String versionName;
    /** 安装包下载地址 */
    private String updateUrl;
    /** 更新状态：1 可选更新，2 强制更新，3 无更新 */
    private int state;
    /** 安装包大小（字节） */
    private long apkSize;
    /** 版本号 */
    private int versionCode;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * The state is stored and returned as set. Values outside the documented ones are not
     * rejected.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}

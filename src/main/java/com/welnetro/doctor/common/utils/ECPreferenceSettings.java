/*
 * Lists the chat preference keys. Each constant pairs a SharedPreferences key with a default
 * value, and ECPreferences.savePreference uses the default's class to check the type of every
 * value written.
 */
package com.welnetro.doctor.common.utils;

/**
 * 聊天模块的偏好设置项：每项有存储用的键和默认值，默认值的类型也就是该项的值类型。
 */
public enum ECPreferenceSettings {

    /** 当前正在聊天的会话联系人，为空表示不在聊天界面 */
    SETTING_CHATTING_CONTACTID("com.welnetro.doctor_chatting_contactid", ""),
    /** 是否需要预览刚拍的照片 */
    SETTINGS_PREVIEW_SELECTED("com.welnetro.doctor_preview_selected", Boolean.FALSE),
    /** 裁剪/预览界面要读取的图片路径 */
    SETTINGS_CROPIMAGE_OUTPUTPATH("com.welnetro.doctor_crop_image_output_path", "");

    private final String mId;
    /**
     * If this is null, savePreference skips the type check for the setting.
     */
    private final Object mDefaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        mId = id;
        mDefaultValue = defaultValue;
    }

    public String getId() {
        return mId;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }
}

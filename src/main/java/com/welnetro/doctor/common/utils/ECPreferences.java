/*
 * Reads and writes chat preferences in one private SharedPreferences file. savePreference checks
 * the value against the setting's default type, hands it to the matching typed put, then commits
 * or applies the edit.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetro.doctor.ECApplication;

import java.io.InvalidClassException;

/**
 * 聊天模块偏好设置的读写，键与默认值见{@link ECPreferenceSettings}。
 */
public class ECPreferences {

    private static final String PREFERENCES_NAME = "com.welnetro.doctor_ec_preferences";

    public static SharedPreferences getSharedPreferences() {
        // Fetched from the Application on each call; Android caches the instance per file name, so
        // repeated calls are cheap.
        return ECApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存一项设置。值的类型须与该项默认值的类型相同（String、Boolean、Integer、Long或Float），
     * 否则抛出InvalidClassException。commit为true时同步写入，否则异步apply。
     * 值为null时删除该项，之后读取得到默认值。
     */
    public static void savePreference(ECPreferenceSettings setting, Object value, boolean commit)
            throws InvalidClassException {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        String key = setting.getId();
        Object def = setting.getDefaultValue();
        if (value == null) {
            editor.remove(key);
        } else if (def != null && !def.getClass().isInstance(value)) {
            throw new InvalidClassException(setting.name() + " needs " + def.getClass().getName()
                    + " but got " + value.getClass().getName());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Reached only when the default is null and the value is none of the five supported
            // types.
            throw new InvalidClassException(value.getClass().getName() + " can not be saved");
        }
        // commit blocks until the write reaches disk; apply updates memory at once and writes in
        // the background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}

/*
 * Keeps the article font setting in the application's private user_preferences store. Reads
 * default to 100 when nothing has been saved.
 */
package com.welnetro.doctor.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.welnetro.doctor.ECApplication;

public class UserPreferences {


    public static final String USER_PREFERENCES = "user_preferences";
    /**获取用户设置的SharedPreferences*/
    private static SharedPreferences getSharedPreferences() {
        Application app = ECApplication.getInstance();
        return app.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getArticleFont() {
        SharedPreferences sp = getSharedPreferences();
        int ret =sp.getInt("article_font", 100);
        return ret;
    }

    public static void saveArticleFont(int value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor =  sp.edit();
        editor.putInt("article_font", value);
        // commit writes synchronously before returning.
        editor.commit();
    }
}

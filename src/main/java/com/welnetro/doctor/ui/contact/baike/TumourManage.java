/*
 * Stores two things in the private "tumour_type" SharedPreferences file through one eagerly
 * created instance: a whole JSON object kept as a string under "data", and the selected category
 * kept as separate "id" and "name" strings. getSavedData parses "data" back and returns null when
 * the key is missing, empty or not valid JSON. loadSelectCategory rebuilds a BaikeCategory from
 * the two strings. Every write uses commit, so it finishes before the method returns.
 */
package com.welnetro.doctor.ui.contact.baike;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnetro.doctor.ECApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TumourManage {


    private static TumourManage ourInstance = new TumourManage();

    public static TumourManage getInstance() {
        return ourInstance;
    }

    private TumourManage() {



    }


    public JSONObject getSavedData() {

        SharedPreferences sp = ECApplication.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        if (sp.contains("data")) {

            String data = sp.getString("data", null);
            if (!TextUtils.isEmpty(data)) {

                try {
                    return new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    public void saveData(JSONObject resultJo) {
        SharedPreferences sp = ECApplication.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("data", resultJo.toString());
        ed.commit();
    }


    public void saveSelectCategory(BaikeCategory category) {

        SharedPreferences.Editor ed = ECApplication.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE).edit();
        ed.putString("id", category.getId());
        ed.putString("name", category.getName());
        ed.commit();

    }

    public BaikeCategory loadSelectCategory() {

        SharedPreferences sp = ECApplication.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE);

        // Each key falls back on its own, so with nothing saved the result is the "all" / "全部瘤种"
        // category.
        String id = sp.getString("id", "all");
        String name = sp.getString("name", "全部瘤种");

        BaikeCategory category = new BaikeCategory(id, name);

        return category;

    }

}

/*
 * Keeps one process-wide store of display text by name. getContent looks in map first, then falls
 * back to the fixed defaults in constMap filled by the constructor. map is replaced wholesale by
 * loadCopywriting from CopywritingTable, and grows through the HTTP handler: its onEnd parses a
 * "list" array of name, content and update_time items, normalizes each time, saves the batch
 * through CopywritingTable.saveCopywriting and then merges it into map, overwriting entries of the
 * same name. A name found in map always wins over the same name in constMap.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welnetro.doctor.common.db.CopywritingTable;
import com.welnetro.doctor.common.http.HttpHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopywritingManager {

    private static CopywritingManager ourInstance = new CopywritingManager();

    public static CopywritingManager getInstance() {
        return ourInstance;
    }

    /**
     * Maps a name to a two-element array of content and update time.
     */
    private HashMap<String, String[]> map = new HashMap<>();

    /**
     * Built-in texts used only for names that are absent from map.
     */
    private HashMap<String, String> constMap = new HashMap<>();

    /**
     * Reported by isLoaded.
     */
    private boolean loaded = false;
    /**
     * Set through initContext.
     */
    private Context context;

    private static final String TAG = "CopywritingManager";

    public void initContext(Context context) {
        this.context = context;
    }

    private HttpHandler handler = new HttpHandler() {
        @Override
        public void onFailure(String error_type, String error_msg) {
            super.onFailure(error_type, error_msg);
            LogUtil.d(TAG, "copywrite on failure");
        }

        @Override
        public void onError() {
            super.onError();
            LogUtil.d(TAG, "copywrite on error");
        }

        @Override
        public void onEnd(String error_type, String error_msg, JSONObject resultJo) {
            super.onEnd(error_type, error_msg, resultJo);
            LogUtil.d(TAG, "copywrite on end");
            // Each item's fields are read with optString, so a missing field becomes an empty
            // string, and an item without a name is stored under the empty name.
            JSONArray resultJa = resultJo.optJSONArray("list");

            HashMap<String, String[]> subMap = new HashMap<>();
            for (int i = 0, count = resultJa.length(); i < count; i++) {
                JSONObject item = resultJa.optJSONObject(i);
                String name = item.optString("name");
                String content = item.optString("content");
                String updateTime = item.optString("update_time");
                String timeStr = "";
                try {
                    if (!TextUtils.isEmpty(updateTime)) {
                        // Parsing and formatting with the same pattern normalizes a leniently
                        // parsed time to the full zero-padded form; a time that fails to parse
                        // leaves an empty string, and the item is still stored.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = format.parse(updateTime);
                        timeStr = format.format(date);
                    }
                } catch (ParseException e) {
                    LogUtil.e(TAG, "cann't parse update_time of " + name);
                }
                subMap.put(name, new String[]{content, timeStr});
            }

            // The batch is persisted before the in-memory merge; putAll replaces entries with the
            // same name and keeps all others.
            CopywritingTable.saveCopywriting(subMap);
            CopywritingManager.this.map.putAll(subMap);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    };


    private CopywritingManager() {
        // Defaults are filled here so getContent can answer before any load.
        initConstMap();
    }

    private void initConstMap(){
        constMap.put("exitMsg", "再按一次返回键退出程序。");
        constMap.put("networkUnaviableNotify", "网络未连接，请确认手机已联网");
        constMap.put("exitConfirm", "您确定要退出登录吗？");
        constMap.put("fun_name_edu","认知肿瘤");
        constMap.put("fun_name_column","康复专栏");
        constMap.put("fun_name_star","抗癌明星");
        constMap.put("fun_name_qa","医生天天答");
        constMap.put("fun_name_experts","肿瘤专家");
        constMap.put("protocol_url", "http://service.example/serviceProtocolDV.html");
    }

    public String getContent(String key) {
        if (!TextUtils.isEmpty(key)) {
            // map is checked first; if it holds the name with a value that is not a two-element
            // array, null is returned with no fallback to constMap.
            if(map.containsKey(key)){
                String[] arr = map.get(key);
                if (arr != null && arr.length == 2) {
                    return arr[0];
                }
            }else if(constMap.containsKey(key)){
                return constMap.get(key);
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadCopywriting() {
        // Swaps in whatever the table returns, replacing the map object rather than merging into
        // it.
        map = CopywritingTable.getCopywriting();
        String lastTime = CopywritingTable.getLastUpdateTime();

        LogUtil.d(TAG, "last update time is " + lastTime);

        // The stored time is parsed and reformatted with the same pattern used when items are
        // saved.
        if (!TextUtils.isEmpty(lastTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(lastTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                lastTime = format.format(date);
            }
        }
    }
}

/*
 * Builds two parallel lists, emoji text and drawable id, from two same-ordered resource string
 * arrays. initEmoji fills them and getEmojiSize reports how many were loaded; both are
 * synchronized on the class, so a size read never sees a half-built table.
 */
package com.welnetro.doctor.common.utils;

import android.content.res.Resources;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情表。initEmoji从R.array.emoji_code（表情的Unicode码，十六进制，如"1f604"）和
 * R.array.emoji_code_file（同顺序的图片名，如"emoji_1f604"）读取表情，图片名对应drawable资源。
 */
public class EmoticonUtil {

    private static final String TAG = "EmoticonUtil";

    /** 表情文字（由Unicode码转换） */
    private static final List<String> sEmojiTexts = new ArrayList<String>();
    /** 与sEmojiTexts同序的drawable id */
    private static final List<Integer> sEmojiDrawables = new ArrayList<Integer>();

    /**
     * 已加载的表情数，0表示尚未加载。
     */
    public static synchronized int getEmojiSize() {
        return sEmojiTexts.size();
    }

    /**
     * 加载表情表；已加载时重新加载。
     */
    public static synchronized void initEmoji() {
        // Clearing first makes a repeated call reload rather than append. An early return after
        // this leaves both lists empty.
        sEmojiTexts.clear();
        sEmojiDrawables.clear();
        Resources res = ECApplication.getInstance().getResources();
        String packageName = ECApplication.getInstance().getPackageName();
        String[] codes;
        String[] files;
        try {
            codes = res.getStringArray(R.array.emoji_code);
            files = res.getStringArray(R.array.emoji_code_file);
        } catch (Resources.NotFoundException e) {
            LogUtil.e(TAG, "emoji arrays not found");
            return;
        }
        // Entries beyond the shorter array are ignored.
        int count = Math.min(codes.length, files.length);
        for (int i = 0; i < count; i++) {
            int drawableId = res.getIdentifier(files[i], "drawable", packageName);
            // Names with no matching drawable are skipped before anything is added, so both lists
            // stay aligned.
            if (drawableId == 0) {
                continue;
            }
            try {
                // Hex text is parsed into a code point, and toChars yields two chars for values
                // above 0xFFFF. Bad hex or an invalid code point throws before either add, and the
                // entry is skipped.
                int codePoint = Integer.parseInt(codes[i].trim(), 16);
                sEmojiTexts.add(new String(Character.toChars(codePoint)));
                sEmojiDrawables.add(drawableId);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "bad emoji code " + codes[i]);
            }
        }
    }
}

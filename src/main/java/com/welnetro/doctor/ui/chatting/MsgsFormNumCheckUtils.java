/*
 * Decides whether a form number belongs to the fixed set this code recognises, using exact string
 * matches.
 */
package com.welnetro.doctor.ui.chatting;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether this version knows a message's form number (userData's formNum): a plain text
 * has none or 0/1, and the others are the forms, articles, records, questionnaires and notices
 * that the chat and IMChattingHelper handle. A message of a newer form shows an upgrade notice.
 */
public class MsgsFormNumCheckUtils {

    private static final Set<String> KNOWN = new HashSet<String>(Arrays.asList("0", "1", "2", "10",
            "20", "30", "40", "50", "60", "70", "100", "110", "111", "112", "113", "120", "130",
            "133", "140", "141", "142", "143", "200", "201", "202", "203", "204", "205", "206",
            "207", "208", "209", "210", "211", "220", "230", "240", "300"));

    public static boolean checkFormNum(String formNum) {
        // Null or empty counts as known. Surrounding spaces are trimmed, so " 20 " matches, but
        // "020" does not.
        return TextUtils.isEmpty(formNum) || KNOWN.contains(formNum.trim());
    }
}

/*
 * Formats a byte count as a short string with one decimal place and a unit letter: B, K, M or G.
 */
package com.welnetro.doctor.ui.me.utils;

import java.text.DecimalFormat;

public class SizeUtils {
    private static final String B = "B";
    private static final String G = "G";
    private static final String KB = "K";
    private static final String M = "M";
    /**
     * The pattern gives at least one integer digit and exactly one decimal, so 1536 bytes gives
     * 1.5 and 0 gives 0.0.
     */
    private static DecimalFormat myformat = new DecimalFormat("#####0.0");

    /**
     * 将Byte转换为其它单位
     */
    static String changByteSizeToString(float size) {
        float kbsize = size;
        String resultBuffer;
        // A negative size is shown as "0.0B".
        if (kbsize < 0) {
            resultBuffer = String.valueOf(myformat.format(0)) + B;
        } else if (kbsize < 1024) {
            resultBuffer = String.valueOf(myformat.format(kbsize)) + B;
        } else {
            // Each step divides by 1024 and goes up one unit. For example, 1048576 becomes 1024,
            // then 1, giving "1.0M". G is the largest unit, so 2^40 bytes gives "1024.0G".
            kbsize = kbsize / 1024;
            if (kbsize >= 1024) {
                kbsize = kbsize / 1024;
                if (kbsize >= 1024) {
                    kbsize = kbsize / 1024;
                    resultBuffer = String.valueOf(myformat.format(kbsize)) + G;
                } else {
                    resultBuffer = String.valueOf(myformat.format(kbsize)) + M;
                }
            } else {
                resultBuffer = String.valueOf(myformat.format(kbsize)) + KB;
            }
        }
        return resultBuffer;
    }
}

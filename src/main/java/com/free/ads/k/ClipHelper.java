/*
 * Cuts long strings down to a fixed middle slice.
 */
package com.free.ads.k;

public class ClipHelper {
    /**
     * 字符串长度不少于40时，返回第4到第36个字符，否则原样返回
     */
    public static String removeales(String source) {
        if (source.length() < 40) return source;
        // A 40-character input yields its 32 characters at indices 4 through 35.
        return source.substring(4, 36);
    }

}

/*
 * Formats epoch milliseconds with the caller's DateFormat, so pattern and time zone come from it.
 */
package com.free.base.helper.util;

import java.text.DateFormat;
import java.util.Date;

public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    public static String formatTime(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}

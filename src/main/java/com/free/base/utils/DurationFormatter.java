/*
 * Formats a second count as hours, minutes and seconds with two-digit fields.
 */
package com.free.base.utils;

import java.util.Locale;

public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static String format(long seconds) {
        // 3725 gives "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}

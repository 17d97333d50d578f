/*
 * Elapsed-time helpers that divide a millisecond difference by the unit length.
 */
package com.free.base.helper.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Time from the given moment until now, in the given unit (milliseconds per unit).
     */
    public static long getTimeSpanByNow(long millis, long unit) {
        // Integer division truncates, e.g. a moment 90,000 ms ago with unit 60,000 gives 1.
        return (System.currentTimeMillis() - millis) / unit;
    }

    public static long getTimeSpan(long millis1, long millis2, long unit) {
        // Positive when millis1 is later than millis2, negative otherwise.
        return (millis1 - millis2) / unit;
    }
}

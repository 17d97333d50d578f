/*
 * Whole-number division helper around the plain / operator.
 */
package com.free.base.helper.util;

public final class NumberUtils {
    private NumberUtils() {
    }

    public static long divide(long dividend, long divisor) {
        // Truncates toward zero, e.g. 7 / 2 gives 3, and a zero divisor throws
        // ArithmeticException.
        return dividend / divisor;
    }
}

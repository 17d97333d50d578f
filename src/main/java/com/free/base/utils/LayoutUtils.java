/*
 * Reports right-to-left layout only on API 17 or later when the default locale's direction is RTL;
 * older devices always get false.
 */
package com.free.base.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutUtils {
    public static boolean isRtl() {
        boolean rtl = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
            rtl = false;
        }
        return rtl;
    }
}

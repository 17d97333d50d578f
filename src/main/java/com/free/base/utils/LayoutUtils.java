package com.free.base.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LayoutUtils {
    public static boolean isRtl() {
        boolean z = true;
        if (Build.VERSION.SDK_INT < 17 || TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != 1) {
            z = false;
        }
        return z;
    }
}

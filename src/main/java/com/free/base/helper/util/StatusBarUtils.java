/*
 * Status bar helpers: set an activity's status bar colour and read the system status bar height.
 */
package com.free.base.helper.util;

import android.app.Activity;
import android.content.res.Resources;

public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static int getStatusBarHeight() {
        Resources res = Utils.getApp().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource does not exist, and the height then
        // falls back to 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

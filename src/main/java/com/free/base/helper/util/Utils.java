/*
 * Holds the Application set by init; every helper that reads it needs init to run first.
 */
package com.free.base.helper.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }

    /**
     * Throws NullPointerException if init has not been called.
     */
    public static String getPackageName() {
        return app.getPackageName();
    }
}

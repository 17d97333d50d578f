/*
 * Prefixes the given suffix with this app's package name.
 */
package com.free.base.utils;

import com.free.base.helper.util.AppUtils;

public class PathUtils {
    public static String buildPath(String suffix) {
        return AppUtils.getPackageName() + suffix;
    }
}

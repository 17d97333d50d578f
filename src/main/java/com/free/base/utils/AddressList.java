/*
 * Derives an app list from two settings strings and returns it either as a list or as one
 * space-separated string, each time including this app's package.
 */
package com.free.base.utils;

import android.text.TextUtils;

import app.log.Logger;

import com.free.base.AppSettings;
import com.free.base.helper.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressList {
    private static String loadRawList() {
        String allowAppList = AppSettings.getAllowAppList();
        String autoAddPkgList = AppSettings.getAutoAddPkgList();
        // The two strings are joined with nothing between them, so "a,b" and "c" give "a,bc".
        String listStr = allowAppList + autoAddPkgList;
        Logger.logDebug("listStr = "  + listStr);
        return listStr;
    }

    public static List<String> getList() {
        List<String> packages = new ArrayList<>();
        String listStr = loadRawList();
        if (!TextUtils.isEmpty(listStr)) {
            // contains is a substring test on the whole joined string, so any entry that includes
            // this package name counts as present. String.split drops trailing empty pieces, so
            // "a,b," yields a and b.
            if (!listStr.contains(AppUtils.getPackageName())) {
                packages.add(AppUtils.getPackageName());
            }
            packages.addAll(Arrays.asList(listStr.split(",")));
        } else {
            packages.add(AppUtils.getPackageName());
        }
        return packages;
    }

    public static String getListString() {
        String listStr = loadRawList();
        if (TextUtils.isEmpty(listStr)) {
            listStr = AppUtils.getPackageName();
        }
        if (!listStr.contains(AppUtils.getPackageName())) {
            listStr = listStr + "," + AppUtils.getPackageName();
        }
        // Example: raw "a,b" without the package becomes "a,b,<package>" and then "a b <package>".
        return listStr.replaceAll(",", " ");
    }

    public static boolean isEnabled() {
        return AppSettings.isAllowAllApps();
    }
}

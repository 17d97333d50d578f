/*
 * Wraps the preference file "spUtils" behind typed getters and setters.
 */
package com.free.base.helper.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {
    private static SpUtils defaultInstance;
    private final String name;

    private SpUtils(String name) {
        this.name = name;
    }

    /**
     * The preferences are looked up through Utils on every call, so Utils.init must have run
     * before any read or write.
     */
    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized SpUtils getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new SpUtils("spUtils");
        }
        return defaultInstance;
    }

    public String getString(String key) {
        // A missing key gives "", not null.
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key gives -1 unless the caller passes its own default; the long getter follows
        // the same rule.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}

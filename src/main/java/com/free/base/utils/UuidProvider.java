/*
 * Returns a persisted identifier. It is the value stored under "pref_key_uuid" if one exists;
 * otherwise a new random UUID with its dashes removed (32 hex characters) is generated and saved
 * for later calls.
 */
package com.free.base.utils;

import android.text.TextUtils;

import com.free.base.helper.util.SpUtils;

import java.util.UUID;

public class UuidProvider {
    public static String getOrCreateUuid() {
        String savedUuid = SpUtils.getDefaultInstance().getString("pref_key_uuid");
        if (!TextUtils.isEmpty(savedUuid)) {
            return savedUuid;
        }
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        SpUtils.getDefaultInstance().putString("pref_key_uuid", uuid);
        return uuid;
    }
}

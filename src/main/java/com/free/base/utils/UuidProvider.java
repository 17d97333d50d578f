package com.free.base.utils;

import android.text.TextUtils;

import com.free.base.helper.util.SpUtils;

import java.util.UUID;

public class UuidProvider {
    public static String getOrCreateUuid() {
        String a = SpUtils.getDefaultInstance().getString("pref_key_uuid");
        if (!TextUtils.isEmpty(a)) {
            return a;
        }
        String replaceAll = UUID.randomUUID().toString().replaceAll("-", "");
        SpUtils.getDefaultInstance().putString("pref_key_uuid", replaceAll);
        return replaceAll;
    }
}

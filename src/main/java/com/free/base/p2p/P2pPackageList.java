/*
 * Assembles a list of package names. A JSON array saved in preferences under "key_p2p_pkgs" takes
 * precedence, and the bundled asset p2p.json is read only when nothing is saved. The parsed names
 * are then extended with the Google services package when that setting is on, this app's own
 * package and the apps from SavedAppsStore. A fresh list is built on every call.
 */
package com.free.base.p2p;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.free.base.AppSettings;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;

import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.SavedAppsStore;

public class P2pPackageList {
    /**
     * Reads the whole asset in 1024-byte chunks and decodes it with the platform default charset.
     * Returns null when opening or reading fails.
     */
    private static String loadP2pJson() {
        String json = null;
        try {
            InputStream input = Utils.getApp().getAssets().open("p2p.json");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            json = new String(byteArrayOutputStream.toByteArray());
            try {
                input.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static List<String> getPackages() {
        String json;
        String savedJson = SpUtils.getDefaultInstance().getString("key_p2p_pkgs");
        List<String> packages = new ArrayList<>();
        if (TextUtils.isEmpty(savedJson)) {
            json = loadP2pJson();
        } else {
            json = savedJson;
        }
        try {
            // An empty or unparsable source leaves the list empty instead of failing, so the
            // additions below still apply.
            if (!TextUtils.isEmpty(json)) {
                packages = JSON.parseArray(json, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppSettings.isGmsProxyExcluded()) {
            packages.add("com.google.android.gms");
        }
        // Without an application instance, only the parsed names and the optional services package
        // are returned. Only the own package is checked for presence; the services package and
        // saved apps are appended as they are, so duplicates can occur.
        if (MainApplication.getInstance() != null) {
            String packageName = MainApplication.getInstance().getPackageName();
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
            packages.addAll(SavedAppsStore.getInstance(MainApplication.getInstance()).getSavedApps());
        }
        return packages;
    }
}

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
    private static String loadP2pJson() {
        String str = null;
        try {
            InputStream open = Utils.getApp().getAssets().open("p2p.json");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[1024];
            while (true) {
                int read = open.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            str = new String(byteArrayOutputStream.toByteArray());
            try {
                open.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return str;
    }

    public static List<String> getPackages() {
        String loadP2pJson;
        String a = SpUtils.getDefaultInstance().getString("key_p2p_pkgs");
        List<String> arrayList = new ArrayList();
        if (TextUtils.isEmpty(a)) {
            loadP2pJson = loadP2pJson();
        } else {
            loadP2pJson = a;
        }
        try {
            if (!TextUtils.isEmpty(loadP2pJson)) {
                arrayList = JSON.parseArray(loadP2pJson, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppSettings.isGmsProxyExcluded()) {
            arrayList.add("com.google.android.gms");
        }
        if (MainApplication.getInstance() != null) {
            String packageName = MainApplication.getInstance().getPackageName();
            if (!arrayList.contains(packageName)) {
                arrayList.add(packageName);
            }
            arrayList.addAll(SavedAppsStore.getInstance(MainApplication.getInstance()).getSavedApps());
        }
        return arrayList;
    }
}

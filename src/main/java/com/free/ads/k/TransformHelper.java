package com.free.ads.k;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

public class TransformHelper {
    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 of the app's signing certificate.
     */
    public static String getAppHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return md5(signatures[0].toByteArray());
        } catch (Exception e) {
            return md5(new byte[0]);
        }
    }

    public static String transform(String str) {
        return md5(str.getBytes());
    }

    /**
     * The device's country.
     */
    public static String getLocalCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
    }
}

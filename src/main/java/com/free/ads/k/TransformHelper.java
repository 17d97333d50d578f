/*
 * Produces MD5 hex strings through EncodeUtils for the app's signing certificate and for arbitrary
 * text, and reads the device country.
 */
package com.free.ads.k;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.free.base.helper.util.EncodeUtils;

import java.util.Locale;

public class TransformHelper {
    /**
     * MD5 of the app's signing certificate.
     */
    public static String getAppHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return EncodeUtils.encode(signatures[0].toByteArray());
        } catch (Exception e) {
            // Any failure, such as an empty signature array, yields the digest of zero bytes, so
            // callers always get a 32-character hex string.
            return EncodeUtils.encode(new byte[0]);
        }
    }

    public static String transform(String str) {
        return EncodeUtils.encode(str);
    }

    /**
     * The device's country.
     */
    public static String getLocalCountry(Context context) {
        // Upper-casing with Locale.ENGLISH keeps letters fixed under locales with special casing
        // rules; a locale without a country gives an empty string.
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
    }
}

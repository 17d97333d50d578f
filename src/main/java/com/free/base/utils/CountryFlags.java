/*
 * Maps two-letter country codes to display names and flag bitmaps. Names come from a table built
 * once from the device's locales, and flags come from FlagResources. Both public lookups first
 * treat "PO" as "PL".
 */
package com.free.base.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.free.base.helper.util.ImageUtils;
import com.free.base.helper.util.Utils;

import free.proxy.vpninfinite.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.FlagResources;

public class CountryFlags {
    /**
     * Filled when the class loads, so the names stay in the default locale of that moment. The map
     * is public and can be modified by any caller.
     */
    public static Map<String, String> COUNTRY_NAMES = buildCountryNames();

    /**
     * Does not apply the "PO" to "PL" substitution itself.
     */
    public static int getFlagResId(String countryCode) {
        return FlagResources.getInstance().getFlagResId(Utils.getApp(), countryCode);
    }

    public static String getCountryName(String countryCode) {
        if (TextUtils.equals(countryCode, "PO")) {
            countryCode = "PL";
        }
        return COUNTRY_NAMES.get(countryCode);
    }

    public static Bitmap getFlagBitmap(String countryCode) {
        if (TextUtils.equals(countryCode, "PO")) {
            countryCode = "PL";
        }
        // If resolving or decoding the flag throws, the bundled default_flag drawable is returned
        // instead.
        try {
            return ImageUtils.getBitmap(getFlagResId(countryCode));
        } catch (Exception e) {
            e.printStackTrace();
            return ImageUtils.getBitmap(R.drawable.default_flag);
        }
    }

    private static Map<String, String> buildCountryNames() {
        Map<String, String> countryNames = new HashMap<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            String country = locale.getCountry();
            String displayCountry = locale.getDisplayCountry();
            // Language-only locales have an empty country and are skipped. Locales that share a
            // country, such as en_US and es_US, give the same display name, so overwriting an
            // entry changes nothing.
            if (country != null && country.length() != 0) {
                countryNames.put(country, displayCountry);
            }
        }
        return countryNames;
    }

    public static Bitmap getFlagBitmapAlias(String countryCode) {
        return getFlagBitmap(countryCode);
    }
}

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
    public static Map<String, String> COUNTRY_NAMES = buildCountryNames();

    public static int getFlagResId(String str) {
        return FlagResources.getInstance().getFlagResId(Utils.getApp(), str);
    }

    public static String getCountryName(String str) {
        if (TextUtils.equals(str, "PO")) {
            str = "PL";
        }
        return COUNTRY_NAMES.get(str);
    }

    public static Bitmap getFlagBitmap(String str) {
        if (TextUtils.equals(str, "PO")) {
            str = "PL";
        }
        try {
            return ImageUtils.getBitmap(getFlagResId(str));
        } catch (Exception e) {
            e.printStackTrace();
            return ImageUtils.getBitmap(R.drawable.default_flag);
        }
    }

    private static Map<String, String> buildCountryNames() {
        HashMap hashMap = new HashMap();
        for (Locale locale : Locale.getAvailableLocales()) {
            String country = locale.getCountry();
            String displayCountry = locale.getDisplayCountry();
            if (country != null && country.length() != 0) {
                hashMap.put(country, displayCountry);
            }
        }
        return hashMap;
    }

    public static Bitmap getFlagBitmapAlias(String str) {
        return getFlagBitmap(str);
    }
}

/*
 * Wraps the app's default SpUtils preference store in static getters and setters, so each setting
 * is read and written under one fixed key string and all callers share the same persisted values.
 * Country detection chains four sources in order: a stored test override, the SIM or network ISO
 * code from TelephonyManager, the cached results of two IP lookups stored as fastjson JSON, and
 * finally the device locale. getCountryFromIp can only use IP results after saveIpBean or
 * saveIpApiBean has stored them. A lazily created singleton holds in-memory launch timing, while
 * the rating flags are persisted per app version code.
 */
package com.free.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.free.base.bean.IPApiBean;
import com.free.base.bean.IPBean;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;

import java.util.Locale;

public class AppSettings {


    private long lastTime;
    /**
     * Held only in memory on the singleton and not persisted, so it resets whenever the process
     * restarts.
     */
    private long launchTime;

    private boolean rateDone;

    /**
     * Set to true by setVideoAdsMute and not cleared anywhere in this class; readers can check it
     * to see whether the mute preference changed during this process.
     */
    public static boolean adsMuteChanged;

    // test override first, then SIM/network, then cached IP lookup, then the device locale
    public static String getCountry()
    {
        String country = getUserCountryTest();
        // TextUtils.isEmpty treats null and "" alike, so an empty stored override falls through
        // just like an absent one. For example, with no override, a CDMA phone (SIM step gives
        // null) and a cached IP country of "DE", the result is "DE".
        if (TextUtils.isEmpty(country)) {
            country = getSimCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = getCountryFromIp();
        }
        if (TextUtils.isEmpty(country)) {
            // Last resort; Locale.getDefault().getCountry() can itself be an empty string, and
            // that value is then returned as is.
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * Parses the JSON written by saveIpApiBean and returns null both when nothing is cached and
     * when parsing throws, so callers need only a null check.
     */
    public static IPApiBean getCachedIpApiBean() {
        try {
            String json = getIpApiJson();
            return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, IPApiBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as getCachedIpApiBean, but for the IPBean JSON written by saveIpBean under
     * PREF_LAST_IP_INFO_KEY.
     */
    public static IPBean getCachedIpBean() {
        try {
            String json = getIpInfoJson();
            return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, IPBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isVideoAdsMuted() {
        return SpUtils.getDefaultInstance().getBoolean("key_video_ads_mute");
    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppSettings instance;
    /**
     * Stores the device language only when no language code is stored yet, so a code saved earlier
     * is kept across launches.
     */
    public static void initLanguage() {
        if (TextUtils.isEmpty(getLocaleLanguage())) {
            setLocaleLanguage(Locale.getDefault().getLanguage());
        }
    }

    public static boolean isPrivacyAgreed() {
        return SpUtils.getDefaultInstance().getBoolean("key_agree_privacy");
    }

    public static boolean isGmsProxyExcluded() {
        return SpUtils.getDefaultInstance().getBoolean("key_exclude_proxy_gms_6");
    }

    /**
     * Removes the key entirely rather than storing an empty string, so getAllowAppList then sees a
     * missing key.
     */
    public static void clearAllowAppList() {
        SpUtils.getDefaultInstance().remove("key_allow_app_list_6");
    }

    public static void setAdLocation(int no) {
        SpUtils.getDefaultInstance().putInt("pref_key_ad_location", no);
    }

    public static void setPrivacyAgreed(boolean b) {
        SpUtils.getDefaultInstance().putBoolean("key_agree_privacy", b);
    }

    public static void setAllowAllApps(boolean b) {
        SpUtils.getDefaultInstance().putBoolean("key_if_allowed_all_apps_6", b);
    }

    public static void setAllowAppList(String list) {
        SpUtils.getDefaultInstance().putString("key_allow_app_list_6", list);
    }

    public static void setForceLoadAdParam(boolean b) {
        SpUtils.getDefaultInstance().putBoolean("key_force_load_adparam3_when_language_change", b);
    }

    /**
     * Serialises the whole bean with fastjson; getCachedIpApiBean reads it back, so the bean's
     * field names must stay compatible between the two.
     */
    public static void saveIpApiBean(IPApiBean ipBean) {
        SpUtils.getDefaultInstance().putString(PREF_LAST_IP_API_KEY, JSON.toJSONString(ipBean));
    }

    public static void saveIpBean(IPBean ipBean) {
        SpUtils.getDefaultInstance().putString(PREF_LAST_IP_INFO_KEY, JSON.toJSONString(ipBean));
    }

    public static void setLoadTestAds(boolean b) {
        SpUtils.getDefaultInstance().putBoolean("key_load_test_ads", b);
    }

    public static void setLocaleLanguage(String lang) {
        SpUtils.getDefaultInstance().putString("key_locale_language_code", lang);
    }

    public static void setLongPressShowAds(boolean b) {
        SpUtils.getDefaultInstance().putBoolean("key_long_press_show_ads_status", b);
    }

    public static void setMinVersion(int version) {
        SpUtils.getDefaultInstance().putInt("key_min_version", version);
    }

    public static void setFirstTimeSubscription(int no) {
        SpUtils.getDefaultInstance().putInt("key_first_time_subscription", no);
    }

    public static void setShowMsgIntervalDebug(int interval) {
        SpUtils.getDefaultInstance().putInt("key_show_msg_interval_debug", interval);
    }

    public static void setUserCountryTest(String country) {
        SpUtils.getDefaultInstance().putString("key_user_country_test", country);
    }

    /**
     * Marks adsMuteChanged before persisting, even when b equals the value already stored.
     */
    public static void setVideoAdsMute(boolean b) {
        adsMuteChanged = true;
        SpUtils.getDefaultInstance().putBoolean("key_video_ads_mute", b);
    }

    public static boolean isGuideFirstOpen() {
        // Defaults to true, so a fresh install counts as a first open until false is stored under
        // this key.
        return SpUtils.getDefaultInstance().getBoolean("key_guide_first_open", true);
    }

    /**
     * A stored minimum of -1 disables the check. Otherwise, with a minimum of 30, version code 28
     * returns true and version code 30 returns false.
     */
    public static boolean isVersionBelowMin() {
        int minVersion = getMinVersion();
        return minVersion != -1 && AppUtils.getVersionCode() < minVersion;
    }

    public static boolean isAdLocationDefault() {
        // 1 is also the default that getAdLocation returns when nothing is stored, so a fresh
        // install counts as the default location.
        return getAdLocation() == 1;
    }

    public static int getAdLocation() {
        return SpUtils.getDefaultInstance().getInt("pref_key_ad_location", 1);
    }

    public static boolean isAllowAllApps() {
        // Defaults to true when setAllowAllApps has never stored a value.
        return SpUtils.getDefaultInstance().getBoolean("key_if_allowed_all_apps_6", true);
    }

    public static String getAllowAppList() {
        return SpUtils.getDefaultInstance().getString("key_allow_app_list_6");
    }

    public static String getAutoAddPkgList() {
        return SpUtils.getDefaultInstance().getString("key_auto_add_pkg_list_6");
    }

    public static boolean isForceLoadAdParam() {
        return SpUtils.getDefaultInstance().getBoolean("key_force_load_adparam3_when_language_change");
    }

    /**
     * Double-checked locking: the outer check skips synchronization once the instance exists, and
     * the inner check stops two threads that both saw null from creating two instances.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * saveIpApiBean and getIpApiJson share this key; changing it leaves any previously cached JSON
     * unread.
     */
    private static final String PREF_LAST_IP_API_KEY = "pref_last_ip_api_key_3";

    public static String getIpApiJson() {
        return SpUtils.getDefaultInstance().getString(PREF_LAST_IP_API_KEY);
    }

    /**
     * Prefers the country of the cached IPBean. Only when that is null or empty does it use the
     * country code of the cached IPApiBean, and it returns null when neither cache has a value.
     */
    public static String getCountryFromIp() {
        String country = null;
        IPBean bean = getCachedIpBean();
        if (bean != null) {
            country = bean.getCountry();
        }
        if (TextUtils.isEmpty(country)) {
            IPApiBean apiBean = getCachedIpApiBean();
            country = apiBean == null ? null : apiBean.getCountryCode();
        }
        return country;
    }

    public static String getIpApiUrl() {
        return "http://ip-api.com/json";
    }

    public static String getIpInfoUrl() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? "https://ipinfo.io/json" : "http://ipinfo.io/json";
    }

    private static final String PREF_LAST_IP_INFO_KEY = "pref_last_ip_info_key_3";

    public static String getIpInfoJson() {
        return SpUtils.getDefaultInstance().getString(PREF_LAST_IP_INFO_KEY);
    }

    public static boolean isLoadTestAds() {
        return SpUtils.getDefaultInstance().getBoolean("key_load_test_ads");
    }

    public static String getLocaleLanguage() {
        return SpUtils.getDefaultInstance().getString("key_locale_language_code");
    }

    public static boolean isLongPressShowAds() {
        return SpUtils.getDefaultInstance().getBoolean("key_long_press_show_ads_status");
    }

    public static int getMinVersion() {
        return SpUtils.getDefaultInstance().getInt("key_min_version");
    }

    public static boolean isNotSpend() {
        return SpUtils.getDefaultInstance().getBoolean("key_not_spend");
    }

    public static boolean isNotSpendLoadSuccess() {
        return SpUtils.getDefaultInstance().getBoolean("key_not_spend_load_success");
    }

    public static int getFirstTimeSubscription() {
        return SpUtils.getDefaultInstance().getInt("key_first_time_subscription", 1);
    }

    public static int getShowMsgIntervalDebug() {
        return SpUtils.getDefaultInstance().getInt("key_show_msg_interval_debug");
    }

    /**
     * Gets TelephonyManager through the application context from Utils.getApp(), which
     * BaseApplication initialises with Utils.init at startup. Returns null when the service is
     * unavailable.
     */
    public static String getSimCountry() {
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String country = tm.getSimCountryIso();
        // Only a two-letter ISO code is accepted. It is upper-cased with Locale.ENGLISH, so "us"
        // becomes "US" whatever the device locale, which avoids locale-specific case rules such as
        // the Turkish dotted i.
        if (!TextUtils.isEmpty(country) && country.length() == 2) //SIM country code is available
        {
            country = country.toUpperCase(Locale.ENGLISH);
        } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)  //device is not 3GPP
        {
            country = null;                 // cdma unsupported
        } else                                       //device is 3GPP, try to get country code from Operator Code
        {
            // On non-CDMA phones without a usable SIM code, falls back to the registered network's
            // country with the same two-letter rule. Anything else yields null, so getCountry
            // moves on to the IP cache.
            country = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(country) && country.length() == 2)  //we have network country code available
            {
                country = country.toUpperCase(Locale.ENGLISH);
            } else {
                country = null;
            }
        }
        return country;
    }

    public static String getUserCountryTest() {
        return SpUtils.getDefaultInstance().getString("key_user_country_test");
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    /**
     * The key includes the current version code, for example has_rate_flag_42, so a new app
     * version starts without the flag and shouldShowRate returns true again.
     */
    public void markRated() {
        int version = AppUtils.getVersionCode();
        SpUtils.getDefaultInstance().putBoolean("has_rate_flag_" + version, true);
    }

    public void setRateDone(boolean b) {
        rateDone = b;
    }

    /**
     * True until markRated has been called under this exact version code.
     */
    public boolean shouldShowRate() {
        int version = AppUtils.getVersionCode();
        return !SpUtils.getDefaultInstance().getBoolean("has_rate_flag_" + version);
    }

    public long getLaunchTime() {
        return launchTime;
    }

}

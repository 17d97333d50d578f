/*
 * Bundles what notification code needs: the context, the system NotificationManager, the app name,
 * package and icon, plus the currently selected country's name, code and flag bitmap. The
 * constructor fills in the app fields once. updateParams swaps in a country and loads its flag
 * through CountryFlags, and destroy recycles both bitmaps once the object is no longer used.
 */
package com.free.base.bean;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.BitmapUtils;
import com.free.base.utils.CountryFlags;

import free.proxy.vpninfinite.R;

public class NotificationBaseParam {

    private Context context;

    private NotificationManager notificationManager;

    private boolean soundAndVibrate;

    private String appName;

    private String appPkgName;

    private String currentCountryName;

    private String countryCode;

    private String extra;

    private Bitmap appIcon;

    private Bitmap currentCountryFlag;

    public NotificationBaseParam(Context context) {
        this.context = context;
        // Each lookup has its own try, so a failure in one does not skip the rest. A failed icon
        // conversion falls back to the launcher mipmap, while a failed name or package lookup
        // leaves that field null.
        try {
            appIcon = BitmapUtils.drawableToBitmap(AppUtils.getAppIconDrawable());
        } catch (Exception e) {
            e.printStackTrace();
            appIcon = BitmapUtils.resToBitmap(R.mipmap.ic_launcher);
        }

        try {
            appName = AppUtils.getAppName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appPkgName = AppUtils.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Recycles each bitmap only if it is not already recycled and then clears the field, so a
     * second destroy call does nothing and both bitmap getters return null afterwards.
     */
    public void destroy() {
        if (appIcon != null && !appIcon.isRecycled()) {
            appIcon.recycle();
            appIcon = null;
        }
        if (currentCountryFlag != null && !currentCountryFlag.isRecycled()) {
            currentCountryFlag.recycle();
            currentCountryFlag = null;
        }
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public Context getContext() {
        return context;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Bitmap getCurrentCountryFlag() {
        return currentCountryFlag;
    }

    public String getCurrentCountryName() {
        return currentCountryName;
    }

    public String getExtra() {
        return extra;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public boolean isSoundAndVibrate() {
        return soundAndVibrate;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrentCountryFlag(Bitmap currentCountryFlag) {
        this.currentCountryFlag = currentCountryFlag;
    }

    public void setCurrentCountryName(String currentCountryName) {
        this.currentCountryName = currentCountryName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public void setSoundAndVibrate(boolean soundAndVibrate) {
        this.soundAndVibrate = soundAndVibrate;
    }

    /**
     * The flag bitmap is looked up from the country code, not from the display name.
     */
    public void updateParams(String country, String name) {
        currentCountryName = name;
        countryCode = country;
        currentCountryFlag = CountryFlags.getFlagBitmapAlias(country);
    }
}

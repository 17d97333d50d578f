/*
 * Provides one shared AdsManager, built lazily through double-checked locking, and shows an
 * IronSource interstitial on demand. Callers first get the instance from getInstance, then call
 * showAd with the current activity; the boolean result tells them whether an ad went up.
 */
package com.free.ads;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

/**
 * 广告管理类
 */
public class AdsManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdsManager instance = null;
    private String appKey;
    private boolean showingAd, requestPending, ready, initialized, adsLoaded;
    private long lastRequestTime;
    private boolean splashEnabled, bannerEnabled, interstitialEnabled, rewardEnabled;
    public String hashKey = "D726B03C7975A14A9529A4AFEF1DE981";
    public boolean debugMode = false;
    private AdsManager() {

    }

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                // Checked again under the lock, so two threads that both passed the first check
                // cannot create two instances.
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public interface OnAdsDismissListener {
        void onDismisAds();
    }

    /**
     * Shows an interstitial when one is ready and answers whether it did; the listener is for the
     * ad's dismissal.
     */
    public boolean showAd(Activity activity, OnAdsDismissListener listener) {
        if (!IronSource.isInterstitialReady()) {
            return false;
        }
        IronSource.showInterstitial();
        return true;
    }
}

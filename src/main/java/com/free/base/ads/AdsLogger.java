/*
 * Sends analytics events through FirebaseAnalytics using the application from Utils, so Utils.init
 * must have run before either call.
 */
package com.free.base.ads;

import android.os.Bundle;

import com.free.base.helper.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen and event logging, handed to the analytics stand-in.
 */
public final class AdsLogger {
    private AdsLogger() {
    }

    public static void logShow(String screen) {
        Bundle bundle = new Bundle();
        // Every screen view is logged as the one event "show", with the screen name as its
        // parameter.
        bundle.putString("screen", screen);
        FirebaseAnalytics.getInstance(Utils.getApp()).logEvent("show", bundle);
    }

    public static void logEvent(String event) {
        FirebaseAnalytics.getInstance(Utils.getApp()).logEvent(event, new Bundle());
    }
}

/*
 * Shows toasts through the application context from Utils, built either from a string resource id
 * or from text. Every path ends in showToast, which creates and shows a new Toast on each call.
 */
package com.free.base.helper.util;

import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    public static void cancelToast() {
    }

    /**
     * Resolves the resource id to text. If the lookup throws, for example for an unknown id, the
     * number itself is shown instead, so id 42 would appear as "42".
     */
    private static void showToastText(int i, int i2) {
        try {
            CharSequence text = Utils.getApp().getResources().getText(i);
            showToast(text, i2);
        } catch (Exception e) {
            showToast(String.valueOf(i), i2);
        }
    }

    public static void showLongToast(int i) {
        showToastText(i, Toast.LENGTH_LONG);
    }

    public static void resetToastView(TextView textView) {
    }

    public static void showShortToast(int i) {
        showToastText(i, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(CharSequence charSequence) {
        showToast(charSequence == null ? "null" : charSequence, Toast.LENGTH_SHORT);
    }

    private static void showToast(CharSequence charSequence, int i) {
        Toast.makeText(Utils.getApp(), charSequence, i).show();
    }
}

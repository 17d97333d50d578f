/*
 * Thin bitmap helpers that pass straight through to ImageUtils.
 */
package com.free.base.helper.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ImageUtils.toBitmap(drawable);
    }

    public static Bitmap resToBitmap(int resId) {
        return ImageUtils.getBitmap(resId);
    }
}

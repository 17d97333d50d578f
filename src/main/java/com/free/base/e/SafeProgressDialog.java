/*
 * Adds no behaviour to ProgressDialog; both constructors pass the context, and the theme when
 * given, straight through.
 */
package com.free.base.e;

import android.app.ProgressDialog;
import android.content.Context;

public class SafeProgressDialog extends ProgressDialog {
    public SafeProgressDialog(Context context) {
        super(context);
    }

    public SafeProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}

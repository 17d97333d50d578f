/*
 * Exposes a view's layout-params width as a kept getter and setter pair, named by WIDTH, so code
 * that reaches them by name survives shrinking.
 */
package com.free.base.view;

import android.view.View;

import androidx.annotation.Keep;

public class ViewWrapper {
    public static final String WIDTH = "width";
    private View mTarget;

    public ViewWrapper(View target) {
        mTarget = target;
    }

    @Keep
    public int getWidth() {
        return mTarget.getLayoutParams().width;
    }

    @Keep
    public void setWidth(int width) {
        mTarget.getLayoutParams().width = width;
        // Writing the params field alone does not re-measure the view, so a new layout pass is
        // requested.
        mTarget.requestLayout();
    }
}

/*
 * Base activity that does the shared setup for each screen: it applies optional status bar
 * styling, inflates the layout id given to its constructor, then calls the subclass's initViews.
 * Lifecycle callbacks keep the public flags resumed, started and destroyed in step. onStop and
 * onStart together record how many seconds the screen stayed stopped in elapsedSeconds. Static URL
 * fields set through setConfig are shared by every subclass.
 */
package com.free.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.free.base.ads.AdsLogger;
import com.free.base.e.SafeProgressDialog;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.NumberUtils;
import com.free.base.helper.util.StatusBarUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen that inflates the layout id passed to the constructor and tracks lifecycle state in
 * public flags. Subclasses build their views in initViews.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public long elapsedSeconds;
    public boolean resumed;

    public abstract void initViews();
    private int layoutResId;
    public boolean enabled;
    public boolean started;
    public boolean destroyed;
    // -1 while the activity has not been stopped since the last start
    public long stopTime = -1;

    private boolean transparentStatusBar = false;
    private boolean applyStatusBarPadding;

    /**
     * Reused ACTION_VIEW intent; onCreate pins it to this app's package, so it only resolves to
     * this app's own components.
     */
    public Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    public String url = null;

    public void intentPolicy() {
    }

    public void intentTos() {
    }

    private SafeProgressDialog progressDialog;
    
    public BaseActivity(int layoutResID) {
        this.layoutResId = layoutResID;
    }

    public void dismissProgress() {
        if (isProgressShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null
                && progressDialog.isShowing();
    }

    /**
     * Must be called before onCreate, for example from a subclass constructor, because the flag is
     * read only once there.
     */
    public void setTransparentStatusBar(boolean transparentStatusBar) {
        this.transparentStatusBar = transparentStatusBar;
    }

    /**
     * These are static, so a setConfig call from any activity changes the values that every other
     * activity reads.
     */
    public static String serverUrl = "";
    public static String adUrl;
    public static String statsUrl;
    public static String logUrl;

    public void setConfig(String serverUrl, String adUrl, String statsUrl, String logUrl) {
        BaseActivity.serverUrl = serverUrl;
        BaseActivity.adUrl = adUrl;
        BaseActivity.statsUrl = statsUrl;
        BaseActivity.logUrl = logUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        if (transparentStatusBar) {
            StatusBarUtils.applyStatusBarColor(this, Color.TRANSPARENT);
        }
        if (applyStatusBarPadding) {
            getWindow().getDecorView().setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        }
        viewIntent.setPackage(AppUtils.getPackageName());

        // The content view is set before initViews so subclasses can find their views there.
        setContentView(layoutResId);

        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsLogger.logShow(this.getClass().getSimpleName());
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopTime != -1) {
            // For example, stopping at 10,000 ms and restarting at 75,000 ms gives 65,000 ms
            // divided by DateUtils.SECOND_IN_MILLIS (1000), which is 65 seconds. On the first
            // start stopTime is -1, so elapsedSeconds keeps its previous value.
            elapsedSeconds= NumberUtils.divide(System.currentTimeMillis() - stopTime, DateUtils.SECOND_IN_MILLIS);
        }

        stopTime = -1;
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
        // Closes any progress dialog so it does not stay showing while the activity is not
        // visible.
        dismissProgress();
        started = false;
    }
}

/*
 * Keeps simple app flags in the "connection_notifier" preference file; each getter reads the file
 * again and each setter writes with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.free.allconnect.ConfigManager;
import com.free.base.helper.util.Utils;

/**
 * App preferences: policy accepted, launch count, UDP setting, rating state and the active flag.
 */
public class ConnectionNotifier {
    private static ConnectionNotifier instance;

    /**
     * The context argument is ignored; preferences always come from the application in Utils,
     * which must be initialised first.
     */
    public static synchronized ConnectionNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionNotifier();
        }
        return instance;
    }

    public static ConnectionNotifier getInstance() {
        return getInstance(Utils.getApp());
    }

    private SharedPreferences prefs() {
        // Looked up on every call rather than cached; the platform returns the same object for the
        // same name.
        return Utils.getApp().getSharedPreferences("connection_notifier", Context.MODE_PRIVATE);
    }

    public boolean isPolicyAccepted() {
        return prefs().getBoolean("policy_accepted", false);
    }

    public void setPolicyAccepted(boolean accepted) {
        prefs().edit().putBoolean("policy_accepted", accepted).apply();
    }

    public int getLaunchCount() {
        // 0 until first written, so a fresh install reads as never launched.
        return prefs().getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs().edit().putInt("launch_count", count).apply();
    }

    public boolean isUdpEnabled() {
        return prefs().getBoolean("udp_enabled", false);
    }

    public void setUdpEnabled(boolean enabled) {
        prefs().edit().putBoolean("udp_enabled", enabled).apply();
        // Also stores the connect mode in ConfigManager, "UDP" when on and "AUTO" when off, so
        // both places agree after each change.
        ConfigManager.getInstance().saveConnectMode(enabled ? "UDP" : "AUTO");
    }

    public boolean isRated() {
        return prefs().getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs().edit().putBoolean("rated", rated).apply();
    }

    public boolean isFeedbackSent() {
        return prefs().getBoolean("feedback_sent", false);
    }

    public void setFeedbackSent(boolean sent) {
        prefs().edit().putBoolean("feedback_sent", sent).apply();
    }

    /**
     * Write-only here; nothing in this class reads the "active" key back.
     */
    public void setActive(boolean active) {
        prefs().edit().putBoolean("active", active).apply();
    }
}

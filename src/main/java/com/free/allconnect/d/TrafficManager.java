/*
 * Tracks how many bytes this app's uid has received and sent, and reports running totals and
 * per-second speeds as text. One shared instance sets the current counters as the start baseline
 * when it is created and saves that baseline to default preferences. Later totals are measured
 * from that baseline. Once a handler is set, and until stop is called, each scheduleUpdate call
 * posts a delayed message. It then recomputes speeds from the bytes and time elapsed since the
 * previous update and passes all four strings to every registered listener.
 */
package com.free.allconnect.d;

import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrafficManager {
    private List<TrafficListener> listeners = new ArrayList<>();
    /**
     * Counter readings from the last update or from construction. The speed calculations subtract
     * these, so they must lag the live counters until updateTraffic refreshes them.
     */
    private long rxBytes;
    private long txBytes;
    private long rxSnapshot;
    private long txSnapshot;
    private String rxSpeedText;
    private String rxTotalText;
    private String txSpeedText;
    private String txTotalText;
    private Handler handler;
    private int messageWhat;
    private long lastTime;
    private boolean stopped;

    private static TrafficManager instance;

    /**
     * -1 means no baseline is loaded yet; the getters then read it from preferences, defaulting to
     * 0.
     */
    private long startRxBytes = -1;
    private long startTxBytes = -1;

    /**
     * Overwrites any saved baseline with the current counters, so totals start at zero for each
     * new instance. It also primes the speed fields so the first update measures from creation.
     */
    private TrafficManager() {
        setStartRxBytes(getTotalRxBytes());
        setStartTxBytes(getTotalTxBytes());

        rxBytes = getTotalRxBytes();
        txBytes = getTotalTxBytes();

        lastTime = System.currentTimeMillis();
    }


    /**
     * Bytes received since the last update divided by elapsed seconds; for example, 2048 bytes
     * over 500 ms gives 4096 bytes per second.
     */
    private double calcRxSpeed() {
        long deltLong = System.currentTimeMillis() - lastTime;
        double deltb = getTotalRxBytes() - this.rxBytes;
        return (deltb * 1.0) / (deltLong * 1.0 / 1000);
    }

    private double calcTxSpeed() {
        long deltLong = System.currentTimeMillis() - lastTime;
        double deltb = getTotalTxBytes() - this.txBytes;
        return (deltb * 1.0) / (deltLong * 1.0 / 1000);
    }

    /**
     * Speeds must be computed before rxBytes, txBytes and lastTime are refreshed, because both
     * calculations read the previous values.
     */
    private void updateTraffic() {
        double rxSpeed = calcRxSpeed();
        double txSpeed = calcTxSpeed();

        rxBytes = getTotalRxBytes();
        txBytes = getTotalTxBytes();

        // Totals are cumulative since the baseline, while the speeds cover only the interval since
        // the last update.
        long totalRx = rxBytes - getStartRxBytes();
        long totalTx = txBytes - getStartTxBytes();

        lastTime = System.currentTimeMillis();

        rxTotalText = formatBytes(totalRx, false);
        txTotalText = formatBytes(totalTx, false);

        rxSpeedText = formatBytes(Math.round(rxSpeed), false);
        txSpeedText = formatBytes(Math.round(txSpeed), false);

        for (TrafficListener l : listeners) {
            l.onTrafficUpdate(rxTotalText, txTotalText, rxSpeedText, txSpeedText);
        }
    }

    /**
     * The logarithm picks the largest unit not above the value. 1536 bytes gives exp 1, and since
     * K values print with no decimals, the result is "2 KB"; 3145728 bytes gives "3.0 MB". With
     * isBits the value is multiplied by 8 and scaled by 1000, so 200 bytes becomes "1.6 kbit".
     * Values below the unit print unscaled, such as "512 B".
     */
    public static String formatBytes(long bytes, boolean isBits) {
        if (isBits) {
            bytes *= 8;
        }
        int unit = isBits ? 1000 : 1024;
        if (bytes < unit) return bytes + (isBits ? " bit" : " B");
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (isBits ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return isBits ? String.format(Locale.ENGLISH, "%.1f %sbit", bytes / Math.pow(unit, exp), pre) : TextUtils.equals(pre, "K") ? String.format(Locale.ENGLISH, "%.0f %sB", bytes / Math.pow(unit, exp), pre)
                : String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static TrafficManager getInstance() {
        if (instance == null) {
            synchronized (TrafficManager.class) {
                if (instance == null) {
                    instance = new TrafficManager();
                }
            }
        }

        return instance;
    }


    /**
     * Reads the counter for this app's uid only, and reports TrafficStats.UNSUPPORTED as 0.
     */
    public static long getTotalRxBytes() {
        long rcvRxBytes = TrafficStats.getUidRxBytes(Utils.getApp().getApplicationInfo().uid);
        return rcvRxBytes = (rcvRxBytes == TrafficStats.UNSUPPORTED) ? 0 : rcvRxBytes;
    }

    public static long getTotalTxBytes() {
        long sendTxBytes = TrafficStats.getUidTxBytes(Utils.getApp().getApplicationInfo().uid);
        return sendTxBytes = (sendTxBytes == TrafficStats.UNSUPPORTED) ? 0 : sendTxBytes;
    }

    /**
     * Falls back to the saved baseline only while the field still holds -1.
     */
    public long getStartRxBytes() {
        if (startRxBytes == -1) {
            startRxBytes = SpUtils.getDefaultInstance().getLong("key_start_rx_bytes", 0L);
        }

        return startRxBytes;
    }

    public long getStartTxBytes() {
        if (startTxBytes == -1) {
            startTxBytes = SpUtils.getDefaultInstance().getLong("key_start_tx_bytes", 0L);
        }

        return startTxBytes;
    }

    /**
     * Uses the counter stored at the last update, not a fresh reading, and clamps a negative
     * difference to 0 so it prints "0 B".
     */
    public String getRxTotalText() {
        long totalRx = rxBytes - getStartRxBytes();
        if (totalRx < 0) {
            totalRx = 0;
        }

        return formatBytes(totalRx, false);
    }

    public String getTxTotalText() {
        long totalTx = txBytes - getStartTxBytes();
        if (totalTx < 0) {
            totalTx = 0;
        }

        return formatBytes(totalTx, false);
    }

    public void addListener(TrafficListener lis) {
        listeners.add(lis);
    }

    public void setHandler(Handler handler, int msg) {
        this.handler = handler;
        this.messageWhat = msg;
    }

    /**
     * Caches the value and saves it, so a later lazy read sees the same baseline.
     */
    public void setStartRxBytes(long startRxBytes) {
        this.startRxBytes = startRxBytes;
        SpUtils.getDefaultInstance().putLong("key_start_rx_bytes", startRxBytes);
    }

    public void setStartTxBytes(long startTxBytes) {
        this.startTxBytes = startTxBytes;
        SpUtils.getDefaultInstance().putLong("key_start_tx_bytes", startTxBytes);
    }

    /**
     * Restarts the totals from the current counters; speeds are unaffected because they use
     * rxBytes and lastTime.
     */
    public void resetStartBytes() {
        setStartRxBytes(getTotalRxBytes());
        setStartTxBytes(getTotalTxBytes());
    }

    public void takeSnapshot() {
        rxSnapshot = getTotalRxBytes();
        txSnapshot = getTotalTxBytes();
    }

    /**
     * Does nothing before setHandler is called or after stop. Otherwise it posts messageWhat one
     * second ahead, then recomputes and broadcasts the figures.
     */
    public void scheduleUpdate() {
        if (handler != null && !stopped) {
            handler.sendEmptyMessageDelayed(messageWhat, 1000);
            updateTraffic();
        }
    }

    public void stop() {
        stopped = true;
    }

    public void removeListener(TrafficListener lis) {
        listeners.remove(lis);
    }


    public interface TrafficListener {
        void onTrafficUpdate(String totalRx, String totalTx, String speedRx, String speedTx);
    }
}

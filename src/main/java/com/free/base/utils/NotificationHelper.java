/*
 * Builds and posts the app's status notifications: an off notice, a plain text notice, a
 * network-change alert and a live speed notice with a country flag and elapsed time. Every builder
 * uses channel "my_channel_01" and every post uses id 199, so each new notification replaces the
 * one showing, and cancel removes whichever it is. The create methods only register the channel
 * and build a Notification; the show and notify methods also fetch the NotificationManager and
 * post. Every tap action opens SplashActivity through getSplashIntent.
 */
package com.free.base.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.log.Logger;

import com.free.base.AppSettings;
import com.free.base.bean.NotificationBaseParam;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.ImageUtils;
import com.free.base.helper.util.TimeUtils;
import com.free.base.helper.util.Utils;

import free.proxy.vpninfinite.R;


import vpn.core.activity.SplashActivity;

public class NotificationHelper {
    /**
     * appName, packageName and largeIcon are computed once, when the class first loads, and are
     * never refreshed. appName also serves as the channel name.
     */
    public static String appName = AppUtils.getAppName();
    public static String packageName = AppUtils.getPackageName();
    public static Bitmap largeIcon = ImageUtils.toBitmap(AppUtils.getAppIconDrawable());
    /**
     * Replaced by each getSplashIntent call.
     */
    public static Intent splashIntent = null;
    /**
     * The package name plus ".notification_type", giving an extra key unique to this app.
     */
    public static final String NOTIFICATION_TYPE_KEY = AppUtils.getPackageName() + ".notification_type";


    /**
     * Builds, without posting, the same error-colored off notice that showOffNotification posts;
     * the caller decides when to notify.
     */
    public static Notification createOffNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return createNotification(context, notificationManager,
                context.getString(R.string.notify_is_off_title, appName),
                Utils.getApp().getString(R.string.notify_is_off_content), false, 0);
    }

    /**
     * Creates the channel at low importance on API 26 and later, where a notification cannot be
     * shown without one. Re-creating an existing channel id does not reset that channel's
     * behavior.
     */
    private static Notification createSpeedNotification(Context context, NotificationBaseParam notificationBaseParam) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationBaseParam.getNotificationManager().createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
        builder.setSmallIcon(R.drawable.ic_notification);

        long startTime = AppSettings.getInstance().getLaunchTime();
        String title = context.getString(R.string.notify_network_speed_title, notificationBaseParam.getCurrentCountryName());
        // append the time elapsed since launch to the title
        if (startTime > 0) {
            String timeStr = DurationFormatter.format(TimeUtils.getTimeSpanByNow(startTime, 1000));
            // With a launch time of 0 or less, or an empty formatted span, the title carries only
            // the country line.
            if(!TextUtils.isEmpty(timeStr)) {
                title = title + "  " + timeStr;
            }
        }
        // Uses the current country's flag as the large icon instead of the app icon held in
        // largeIcon.
        builder.setLargeIcon(notificationBaseParam.getCurrentCountryFlag());
        builder.setContentTitle(title);
        builder.setContentText(notificationBaseParam.getExtra());
        // Reposting at id 199 with setOnlyAlertOnce lets the speed text be refreshed repeatedly
        // without alerting again. Ongoing keeps the notification from being swiped away.
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        builder.setColor(ContextCompat.getColor(context, R.color.success_text));
        // Android 12 and later reject a PendingIntent without a mutability flag, hence
        // FLAG_IMMUTABLE. Earlier versions use FLAG_UPDATE_CURRENT, which replaces the extras of
        // an existing PendingIntent with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentIntent(
                    PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context,
                    0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return builder.build();
    }

    /**
     * Same as createNotification, except that the channel is requested at default importance with
     * vibration, lights, badge, DND bypass and private lock-screen visibility. Because the channel
     * id is shared, these settings take effect only if this method creates the channel first;
     * otherwise Android keeps the existing channel's behavior.
     */
    public static Notification createColoredNotification(Context context, NotificationManager notificationManager, String title, String content, boolean soundAndVibrate, int colorType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01",
                    appName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
            notificationChannel.setBypassDnd(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
        // Priority 1 is NotificationCompat.PRIORITY_HIGH, which matters on devices below API 26,
        // where channels do not exist.
        builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(title).setContentText(content).setAutoCancel(true).setOngoing(true).setPriority(1);
        // colorType 0 selects the error color, 1 the warning color and 2 the success color; any
        // other value leaves the accent color unset.
        if (colorType == 0) {
            builder.setColor(ContextCompat.getColor(context, R.color.error_text));
        } else if (colorType == 1) {
            builder.setColor(ContextCompat.getColor(context, R.color.warning_text));
        } else if (colorType == 2) {
            builder.setColor(ContextCompat.getColor(context, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    /**
     * General builder behind the off and text notices. It uses a low-importance channel, the app
     * icon as the large icon, the given title and content, and an accent color chosen by colorType
     * as in createColoredNotification.
     */
    public static Notification createNotification(Context context, NotificationManager notificationManager, String title, String content, boolean soundAndVibrate, int colorType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
        builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(title).setContentText(content).setAutoCancel(true).setOngoing(true).setPriority(1);
        if (colorType == 0) {
            builder.setColor(ContextCompat.getColor(context, R.color.error_text));
        } else if (colorType == 1) {
            builder.setColor(ContextCompat.getColor(context, R.color.warning_text));
        } else if (colorType == 2) {
            builder.setColor(ContextCompat.getColor(context, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    /**
     * Builds, without posting, a notification titled with the app name, carrying the given content
     * and tinted with the success color.
     */
    public static Notification createDefaultNotification(Context context, String content, String action) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01");
        builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(appName).setContentText(content).setAutoCancel(true).
                setOngoing(true).setColor(ContextCompat.getColor(context, R.color.success_text));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    /**
     * Returns a new explicit intent for SplashActivity on every call and also stores it in
     * splashIntent.
     */
    public static Intent getSplashIntent(Context context) {
        splashIntent = new Intent(context, SplashActivity.class);
        return splashIntent;
    }

    /**
     * Exceptions while building or posting are printed and swallowed.
     */
    public static void showOffNotification(Context context) {
        try  {
            String title = context.getString(R.string.notify_is_off_title, appName);
            String content = Utils.getApp().getString(R.string.notify_is_off_content);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(199,
                    createNotification(context, notificationManager, title, content, false, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the given text under the app name with the warning color. Unlike the off notice,
     * exceptions propagate to the caller.
     */
    public static void showNotification(Context context, String content) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(199, createNotification(context, notificationManager,
                appName, content, false, 1));
    }

    public static void notifyNetChange(Context context) {
        notifyNetChangeWithSound(context, false);
    }

    /**
     * Posts the error-colored network-change alert only when the app is not in the foreground; in
     * the foreground, only the debug log line is written. Errors are printed and swallowed.
     */
    public static void notifyNetChangeWithSound(Context context, boolean soundAndVibrate) {
        try {
            boolean appForeground = AppUtils.isAppForeground();
            Logger.logDebug("startNetChangeNotify soundAndVibrate = " + soundAndVibrate + " appForeground = " +
                appForeground);
            if (!appForeground) {
                String title = context.getString(R.string.notify_net_changed_title);
                String content = context.getString(R.string.notify_net_changed_content);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(199, createColoredNotification(context,
                        notificationManager, title, content, soundAndVibrate, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes whichever notification is currently shown under id 199, since every post in this
     * class uses that id.
     */
    public static void cancel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(199);
    }

    /**
     * A null parameter does nothing. Otherwise the parameter's own context and NotificationManager
     * are used, so it must carry both.
     */
    public static void showSpeedNotification(NotificationBaseParam notificationBaseParam) {
        if (notificationBaseParam != null) {
            Context context = notificationBaseParam.getContext();
            NotificationManager notificationManager = notificationBaseParam.getNotificationManager();
            notificationManager.notify(199, createSpeedNotification(context, notificationBaseParam));
        }
    }
}

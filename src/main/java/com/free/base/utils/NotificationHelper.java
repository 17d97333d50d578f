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
    public static String appName = AppUtils.getAppName();
    public static String packageName = AppUtils.getPackageName();
    public static Bitmap largeIcon = ImageUtils.toBitmap(AppUtils.getAppIconDrawable());
    public static Intent splashIntent = null;
    public static final String NOTIFICATION_TYPE_KEY = AppUtils.getPackageName() + ".notification_type";


    public static Notification createOffNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return createNotification(context, notificationManager,
                context.getString(R.string.notify_is_off_title, appName),
                Utils.getApp().getString(R.string.notify_is_off_content), false, 0);
    }

    private static Notification createSpeedNotification(Context context, NotificationBaseParam notificationBaseParam) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationBaseParam.getNotificationManager().createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder gVar = new NotificationCompat.Builder(context, "my_channel_01");
        gVar.setSmallIcon(R.drawable.ic_notification);

        long startTime = AppSettings.getInstance().getLaunchTime();
        String title = context.getString(R.string.notify_network_speed_title, notificationBaseParam.getCurrentCountryName());
        // append the time elapsed since launch to the title
        if (startTime > 0) {
            String timeStr = DurationFormatter.format(TimeUtils.getTimeSpanByNow(startTime, 1000));
            if(!TextUtils.isEmpty(timeStr)) {
                title = title + "  " + timeStr;
            }
        }
        gVar.setLargeIcon(notificationBaseParam.getCurrentCountryFlag());
        gVar.setContentTitle(title);
        gVar.setContentText(notificationBaseParam.getExtra());
        gVar.setOnlyAlertOnce(true);
        gVar.setAutoCancel(true);
        gVar.setOngoing(true);
        gVar.setColor(ContextCompat.getColor(context, R.color.success_text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            gVar.setContentIntent(
                    PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.setContentIntent(PendingIntent.getActivity(context,
                    0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return gVar.build();
    }

    public static Notification createColoredNotification(Context context, NotificationManager notificationManager, String str, String str2, boolean z, int i) {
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
        NotificationCompat.Builder gVar = new NotificationCompat.Builder(context, "my_channel_01");
        gVar.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(str).setContentText(str2).setAutoCancel(true).setOngoing(true).setPriority(1);
        if (i == 0) {
            gVar.setColor(ContextCompat.getColor(context, R.color.error_text));
        } else if (i == 1) {
            gVar.setColor(ContextCompat.getColor(context, R.color.warning_text));
        } else if (i == 2) {
            gVar.setColor(ContextCompat.getColor(context, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.build();
    }

    public static Notification createNotification(Context context, NotificationManager notificationManager, String str, String str2, boolean z, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder gVar = new NotificationCompat.Builder(context, "my_channel_01");
        gVar.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(str).setContentText(str2).setAutoCancel(true).setOngoing(true).setPriority(1);
        if (i == 0) {
            gVar.setColor(ContextCompat.getColor(context, R.color.error_text));
        } else if (i == 1) {
            gVar.setColor(ContextCompat.getColor(context, R.color.warning_text));
        } else if (i == 2) {
            gVar.setColor(ContextCompat.getColor(context, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.build();
    }

    public static Notification createDefaultNotification(Context context, String str, String str2) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder gVar = new NotificationCompat.Builder(context, "my_channel_01");
        gVar.setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setContentTitle(appName).setContentText(str).setAutoCancel(true).
                setOngoing(true).setColor(ContextCompat.getColor(context, R.color.success_text));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.setContentIntent(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.build();
    }

    public static Intent getSplashIntent(Context context) {
        splashIntent = new Intent(context, SplashActivity.class);
        return splashIntent;
    }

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

    public static void showNotification(Context context, String content) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(199, createNotification(context, notificationManager,
                appName, content, false, 1));
    }

    public static void notifyNetChange(Context context) {
        notifyNetChangeWithSound(context, false);
    }

    public static void notifyNetChangeWithSound(Context context, boolean z) {
        try {
            boolean appForeground = AppUtils.isAppForeground();
            Logger.logDebug("startNetChangeNotify soundAndVibrate = " + z + " appForeground = " +
                appForeground);
            if (!appForeground) {
                String title = context.getString(R.string.notify_net_changed_title);
                String content = context.getString(R.string.notify_net_changed_content);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(199, createColoredNotification(context,
                        notificationManager, title, content, z, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void cancel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(199);
    }

    public static void showSpeedNotification(NotificationBaseParam notificationBaseParam) {
        if (notificationBaseParam != null) {
            Context context = notificationBaseParam.getContext();
            NotificationManager notificationManager = notificationBaseParam.getNotificationManager();
            notificationManager.notify(199, createSpeedNotification(context, notificationBaseParam));
        }
    }
}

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

import app.log.Logger;

import com.free.base.AppSettings;
import com.free.base.bean.NotificationBaseParam;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.ImageUtils;
import com.free.base.helper.util.TimeUtils;
import com.free.base.helper.util.Utils;

import free.proxy.vpninfinite.R;

import unnamed.gg;
import unnamed.wg;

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
        int i = Build.VERSION.SDK_INT;
        if (i >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationBaseParam.getNotificationManager().createNotificationChannel(notificationChannel);
        }
        gg.g gVar = new gg.g(context, "my_channel_01");
        gVar.t0(R.drawable.ic_notification);

        long startTime = AppSettings.getInstance().getLaunchTime();
        String title = context.getString(R.string.notify_network_speed_title, notificationBaseParam.getCurrentCountryName());
        // append the time elapsed since launch to the title
        if (startTime > 0) {
            String timeStr = DurationFormatter.format(TimeUtils.getTimeSpanByNow(startTime, 1000));
            if(!TextUtils.isEmpty(timeStr)) {
                title = title + "  " + timeStr;
            }
        }
        gVar.c0(notificationBaseParam.getCurrentCountryFlag());
        gVar.P(title);
        gVar.O(notificationBaseParam.getExtra());
        gVar.r0(true);
        gVar.D(true);
        gVar.i0(true);
        gVar.J(wg.f(context, R.color.success_text));
        if (i >= 31) {
            gVar.N(
                    PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.N(PendingIntent.getActivity(context,
                    0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return gVar.h();
    }

    public static Notification createColoredNotification(Context context, NotificationManager notificationManager, String str, String str2, boolean z, int i) {
        if (Build.VERSION.SDK_INT >= 26) {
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
        Context context2 = context;
        gg.g gVar = new gg.g(context, "my_channel_01");
        gVar.t0(R.drawable.ic_notification).c0(largeIcon).P(str).O(str2).D(true).i0(true).k0(1);
        if (i == 0) {
            gVar.J(wg.f(context2, R.color.error_text));
        } else if (i == 1) {
            gVar.J(wg.f(context2, R.color.warning_text));
        } else if (i == 2) {
            gVar.J(wg.f(context2, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= 31) {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.h();
    }

    public static Notification createNotification(Context context, NotificationManager notificationManager, String str, String str2, boolean z, int i) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        gg.g gVar = new gg.g(context, "my_channel_01");
        gVar.t0(R.drawable.ic_notification).c0(largeIcon).P(str).O(str2).D(true).i0(true).k0(1);
        if (i == 0) {
            gVar.J(wg.f(context, R.color.error_text));
        } else if (i == 1) {
            gVar.J(wg.f(context, R.color.warning_text));
        } else if (i == 2) {
            gVar.J(wg.f(context, R.color.success_text));
        }

        if (Build.VERSION.SDK_INT >= 31) {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.h();
    }

    public static Notification createDefaultNotification(Context context, String str, String str2) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int i = Build.VERSION.SDK_INT;
        if (i >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", appName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        gg.g gVar = new gg.g(context, "my_channel_01");
        gVar.t0(R.drawable.ic_notification).c0(largeIcon).P(appName).O(str).D(true).
                i0(true).J(wg.f(context, R.color.success_text));

        if (Build.VERSION.SDK_INT >= 31) {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_IMMUTABLE));
        } else {
            gVar.N(PendingIntent.getActivity(context, 0, getSplashIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return gVar.h();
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
    public static void showSpeedNotification(NotificationBaseParam notificationBaseParam) {
        if (notificationBaseParam != null) {
            Context context = notificationBaseParam.getContext();
            NotificationManager notificationManager = notificationBaseParam.getNotificationManager();
            notificationManager.notify(199, createSpeedNotification(context, notificationBaseParam));
        }
    }
}

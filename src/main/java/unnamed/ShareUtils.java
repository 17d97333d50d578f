/*
 * Static helpers that build implicit intents for sharing text, sending feedback mail and opening
 * the app's store listing, all launched through start, plus a connectivity check.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import free.proxy.vpninfinite.R;

/**
 * Share, feedback and store links, and the network check used before connecting.
 */
public class ShareUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, context.getString(R.string.share_title)));
    }

    public static void sendFeedback(Context context, String packageName, String content) {
        // The bare mailto: URI leaves the recipient empty; the subject is the feedback_subject
        // string followed by a space and the package name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject) + " " + packageName);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        start(context, Intent.createChooser(intent, context.getString(R.string.feedback_subject)));
    }

    public static void rateApp(Context context) {
        // Tries the market: scheme first. When no installed app handles it, start throws
        // ActivityNotFoundException and the same listing is opened as a web page instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Holds helpers that the activity tests in this package share. add registers fake launchable
 * packages in the shadow package manager. waitFor polls a condition while draining the main
 * looper, and click taps a view after re-enabling ButterKnife's click debounce. row lays out a
 * RecyclerView so the view of a given adapter position exists.
 */
package vpn.core.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** Test support: launchable packages, bounded waits for the background app query, taps. */
final class LaunchableApps {
    private LaunchableApps() {
    }

    /**
     * Each package gets an activity named package + ".Main" with a MAIN/LAUNCHER filter, so a
     * query for launcher activities returns it. addActivityIfNotPresent lets a package be added
     * twice without error.
     */
    static void add(Context context, String... packages) {
        for (String pkg : packages) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /**
     * Polls up to 500 times, 10 ms apart plus looper draining, roughly five seconds, and throws
     * AssertionError if the condition is still false after the last check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void click(View view) {
        // ButterKnife's debounce flag is static: a test that ends before its re-enable runs leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        // Drains the main looper so work the click posted has run when the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the list out at 1080 by at most 4000 pixels, so view holders exist for the
     * rows that fit. A position outside that area has no holder, and the call then fails.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

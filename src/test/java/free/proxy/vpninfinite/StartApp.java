/*
 * Starts the app once under Robolectric and prints what the splash screen shows, for a manual run
 * rather than as a check. Before anything runs, it starts a local IpApiServer and points the JVM's
 * HTTP and HTTPS proxy properties at it, so IP lookups stay on this machine. The splash is then
 * driven on the main looper: the clock is advanced, the visible text is dumped, and the looper is
 * polled until the cached IP answer arrives. The finally block stops the server and clears the
 * proxy properties, because those properties are JVM-wide.
 */
package free.proxy.vpninfinite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.base.AppSettings;

import ipapi.IpApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import vpn.core.activity.SplashActivity;

/**
 * The app's start command (README): starts MainApplication, launches SplashActivity, waits out the
 * splash delay and prints what the screen shows. Not part of the test suite; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // IP lookups go to the ip-api stand-in on this machine; the app's own services are created
        // and bound for real.
        IpApiServer ipApi = new IpApiServer(0).start();
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(ipApi.getPort()));
        }
        // Set before the activity is built, so the services that SplashActivity binds are created
        // for real.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper's clock by seven seconds, so delayed work the splash posts
            // runs before the screen is printed.
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Waits at most 1000 rounds of 10 ms, about ten seconds, draining the main looper each
            // time so a result posted from a background thread can reach AppSettings.
            for (int i = 0; i < 1000 && AppSettings.getCachedIpApiBean() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("country (IP lookup): " + AppSettings.getCountry());
        } finally {
            ipApi.stop();
            // System properties outlive this test, so leaving them set would send later tests'
            // HTTP traffic to a server that has stopped.
            for (String p : new String[]{"http", "https"}) {
                System.clearProperty(p + ".proxyHost");
                System.clearProperty(p + ".proxyPort");
            }
        }
    }

    /**
     * Walks the view tree depth-first and prints every visible TextView with non-empty text. A
     * view that is not VISIBLE (INVISIBLE or GONE) is skipped together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Tests the first screens a user meets: the splash with its policy acceptance, the policy pages,
 * About and FAQ. setUp points the HTTP and HTTPS proxies at a closed port and turns on real
 * service binding; tearDown drains the main looper and then clears those properties. Each test
 * launches an activity, drains or advances the main looper, and reads the next started activity or
 * service from Robolectric's shadows. The first test also relies on ConnectionNotifier keeping
 * policy acceptance and launch count, so its second splash launch takes the accepted path.
 */
package vpn.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.free.allconnect.service.LoadDataService;
import com.free.vpn.screens.main.MainActivity;

import free.proxy.vpninfinite.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectionNotifier;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // IP lookups go to a closed local port, never out of this machine.
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            // Port 1 on the loopback address is expected to refuse connections, so lookups fail at
            // once instead of reaching the network.
            System.setProperty(p + ".proxyPort", "1");
        }
        // The app's own services are created and bound for real.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        // Drains main-looper work the test left queued before the properties it may depend on are
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
    }

    private SplashActivity launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drains what setup posted, so binding and the first queued steps have run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static Intent nextStarted(Activity activity) {
        // Pops the next activity this one started, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsStartViewThenRemembersAcceptance() {
        SplashActivity splash = launchSplash();
        // Once the state service is bound, the cached server refresh starts.
        Intent refresh;
        // Pops started services until one targets LoadDataService; other services started first
        // are skipped.
        do {
            refresh = shadowOf(app).getNextStartedService();
        } while (!LoadDataService.class.getName().equals(refresh.getComponent().getClassName()));
        // That service must be started with the cached-refresh action.
        assertEquals("free.proxy.vpninfinite.action.refresh_data_use_cache", refresh.getAction());

        assertEquals(View.INVISIBLE, splash.startView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The start view appears only after the splash delay; six seconds of looper time are
        // enough, and no activity starts meanwhile.
        assertEquals(View.VISIBLE, splash.startView.getVisibility());
        assertNull(nextStarted(splash));

        // Tapping start opens MainActivity, finishes the splash and stores policy acceptance.
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ConnectionNotifier.getInstance(app).isPolicyAccepted());

        SplashActivity later = launchSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // With the policy accepted, the second splash goes to MainActivity on its own after the
        // delay, and the launch count reaches 2.
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
        assertEquals(2, ConnectionNotifier.getInstance(app).getLaunchCount());
    }

    @Test
    public void policyLinksOpenBundledPagesWithTitles() throws Exception {
        SplashActivity splash = launchSplash();
        int[] links = {R.id.tv_policy, R.id.tv_terms_of_service};
        String[] assets = {"privacy_policy.html", "terms_and_conditions.html"};
        String[] titles = {"Privacy Policy", "Terms of Service"};
        // The three arrays pair up by index: a link id, the asset it opens and the title shown.
        for (int i = 0; i < 2; i++) {
            splash.findViewById(links[i]).performClick();
            Intent intent = nextStarted(splash);
            assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
            PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
            // The page loads the bundled asset from the app's asset folder.
            assertEquals("file:///android_asset/" + assets[i], shadowOf(page.webView).getLastLoadedUrl());
            assertEquals(titles[i], page.tvTitleToolbar.getText().toString());
            try (InputStream in = app.getAssets().open(assets[i])) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The asset's own heading must match the toolbar title.
                assertTrue(html.contains("<h2>" + titles[i] + "</h2>"));
            }
        }
    }

    @Test
    public void aboutShowsInstalledVersionAndLinks() {
        // The version name is set in the shadow package manager before AboutActivity reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.1";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("V 2.4.1", about.tvVersion.getText().toString());
        assertEquals("About", about.tvTitleToolbar.getText().toString());
        // No store answers the update check: nothing is offered and the screen stays.
        assertNull(nextStarted(about));
        assertFalse(about.isFinishing());

        about.findViewById(R.id.tv_policy).performClick();
        // The policy link starts its page with key_policy true; the terms link passes false.
        assertTrue(nextStarted(about).getBooleanExtra("key_policy", false));
        // Advances the main looper one second between the two taps, so work posted by the first
        // tap has run before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.findViewById(R.id.tv_tos).performClick();
        Intent tos = nextStarted(about);
        assertEquals(PolicyActivity.class.getName(), tos.getComponent().getClassName());
        assertFalse(tos.getBooleanExtra("key_policy", true));
    }

    @Test
    public void faqShowsPageAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The FAQ icon on the main screen opens FAQActivity.
        main.findViewById(R.id.ivFaq).performClick();
        Intent intent = nextStarted(main);
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        assertEquals("FAQ", faq.toolbar.getTitle().toString());
        ViewGroup root = faq.findViewById(android.R.id.content);
        assertTrue(findText(root, "Q: How do I connect?"));
        // The toolbar's up button is an ImageButton child; clicking it must finish the screen.
        for (int i = 0; i < faq.toolbar.getChildCount(); i++) {
            if (faq.toolbar.getChildAt(i) instanceof ImageButton) {
                faq.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(faq.isFinishing());
    }

    /**
     * Searches the view tree depth-first for a TextView whose text contains the given string and
     * stops at the first match. Unlike StartApp's printer, it also searches views that are not
     * visible.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

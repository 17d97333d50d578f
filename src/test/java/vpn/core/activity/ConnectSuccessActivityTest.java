/*
 * Tests the screen shown after a connection succeeds. setUp saves a German server as
 * ConfigManager's current server, and open launches the activity through its whole lifecycle with
 * an empty intent. The first test checks the server name and flag, and that the quick-app row
 * launches a registered package. The second test walks the rating prompt's rules, which depend on
 * ConnectionNotifier's rated and feedback flags and on MainApplication's lastRateShowTime. Because
 * those survive between screens, the test resets them by hand at each step.
 */
package vpn.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConnectionNotifier;
import unnamed.FlagResources;

@RunWith(RobolectricTestRunner.class)
public class ConnectSuccessActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only country, country name and host are set; the screen reads its server name and flag
        // from this saved bean.
        ServerBean server = new ServerBean();
        server.setCountry("DE");
        server.setCountryName("Germany");
        server.setHost("127.0.0.5");
        ConfigManager.getInstance().saveCurrentServer(server);
    }

    private ConnectSuccessActivity open() {
        return Robolectric.buildActivity(ConnectSuccessActivity.class, new Intent()).setup().get();
    }

    @Test
    public void showsCurrentServerAndOpensLaunchableApps() throws Exception {
        // Registers one launchable package; the screen's quick-app list is filled from a
        // background query, so the test waits until the progress bar is GONE.
        LaunchableApps.add(app, "com.example.mail");
        ConnectSuccessActivity activity = open();
        LaunchableApps.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals("Germany", activity.tvServerName.getText().toString());
        assertEquals(FlagResources.getInstance().getFlagResId(app, "DE"),
                shadowOf(activity.ivFlagServer.getDrawable()).getCreatedFromResId());
        // One registered package gives exactly one quick-app entry.
        assertEquals(1, activity.recycleQuickApp.getAdapter().getItemCount());

        LaunchableApps.click(LaunchableApps.row(activity.recycleQuickApp, 0));
        // Tapping the row must start an activity in that package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", started.getComponent().getPackageName());
    }

    @Test
    public void rateRules() {
        ConnectionNotifier flags = ConnectionNotifier.getInstance(app);
        flags.setRated(false); // the singleton outlives a test's application
        flags.setFeedbackSent(false);
        ConnectSuccessActivity activity = open();
        // With both flags false, the prompt is visible on the first open.
        assertEquals(View.VISIBLE, activity.viewRate.getVisibility());
        TextView rate = activity.findViewById(R.id.tv_rate);

        // No star asks for one; fewer than five thanks; both remembered choices hide the prompt.
        LaunchableApps.click(rate);
        // Tapping rate with no stars only shows a toast and keeps the prompt.
        assertEquals(app.getString(R.string.rate_slect_star), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.viewRate.getVisibility());

        activity.ratingBar.setRating(3);
        LaunchableApps.click(rate);
        assertEquals(app.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());
        // Three stars set the feedback flag and hide the prompt.
        assertTrue(flags.isFeedbackSent());
        assertEquals(View.GONE, activity.viewRate.getVisibility());
        // Setting lastRateShowTime to 0 takes the ten-minute wait out of play, so the prompt is
        // hidden on the next open only because of the feedback flag.
        MainApplication.getInstance().lastRateShowTime = 0;
        assertEquals(View.GONE, open().viewRate.getVisibility());

        // Five stars open the store and are remembered.
        flags.setFeedbackSent(false);
        // With feedback cleared again, rated is still false, so the new screen shows the prompt.
        activity = open();
        activity.ratingBar.setRating(5);
        LaunchableApps.click(activity.findViewById(R.id.tv_rate));
        assertTrue(flags.isRated());
        assertEquals(View.GONE, activity.viewRate.getVisibility());
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent's data must name this app's package.
        assertTrue(store.getDataString().contains(app.getPackageName()));

        // The prompt waits ten minutes.
        flags.setRated(false);
        // Nine minutes after the last showing the prompt stays hidden; eleven minutes after, it
        // shows.
        MainApplication.getInstance().lastRateShowTime = System.currentTimeMillis() - 9 * 60 * 1000;
        assertEquals(View.GONE, open().viewRate.getVisibility());
        MainApplication.getInstance().lastRateShowTime = System.currentTimeMillis() - 11 * 60 * 1000;
        assertEquals(View.VISIBLE, open().viewRate.getVisibility());
        // Showing the prompt does not mark the app as rated.
        assertFalse(flags.isRated());
    }
}

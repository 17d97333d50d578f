/*
 * Tests the IP-check screen against a local IpApiServer reached through the JVM proxy properties
 * that setUp sets and tearDown clears. The open helper launches the activity and polls the main
 * looper until the IP field is filled, failing after ten seconds. connectedIntent saves a current
 * server in ConfigManager and marks the launch as connected, so the screen looks up that server's
 * host instead of this device. The tests cover the drawer entry, a connected lookup, an unknown
 * host, an answer that arrives after the screen is destroyed, and an unreachable server.
 */
package vpn.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.vpn.screens.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

import free.proxy.vpninfinite.R;

import ipapi.IpApiServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.FlagResources;

@RunWith(RobolectricTestRunner.class)
public class CheckIpActivityTest {
    /**
     * A fresh server on a free port is started for each test, and stopped in tearDown.
     */
    private IpApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new IpApiServer(0).start();
        // Both HTTP and HTTPS requests go through the local server as a proxy, so no lookup leaves
        // the machine.
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void tearDown() {
        // Only one test sets this property, but it is cleared after every test so it does not leak
        // into others.
        System.clearProperty("robolectric.bindRealServices");
        server.stop();
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
    }

    /**
     * Fails with "no answer" if the IP field is still empty after ten seconds. Each round sleeps
     * 10 ms and then drains the main looper, so a result posted from a background thread gets
     * applied. Once text is present, the progress bar must already be GONE.
     */
    private static CheckIpActivity open(Intent intent) throws InterruptedException {
        CheckIpActivity activity = Robolectric.buildActivity(CheckIpActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.tvIpAdress.getText().length() == 0) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.viewProgressBar.getVisibility());
        return activity;
    }

    /**
     * Unlocks the server and leaves VIP mode before saving the bean as the current server, so
     * saveCurrentServer works on a plain, unlocked selection. The is_connected extra tells the
     * screen to look up that host.
     */
    private static Intent connectedIntent(String host) {
        ServerBean bean = new ServerBean();
        bean.setHost(host);
        ConfigManager.getInstance().setServerLocked(false);
        ConfigManager.getInstance().setVipMode(false);
        ConfigManager.getInstance().saveCurrentServer(bean);
        return new Intent(ApplicationProvider.getApplicationContext(), CheckIpActivity.class)
                .putExtra("is_connected", true);
    }

    @Test
    public void drawerCheckIpShowsThisDevice() throws Exception {
        // Must be set before MainActivity is built, so the services it binds are real.
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Triggers the drawer's check-IP item the way a tap would; the screen it starts is then
        // read from the shadow's started-activity queue.
        nav.getMenu().performIdentifierAction(R.id.nav_check_ip, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckIpActivity.class.getName(), intent.getComponent().getClassName());

        CheckIpActivity activity = open(intent);
        // Unconnected, the screen shows the values IpApiServer returns for the device itself, each
        // field except the IP prefixed with ": ".
        assertEquals("127.0.0.1", activity.tvIpAdress.getText().toString());
        assertEquals(": United States", activity.tvCountry.getText().toString());
        assertEquals(": Ashburn", activity.tvCity.getText().toString());
        assertEquals(": 39.04", activity.tvLat.getText().toString());
        assertEquals(": -77.49", activity.tvLon.getText().toString());
        assertEquals(": Loopback Home ISP", activity.tvIsp.getText().toString());
        // The flag image must come from the drawable FlagResources maps to the returned country
        // code.
        assertEquals(FlagResources.getInstance().getFlagResId(activity, "US"),
                shadowOf(activity.ivCountry.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.checkip_title), activity.tvTitleToolbar.getText().toString());
    }

    @Test
    public void connectedShowsServerByBatchQuery() throws Exception {
        // The saved host is looked up, and the batch answer's fields fill the screen.
        CheckIpActivity activity = open(connectedIntent("127.0.0.3"));
        assertEquals("127.0.0.3", activity.tvIpAdress.getText().toString());
        assertEquals(": Germany", activity.tvCountry.getText().toString());
        assertEquals(": Frankfurt", activity.tvCity.getText().toString());
        assertEquals(": Loopback Hosting DE", activity.tvIsp.getText().toString());

        // The service answers, but finds no such host.
        assertEquals("Error", open(connectedIntent("nowhere.invalid")).tvIpAdress.getText().toString());
    }

    @Test
    public void closedScreenGetsNoAnswer() throws Exception {
        // A proxy that answers only once the screen has closed.
        try (ServerSocket proxy = new ServerSocket(0)) {
            // accept waits at most ten seconds; if the screen never connects, it throws and the
            // test fails.
            proxy.setSoTimeout(10000);
            // Only the HTTP proxy port is redirected, so the lookup this screen sends must go over
            // plain HTTP to reach this socket.
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            ActivityController<CheckIpActivity> controller = Robolectric.buildActivity(CheckIpActivity.class,
                    connectedIntent("127.0.0.3")).setup();
            try (Socket socket = proxy.accept()) {
                // The screen is destroyed while its request waits for an answer, before any byte
                // is written back.
                controller.pause().stop().destroy();
                // A one-element JSON array, the batch form of the answer, with valid data for the
                // saved host.
                byte[] body = ("[{\"query\":\"127.0.0.3\",\"country\":\"Germany\",\"countryCode\":\"DE\","
                        + "\"city\":\"Frankfurt\",\"lat\":50.11,\"lon\":8.68,\"isp\":\"DE\"}]").getBytes("UTF-8");
                // The destroyed screen may already have closed the connection, so a failed write
                // is expected and ignored.
                try {
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + body.length + "\r\n\r\n").getBytes("UTF-8"));
                    socket.getOutputStream().write(body);
                } catch (IOException closedByTheCancel) {
                }
                // Gives a background reader half a second to receive the answer and post a result
                // before the main looper is drained.
                Thread.sleep(500);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // An empty IP field shows that no result reached the closed screen.
            assertEquals("", controller.get().tvIpAdress.getText().toString());
        }
    }

    @Test
    public void failedLookupShowsErrorAndDashes() throws Exception {
        // With the server stopped, the proxy port refuses connections, so both the device lookup
        // and the connected lookup fail.
        server.stop();
        for (Intent intent : new Intent[]{
                new Intent(ApplicationProvider.getApplicationContext(), CheckIpActivity.class),
                connectedIntent("127.0.0.3")}) {
            CheckIpActivity activity = open(intent);
            assertEquals("Error", activity.tvIpAdress.getText().toString());
            for (android.widget.TextView tv : new android.widget.TextView[]{activity.tvCountry,
                    activity.tvCity, activity.tvLat, activity.tvLon, activity.tvIsp}) {
                // On failure every detail field shows "--" while the IP field shows "Error".
                assertEquals("--", tv.getText().toString());
            }
        }
    }
}

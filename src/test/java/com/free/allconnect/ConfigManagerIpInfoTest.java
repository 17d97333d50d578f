/*
 * Checks that ConfigManager.loadIpInfo fetches IP details through a local IpApiServer, posts an
 * IpInfoUpdateEvent and caches the answer in AppSettings. It also checks that the cached country
 * then wins over the device locale.
 */
package com.free.allconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.allconnect.event.IpInfoUpdateEvent;
import com.free.base.AppSettings;

import ipapi.IpApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerIpInfoTest {
    private final List<IpInfoUpdateEvent> events = new ArrayList<>();
    private IpApiServer server;

    @Subscribe
    public void onEvent(IpInfoUpdateEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // Also clears the proxy properties, because they are JVM-wide and would otherwise reroute
        // HTTP in later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
    }

    @Test
    public void loadIpInfoCachesAnswerAndFeedsCountry() throws Exception {
        // Port 0 lets the server take any free port, which is read back through getPort.
        server = new IpApiServer(0).start();
        // https (ipinfo) goes to the same stand-in, which opens no tunnel: that lookup fails here.
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(server.getPort()));
        }
        EventBus.getDefault().register(this);
        // Starts from an empty cache, so the country asserted later can only come from this
        // lookup.
        assertNull(AppSettings.getCachedIpApiBean());

        ConfigManager.getInstance().loadIpInfo();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each time so that events posted to it are
        // delivered.
        while (events.isEmpty()) {
            assertTrue("no IpInfoUpdateEvent", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("US", AppSettings.getCachedIpApiBean().getCountryCode());
        Locale locale = Locale.getDefault();
        // Under a Japanese default locale the country is still the cached US, and the original
        // locale is restored so later tests are not affected.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("US", AppSettings.getCountry());
        } finally {
            Locale.setDefault(locale);
        }
    }
}

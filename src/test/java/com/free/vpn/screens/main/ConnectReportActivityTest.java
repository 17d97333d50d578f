/*
 * Robolectric tests for the connection report screen: server details, time connected, traffic
 * totals, and a connected time that keeps counting across a stop and restart. Both state services
 * are bound before the activity is built, because the screen binds to them while starting. The
 * connection start is stored through ConfigManager.setRemoteTraffic as a millisecond timestamp,
 * and the shown time is checked against it.
 */
package com.free.vpn.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.d.TrafficManager;
import com.free.allconnect.service.AllStateService;

import free.proxy.vpninfinite.R;

import java.time.Duration;

import org.strongswan.android.logic.VpnStateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConnectReportActivityTest {

    private static String text(ConnectReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers the binder of an already created service, so a bindService call for an Intent of
     * that class receives it. Without this step, Robolectric would not hand the screen these
     * services.
     */
    private static void bind(Application app, Class<? extends Service> type, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    @Test
    public void reportShowsServerConnectedTimeAndTraffic() {
        Application app = RuntimeEnvironment.getApplication();
        ServerBean server = new ServerBean();
        server.setCountry("FR");
        server.setCountryName("France");
        server.setAliaName("Paris");
        server.setHost("127.0.0.6");
        ConfigManager.getInstance().saveCurrentServer(server);
        // Stores a start 1 h 2 min 3 s ago, that is (3600 + 120 + 3) × 1000 ms before now.
        ConfigManager.getInstance().setRemoteTraffic(System.currentTimeMillis() - (3600 + 2 * 60 + 3) * 1000L);

        bind(app, VpnStateService.class, Robolectric.buildService(VpnStateService.class).create().get());
        bind(app, AllStateService.class, Robolectric.buildService(AllStateService.class).create().get());

        // Goes through launch so the test builds the activity from the exact Intent the screen
        // would be started with, including its action and flag.
        ConnectReportActivity.launch(app, "action_stop", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ConnectReportActivity activity = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup().get();

        assertEquals("Paris", text(activity, R.id.tv_country_name));
        assertEquals("127.0.0.6", text(activity, R.id.tv_server_ip));
        // 1 h 2 min 3 s ago, plus the seconds the screen took to start.
        String time = text(activity, R.id.tv_connect_time);
        // The string is formatted for 1 h, 2 min and 0 s, then the formatted zero seconds are
        // swapped for a pattern that accepts 03 to 19. This leaves room for up to 16 s of startup.
        assertTrue(time, time.matches(app.getString(R.string.connect_report_duration_detail, 1L, 2L, 0L)
                .replace("00", "(0[3-9]|1[0-9])")));
        assertEquals(app.getString(R.string.data_download, TrafficManager.getInstance().getRxTotalText()),
                text(activity, R.id.tv_data_download));
        assertEquals(app.getString(R.string.data_upload, TrafficManager.getInstance().getTxTotalText()),
                text(activity, R.id.tv_data_upload));
        // The ad stand-in never fills the slot.
        assertEquals(View.GONE, activity.findViewById(R.id.cardView).getVisibility());
    }

    @Test
    public void connectedTimeKeepsCountingAfterTheScreenComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        bind(app, VpnStateService.class, Robolectric.buildService(VpnStateService.class).create().get());
        bind(app, AllStateService.class, Robolectric.buildService(AllStateService.class).create().get());
        // The start is set to now, so the counter begins near zero.
        ConfigManager.getInstance().setRemoteTraffic(System.currentTimeMillis());
        ActivityController<ConnectReportActivity> controller = Robolectric.buildActivity(ConnectReportActivity.class,
                new Intent(app, ConnectReportActivity.class).setAction("action_start")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the screen is stopped, 3 s pass and the stored start moves an hour back. On
        // resume, the field must not have counted the time spent stopped. After one more second,
        // the text must follow the stored start, reading one hour with at most five seconds.
        ConfigManager.getInstance().setRemoteTraffic(System.currentTimeMillis() - 3600 * 1000L);
        controller.start().resume();
        assertTrue(controller.get().elapsedSeconds < 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String time = text(controller.get(), R.id.tv_connect_time);
        assertTrue(time, time.matches(app.getString(R.string.connect_report_duration_detail, 1L, 0L, 0L)
                .replace("00:00", "00:0[0-5]")));
    }
}

/*
 * Robolectric tests that drive the OpenVPN and strongSwan back ends against loopback sockets. They
 * check how AllStateService merges both back ends' states into one ConnectState, how
 * AllConnectService retries and stops, and the notification and traffic text that follow.
 * Robolectric records service starts without running them, so deliverStarts plays the system's
 * part. States reach the test through EventBus and the main looper, so every wait idles that
 * looper. OpenVPN's listener list, EventBus and TrafficManager outlive a single test, so setUp
 * binds both state services to fixed instances and tearDown detaches AllStateService from all
 * three.
 */
package com.free.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.vpn.VpnConfigManager;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.d.TrafficManager;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.service.AllStateService.ConnectState;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    private Application app;
    private AllStateService state;
    private VpnStateService strongswanState;
    private ServiceController<AllConnectService> connect;
    /**
     * Holds connect states, failure events and TUN events in arrival order, so assertions can
     * check both content and sequence.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        events.add(event.connectState);
    }

    @Subscribe
    public void onFailed(ConnectionFailedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onTun(CannotOpenTunEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // OpenVPN's listener list is process-wide: drop state services other tests left in it.
        ((List<?>) ReflectionHelpers.getStaticField(VpnStatus.class, "stateListeners")).clear();
        strongswanState = Robolectric.buildService(VpnStateService.class).create().get();
        // Makes binding to VpnStateService return this instance's binder, so the test can drive
        // strongSwan states directly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VpnStateService.class),
                new ComponentName(app, VpnStateService.class), strongswanState.onBind(null));
        // Started, not only created, and bound the same way, so clients that bind to
        // AllStateService reach this instance.
        state = Robolectric.buildService(AllStateService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AllStateService.class),
                new ComponentName(app, AllStateService.class), state.onBind(null));
        // Each test starts unlocked and with the proxy flag off, because ConfigManager is a shared
        // singleton.
        ConfigManager.getInstance().setServerLocked(false);
        ConfigManager.getInstance().setProxyEnabled(false);
        EventBus.getDefault().register(this);
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Detaches the state service from OpenVPN, EventBus and TrafficManager so it receives
        // nothing during later tests.
        VpnStatus.removeStateListener(state);
        EventBus.getDefault().unregister(state);
        TrafficManager.getInstance().removeListener(state);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(Object expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        // Waits up to 8 s, idling the main looper between checks so that posted callbacks and
        // events run.
        while (!events.contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("no " + expected + " in " + events, events.contains(expected));
    }

    /** Plays the system's part: delivers the service starts the app asked for. */
    private List<String> deliverStarts() {
        List<String> delivered = new ArrayList<>();
        Intent intent;
        // getNextStartedService dequeues the intents the app passed to startService. A new Charon
        // or OpenVPN service is built for each intent, while AllConnectService intents go only to
        // the existing controller.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(CharonVpnService.class.getName())) {
                Robolectric.buildService(CharonVpnService.class, intent).create().startCommand(0, 1);
            } else if (cls.equals(OpenVPNService.class.getName())) {
                Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1);
            } else if (cls.equals(AllConnectService.class.getName()) && connect != null) {
                connect.withIntent(intent).startCommand(0, 1);
            } else {
                // Intents of other services, and AllConnectService intents while connect is null,
                // are dropped without being recorded.
                continue;
            }
            // Records the simple class name and the action, for example
            // "OpenVPNService:de.blinkt.openvpn.DISCONNECT_VPN".
            delivered.add(cls.substring(cls.lastIndexOf('.') + 1) + ":" + intent.getAction());
        }
        return delivered;
    }

    private Notification notification() {
        // Returns null when no notification with this id is showing, which the disconnect checks
        // rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(199);
    }

    private static Bundle server(String host, int tcp, int udp) {
        Bundle b = new Bundle();
        b.putString("bundle_host", host);
        b.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Arrays.asList(tcp)));
        b.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(Arrays.asList(udp)));
        return b;
    }

    /**
     * Binds an ephemeral port and closes it at once, giving a port number with no listener behind
     * it.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void openVpnProfileReachingServerConnectsAndNotifies() throws Exception {
        // Mode 2 yields TCP connections only, so the connection goes to this listening socket; the
        // UDP port passed is closed.
        try (ServerSocket server = new ServerSocket(0)) {
            // Behind the licence gate: what AllConnectService.startOpenVpn does for TCP.
            VPNLaunchHelper.startOpenVpn(VpnConfigManager.getInstance()
                    .createProfile(server("127.0.0.1", server.getLocalPort(), closedPort()), 2), app);
            deliverStarts();
            waitFor(ConnectState.CONNECTED);
        }
        // The list must equal these two states in order, with nothing before or between them.
        assertEquals(Arrays.asList(ConnectState.CONNECTING, ConnectState.CONNECTED), events);
        assertEquals(ConnectState.CONNECTED, ConfigManager.getInstance().getConnectState());
        assertEquals(app.getString(free.proxy.vpninfinite.R.string.vpn_state_connected),
                notification().extras.getString(Notification.EXTRA_TEXT));

        // Traffic ticks while connected become the speed notification.
        TrafficManager.getInstance().scheduleUpdate();
        // A traffic update while connected replaces the status text with a speed containing "/s".
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).contains("/s"));

        // A server nobody listens on: CONNECTING, then DISABLED, and the notification goes.
        events.clear();
        // Both ports are closed, so the TCP attempt fails and the state ends in DISABLED.
        VPNLaunchHelper.startOpenVpn(VpnConfigManager.getInstance()
                .createProfile(server("127.0.0.1", closedPort(), closedPort()), 2), app);
        deliverStarts();
        waitFor(ConnectState.DISABLED);
        assertEquals(Arrays.asList(ConnectState.CONNECTING, ConnectState.DISABLED), events);
        assertNull(notification());
    }

    @Test
    public void disconnectStopsBothBackEnds() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Behind the licence gate: the IKEv2 extras AllConnectService.startIkev2 hands on.
            Intent ike = new Intent(app, CharonVpnService.class).putExtra("gateway", "127.0.0.1:" + server.getLocalPort());
            Robolectric.buildService(CharonVpnService.class, ike).create().startCommand(0, 1);
            waitFor(ConnectState.CONNECTED);
        }
        // Created only after the IKEv2 connection is up, so deliverStarts can route the stop
        // intent to it.
        connect = Robolectric.buildService(AllConnectService.class).create();
        idle();
        events.clear();

        AllConnectService.sendStopIntent(app);
        List<String> delivered = deliverStarts();
        // The stop intent must fan out to both back ends, whichever one is running.
        assertTrue(delivered.toString(), delivered.containsAll(Arrays.asList(
                "CharonVpnService:org.strongswan.android.CharonVpnService.DISCONNECT",
                "OpenVPNService:de.blinkt.openvpn.DISCONNECT_VPN")));
        waitFor(ConnectState.DISABLED);
        // Both the strongSwan state and the merged state end in DISABLED.
        assertEquals(VpnStateService.State.DISABLED, strongswanState.getState());
        assertEquals(ConnectState.DISABLED, state.getCurrentState());
        assertNull(notification());
    }

    @Test
    public void allConnectServiceRetriesAuthErrorAndWalksAutoModes() throws Exception {
        connect = Robolectric.buildService(AllConnectService.class).create();
        idle();
        // IKEv2: the first auth error is retried, the second ends in DISABLED and a failure event.
        ConfigManager.getInstance().setServerLocked(true);
        // Setting states directly on AllStateService simulates the IKEv2 back end; the middle
        // CONNECTING belongs to the retried attempt.
        for (ConnectState s : new ConnectState[]{ConnectState.AUTH_ERROR, ConnectState.CONNECTING, ConnectState.AUTH_ERROR}) {
            state.setConnectState(s);
            idle();
        }
        // AllConnectService reports the failure before the DISABLED it set reaches the others.
        assertEquals(Arrays.asList(ConnectState.AUTH_ERROR, ConnectState.CONNECTING, ConnectState.AUTH_ERROR),
                events.subList(0, 3));
        assertTrue(events.get(3) instanceof ConnectionFailedEvent);
        assertEquals(ConnectState.DISABLED, events.get(4));
        // The final failure also releases the server lock.
        assertFalse(ConfigManager.getInstance().isServerLocked());

        // AUTO: each DISABLED of a locked attempt moves to the next mode; failure after the last.
        AllConnectService.sendAction(new Bundle(), "AUTO");
        // With an empty Bundle, sendAction queues an AUTO start, which deliverStarts hands to the
        // connect controller.
        deliverStarts();
        // Fills the private autoModeList by reflection with three modes, so the walk below has
        // exactly three steps.
        Field modes = AllConnectService.class.getDeclaredField("autoModeList");
        modes.setAccessible(true);
        ((List<String>) modes.get(connect.get())).addAll(Arrays.asList("OPEN", "UDP", "TCP"));
        ConfigManager.getInstance().setProxyEnabled(true);
        for (int i = 1; i <= 3; i++) {
            events.clear();
            // The server is locked again for every attempt. events[0] is then CONNECTING, and
            // events[1] shows what the DISABLED led to.
            ConfigManager.getInstance().setServerLocked(true);
            state.setConnectState(ConnectState.CONNECTING);
            idle();
            state.setConnectState(ConnectState.DISABLED);
            idle();
            // Only the third DISABLED, with no mode left, becomes a failure event.
            assertEquals("attempt " + i, i == 3, events.get(1) instanceof ConnectionFailedEvent);
        }
        // Running out of modes also turns the proxy flag off.
        assertFalse(ConfigManager.getInstance().isProxyEnabled());
    }

    @Test
    public void stateServiceMergesBothBackEnds() {
        VpnStateService.ErrorState[] auth = {VpnStateService.ErrorState.AUTH_FAILED,
                VpnStateService.ErrorState.LOOKUP_FAILED, VpnStateService.ErrorState.PEER_AUTH_FAILED};
        for (VpnStateService.ErrorState error : auth) {
            // Each of these three strongSwan errors maps to AUTH_ERROR while connecting; resetting
            // to DISABLED in between makes every one a fresh transition.
            strongswanState.setState(VpnStateService.State.CONNECTING, error);
            idle();
            assertEquals(ConnectState.AUTH_ERROR, state.getCurrentState());
            strongswanState.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.NO_ERROR);
            idle();
        }
        // An unreachable gateway is not an auth error, and it merges to DISABLED.
        strongswanState.setState(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.UNREACHABLE);
        idle();
        assertEquals(ConnectState.DISABLED, state.getCurrentState());

        // Waiting for user input and a paused VPN both count as CONNECTING rather than as a
        // separate state.
        VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
        idle();
        assertEquals(ConnectState.CONNECTING, state.getCurrentState());
        VpnStatus.updateStateString("PAUSE", "", 0, ConnectionStatus.LEVEL_VPNPAUSED);
        idle();
        assertEquals(ConnectState.CONNECTING, state.getCurrentState());

        // A TUN failure posts its event, clears both flags and asks AllConnectService to stop.
        ConfigManager.getInstance().setServerLocked(true);
        ConfigManager.getInstance().setProxyEnabled(true);
        // Empties the started-service queue so the next started intent can only be the stop
        // request.
        shadowOf(app).clearStartedServices();
        VpnStatus.updateStateString("NOPROCESS", "Cannot open TUN", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        // Asserted without idling the looper, so this event reaches the test during the
        // updateStateString call itself.
        assertTrue(events.get(events.size() - 1) instanceof CannotOpenTunEvent);
        assertFalse(ConfigManager.getInstance().isServerLocked() || ConfigManager.getInstance().isProxyEnabled());
        assertEquals("com.free.allconnect.ACTION_STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void trafficIsFormattedInBinaryUnitsOrBits() {
        assertEquals("100 B", TrafficManager.formatBytes(100, false));
        // Bytes use steps of 1024: 1536 B is 1.5 KB, shown without decimals as 2 KB, while 1572864
        // B is exactly 1.5 MB and keeps one decimal.
        assertEquals("2 KB", TrafficManager.formatBytes(1536, false));
        assertEquals("1.5 MB", TrafficManager.formatBytes(1572864, false));
        // Bits multiply by 8 and use steps of 1000: 1500 B is 12000 bit, shown as 12.0 kbit, while
        // 100 B stays below one kbit as 800 bit.
        assertEquals("12.0 kbit", TrafficManager.formatBytes(1500, true));
        assertEquals("800 bit", TrafficManager.formatBytes(100, true));
    }
}

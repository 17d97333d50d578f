/*
 * Robolectric tests of how VpnConfigManager.createProfile turns a server Bundle into an OpenVPN
 * profile. They check which connections each mode emits and in what order, and which apps the
 * profile routes around or through the VPN.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.free.base.helper.util.SpUtils;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SavedAppsStore;

@RunWith(RobolectricTestRunner.class)
public class VpnConfigManagerTest {

    /**
     * Renders the profile's connections in order as protocol:port tokens, such as "udp:1194
     * tcp:443", so one string comparison checks both order and ports.
     */
    private static String order(VpnProfile profile) {
        StringBuilder sb = new StringBuilder();
        for (Connection c : profile.mConnections) {
            sb.append(c.mUseUdp ? "udp:" : "tcp:").append(c.mServerPort).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void connectionOrderFollowsModeAndLastSuccessfulProtocol() {
        Bundle b = new Bundle();
        b.putString("bundle_host", "127.0.0.5");
        b.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Arrays.asList(443, 8443)));
        b.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(Arrays.asList(1194, 1195)));
        VpnConfigManager manager = VpnConfigManager.getInstance();

        // Mode 1 keeps every UDP port and mode 2 every TCP port, in Bundle order.
        assertEquals("udp:1194 udp:1195", order(manager.createProfile(b, 1)));
        assertEquals("tcp:443 tcp:8443", order(manager.createProfile(b, 2)));
        VpnProfile open = manager.createProfile(b, 0);
        // Mode 0 takes only the first port of each protocol, UDP first by default, and records
        // that order in preferences.
        assertEquals("udp:1194 tcp:443", order(open));
        assertEquals("127.0.0.5", open.mConnections[1].mServerName);
        assertEquals("open_vpn_udp,open_vpn_tcp",
                SpUtils.getDefaultInstance().getString("pref_current_open_vpn_protocol_orders"));
        SpUtils.getDefaultInstance().putString("pref_last_open_vpn_success_protocol", "open_vpn_tcp");
        // Once TCP is stored as the last successful protocol, mode 0 puts TCP first.
        assertEquals("tcp:443 udp:1194", order(manager.createProfile(b, 0)));
        // The UUID stored under pref_last_profile_uuid matches the profile that getProfile
        // returns.
        assertEquals(SpUtils.getDefaultInstance().getString("pref_last_profile_uuid"), manager.getProfile().getUUIDString());
    }

    @Test
    public void allowAllAppsDisallowsP2pOwnAndSavedBypassApps() {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        SavedAppsStore.getInstance(RuntimeEnvironment.getApplication()).saveApps(Collections.singletonList("org.example.bank"));
        Bundle b = new Bundle();
        b.putString("bundle_host", "127.0.0.5");
        b.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Arrays.asList(443)));
        b.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(Arrays.asList(1194)));

        VpnProfile profile = VpnConfigManager.getInstance().createProfile(b, 1);
        // By default the list is an exclusion list: the flag is true, so the listed apps stay off
        // the VPN. The list holds com.bittorrent.client, this app and the saved bypass app.
        assertTrue(profile.mAllowedAppsVpnAreDisallowed);
        assertTrue(profile.mAllowedAppsVpn.containsAll(Arrays.asList("com.bittorrent.client", own, "org.example.bank")));

        // With "all apps" off only the listed apps (and this app) use the VPN.
        SpUtils.getDefaultInstance().putBoolean("key_if_allowed_all_apps_6", false);
        profile = VpnConfigManager.getInstance().createProfile(b, 1);
        assertFalse(profile.mAllowedAppsVpnAreDisallowed);
        assertEquals(Collections.singleton(own), profile.mAllowedAppsVpn);
    }
}

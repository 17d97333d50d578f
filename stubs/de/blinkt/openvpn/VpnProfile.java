// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (the VPN engine is a device): only the fields the app sets.
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mUsername;
    public String mPassword;
    public String obfs;
    /**
     * Starts empty; ics-openvpn's constructor gives a new profile one default Connection.
     */
    public Connection[] mConnections = new Connection[0];
    public String mConnectRetry = "2";
    public String mConnectRetryMax = "-1";
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}

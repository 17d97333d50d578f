// Stand-in for ics-openvpn's de.blinkt.openvpn.core.Connection: one remote server entry of a profile.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public int mConnectTimeout = 0;
}

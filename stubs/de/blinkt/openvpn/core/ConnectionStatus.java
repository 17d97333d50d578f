// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus: the levels the app switches on.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    /**
     * ics-openvpn also has LEVEL_AUTH_FAILED and UNKNOWN_LEVEL.
     */
    LEVEL_WAITING_FOR_USER_INPUT
}

/*
 * Builds and caches the OpenVPN profile used to connect. createProfile parses a decoded bundled
 * template, fills in credentials from bundle values and a stored UUID, then lets applyConnections
 * pick host, ports and protocol order from the connect type and the last successful protocol, and
 * applyAllowedApps decide which apps are routed. The chosen order and the profile UUID are written
 * to the default SpUtils store. getProfile returns the cached profile, or, when none is cached,
 * parses the config file at VPNLaunchHelper's path.
 */
package app.vpn;

import android.os.Bundle;
import android.text.TextUtils;

import app.log.Logger;

import com.alibaba.fastjson.JSON;
import com.free.base.helper.util.EncodeUtils;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;
import com.free.base.p2p.P2pPackageList;
import com.free.base.utils.AddressList;
import com.free.base.utils.AssetReader;
import com.free.base.utils.CloseUtils;
import com.free.base.utils.ConfigDecoder;
import com.free.base.utils.HexDecoder;
import com.free.base.utils.UuidProvider;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VpnConfigManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static VpnConfigManager instance;
    /**
     * Set by createProfile, or filled in from the config file by getProfile; stays null while both
     * fail.
     */
    private VpnProfile profile;

    private VpnConfigManager() {
    }

    /**
     * When AddressList is enabled, the profile's app list becomes a deny list of P2P packages;
     * otherwise it becomes an allow list from AddressList.getList. Entries are appended to
     * whatever list the profile already holds rather than replacing it.
     */
    private static void applyAllowedApps(VpnProfile vpnProfile) {
        boolean isEnabled = AddressList.isEnabled();
        Logger.logDebug("allowedAllApps = " + isEnabled);
        if (isEnabled) {
            vpnProfile.mAllowedAppsVpnAreDisallowed = true;
            vpnProfile.mAllowedAppsVpn.addAll(P2pPackageList.getPackages());
            return;
        }
        try {
            vpnProfile.mAllowedAppsVpnAreDisallowed = false;
            vpnProfile.mAllowedAppsVpn.addAll(AddressList.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the connection list from bundle_host and the bundle's TCP and UDP port lists. Type 1
     * uses up to two UDP ports and type 2 up to two TCP ports; any other type uses the first port
     * of each protocol, TCP first only when the last success was open_vpn_tcp. Every connection
     * gets a 5 second connect timeout, and the order used is recorded under
     * pref_current_open_vpn_protocol_orders.
     */
    private static void applyConnections(VpnProfile vpnProfile, Bundle bundle, int connectType) {
        String host = bundle.getString("bundle_host");
        ArrayList<Integer> tcpPorts = bundle.getIntegerArrayList("bundle_tcp_ports");
        ArrayList<Integer> udpPorts = bundle.getIntegerArrayList("bundle_udp_ports");
        ArrayList<Connection> connections = new ArrayList<>();
        // Example: UDP ports [1194, 443] give two UDP entries in that order. An empty or missing
        // UDP list is caught here, leaving no connections and the preference unchanged.
        if (connectType == 1) {
            try {
                Connection connection = new Connection();
                connection.mServerName = host;
                connection.mServerPort = String.valueOf(udpPorts.get(0));
                connection.mUseUdp = true;
                connection.mConnectTimeout = 5;
                connections.add(connection);
                if (udpPorts.size() > 1) {
                    Connection connection2 = new Connection();
                    connection2.mServerName = host;
                    connection2.mServerPort = String.valueOf(udpPorts.get(1));
                    connection2.mUseUdp = true;
                    connection2.mConnectTimeout = 5;
                    connections.add(connection2);
                }
                SpUtils.getDefaultInstance().putString("pref_current_open_vpn_protocol_orders", "open_vpn_udp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (connectType == 2) {
            Connection connection3 = new Connection();
            connection3.mServerName = host;
            connection3.mServerPort = String.valueOf(tcpPorts.get(0));
            connection3.mUseUdp = false;
            connection3.mConnectTimeout = 5;
            connections.add(connection3);
            if (tcpPorts.size() > 1) {
                Connection connection4 = new Connection();
                connection4.mServerName = host;
                connection4.mServerPort = String.valueOf(tcpPorts.get(1));
                connection4.mUseUdp = false;
                connection4.mConnectTimeout = 5;
                connections.add(connection4);
            }
            SpUtils.getDefaultInstance().putString("pref_current_open_vpn_protocol_orders", "open_vpn_tcp");
        } else if (TextUtils.equals(getLastSuccessProtocol(), "open_vpn_tcp")) {
            Connection connection5 = new Connection();
            connection5.mServerName = host;
            connection5.mServerPort = String.valueOf(tcpPorts.get(0));
            connection5.mUseUdp = false;
            connection5.mConnectTimeout = 5;
            connections.add(connection5);
            Connection connection6 = new Connection();
            connection6.mServerName = host;
            connection6.mServerPort = String.valueOf(udpPorts.get(0));
            connection6.mUseUdp = true;
            connection6.mConnectTimeout = 5;
            connections.add(connection6);
            SpUtils.getDefaultInstance().putString("pref_current_open_vpn_protocol_orders", "open_vpn_tcp,open_vpn_udp");
        } else {
            Connection connection7 = new Connection();
            connection7.mServerName = host;
            connection7.mServerPort = String.valueOf(udpPorts.get(0));
            connection7.mUseUdp = true;
            connection7.mConnectTimeout = 5;
            connections.add(connection7);
            Connection connection8 = new Connection();
            connection8.mServerName = host;
            connection8.mServerPort = String.valueOf(tcpPorts.get(0));
            connection8.mUseUdp = false;
            connection8.mConnectTimeout = 5;
            connections.add(connection8);
            SpUtils.getDefaultInstance().putString("pref_current_open_vpn_protocol_orders", "open_vpn_udp,open_vpn_tcp");
        }
        try {
            Logger.logDebug("sorted connections = " + JSON.toJSONString(connections));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into an array because mConnections is an array; the list order is kept.
        Connection[] connectionArr = new Connection[connections.size()];
        for (int i = 0; i < connections.size(); i++) {
            connectionArr[i] = connections.get(i);
        }
        vpnProfile.mConnections = connectionArr;
        vpnProfile.mConnectRetry = "1";
        vpnProfile.mConnectRetryMax = "1";
    }

    /**
     * Lower-cases the EncodeUtils result, returning null when the encoding throws.
     */
    public static String decodeLowerCase(String str) {
        try {
            return EncodeUtils.encode(str).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Locking on the class makes concurrent first calls share one instance.
     */
    public static VpnConfigManager getInstance() {
        synchronized (VpnConfigManager.class) {
            if (instance == null) {
                instance = new VpnConfigManager();
            }
            return instance;
        }
    }

    /**
     * applyConnections compares this stored value with open_vpn_tcp to order the fallback
     * connections.
     */
    public static String getLastSuccessProtocol() {
        return SpUtils.getDefaultInstance().getString("pref_last_open_vpn_success_protocol");
    }

    /**
     * Returns null if the file cannot be opened or parsed, and closes the reader on each path that
     * opened it.
     */
    private VpnProfile loadProfileFromFile() {
        ConfigParser configParser;
        String configFilePath = VPNLaunchHelper.getConfigFilePath(Utils.getApp());
        try {
            configParser = new ConfigParser();
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(configFilePath));
            try {
                configParser.parseConfig(inputStreamReader);
                VpnProfile loadedProfile = configParser.convertProfile();
                CloseUtils.closeQuietly(inputStreamReader);
                return loadedProfile;
            } catch (Exception e) {
                e.printStackTrace();
                CloseUtils.closeQuietly(inputStreamReader);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeQuietly(null);
            return null;
        }
    }

    /**
     * Returns and caches the new profile, or returns null if any step throws, leaving any
     * previously cached profile in place. The template is the open_readme asset run through
     * ConfigDecoder.
     */
    public VpnProfile createProfile(Bundle bundle, int connectType) {
        ConfigParser configParser = new ConfigParser();
        try {
            configParser.parseConfig(new InputStreamReader(new ByteArrayInputStream(ConfigDecoder.decode(AssetReader.readAsset("open_readme")).getBytes())));
            VpnProfile convertProfile = configParser.convertProfile();
            // The username is the UUID from UuidProvider; obfs is the encoded value of one bundle
            // entry, and the password the encoded concatenation of another entry with it.
            convertProfile.mUsername = UuidProvider.getOrCreateUuid();
            String string = bundle.getString(HexDecoder.decode(""));
            convertProfile.obfs = decodeLowerCase(string);
            // String concatenation turns a missing bundle value into the text null instead of
            // throwing.
            convertProfile.mPassword = decodeLowerCase(bundle.getString(HexDecoder.decode("")) + string);
            applyConnections(convertProfile, bundle, connectType);
            // Records the UUID of this freshly parsed profile before the app list is applied.
            SpUtils.getDefaultInstance().putString("pref_last_profile_uuid", convertProfile.getUUIDString());
            applyAllowedApps(convertProfile);
            this.profile = convertProfile;
            return convertProfile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file only when nothing is cached; a null result leaves the next call to try again.
     */
    public VpnProfile getProfile() {
        if (this.profile == null) {
            this.profile = loadProfileFromFile();
        }
        return this.profile;
    }
}

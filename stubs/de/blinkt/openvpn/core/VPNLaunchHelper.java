// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VPNLaunchHelper: hands a profile to the OpenVPNService stand-in.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    static volatile VpnProfile lastProfile;

    public static String getConfigFilePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/android.conf";
    }

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        lastProfile = startprofile;
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra("de.blinkt.openvpn.profileUUID", startprofile.getUUIDString());
        // Always calls plain startService; ics-openvpn uses startForegroundService from Android 8.
        context.startService(intent);
    }
}

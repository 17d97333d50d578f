// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService (the tunnel is a device): on start it
// tries a TCP connect to the profile's servers in order on a background thread and reports CONNECTED or
// NOTCONNECTED through VpnStatus on the main thread; DISCONNECT_VPN reports NOTCONNECTED.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class OpenVPNService extends Service {
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";
    private static final AtomicInteger attempt = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always gives null here; ics-openvpn's service returns its binder for its
        // START_SERVICE action.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            attempt.incrementAndGet();
            report(attempt.get(), "NOPROCESS", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        final VpnProfile profile = VPNLaunchHelper.lastProfile;
        if (intent == null || profile == null) {
            return START_NOT_STICKY;
        }
        final int id = attempt.incrementAndGet();
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Connection c : profile.mConnections) {
                    // Probes by TCP even when mUseUdp is set, whereas ics-openvpn reaches such
                    // servers over UDP; only the intermediate states VPN_GENERATE_CONFIG and the
                    // final one are reported.
                    try (Socket socket = new Socket()) {
                        int timeout = c.mConnectTimeout > 0 ? c.mConnectTimeout * 1000 : 5000;
                        socket.connect(new InetSocketAddress(c.mServerName, Integer.parseInt(c.mServerPort)), timeout);
                        report(id, "CONNECTED", ConnectionStatus.LEVEL_CONNECTED);
                        return;
                    } catch (Exception ignored) {
                    }
                }
                report(id, "NOPROCESS", ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void report(final int id, final String state, final ConnectionStatus level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id == attempt.get()) {
                    VpnStatus.updateStateString(state, "", 0, level);
                }
            }
        });
    }
}
